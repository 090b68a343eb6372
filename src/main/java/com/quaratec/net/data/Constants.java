package com.quaratec.net.data;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;

import java.net.URI;

/**
 * Picks server addresses by the environment type held in SHConfig; only the DEV_TYPE values are
 * matched.
 */
public class Constants {
    /**
     * Returns the first entry of the current environment's list, or an empty string when the type
     * is none of 1, 2 or 3.
     */
    public static String getBaseUrl(){
        String baseUrl = "";
        if (SHConfig.getInstance().getCurrDevType() == DEV_TYPE.DEV_DEV) {
            baseUrl = URLS_FOR_DEV.API_BASE_URL[0];
        } else if (SHConfig.getInstance().getCurrDevType() == DEV_TYPE.DEV_TEST) {
            baseUrl = URLS_FOR_TEST.API_BASE_URL[0];
        } else if (SHConfig.getInstance().getCurrDevType() == DEV_TYPE.DEV_ONLINE) {
            baseUrl = URLS_FOR_Online.API_BASE_URL[0];
        }
        return baseUrl;
    }

    public static String getInitUrl1() {
        return "https://api.service.example";
    }

    public static String getInitUrl2() {
        return "https://api.service.example";
    }

    public static final class NetOnlineUrl {
        public static final String IMG_BASE_URL = "http://img.service.example/";
        /**
         * Computed once when this class is first loaded, so a later SHConfig.setCurrDevType call
         * does not change it.
         */
        public static final String API_BASE_URL = getBaseUrl();
    }

    public static final class URLS_FOR_DEV {
        public static String[] API_BASE_URL = {
                "https://api.service.example",
        };
    }

    public static final class URLS_FOR_TEST {
        public static String[] API_BASE_URL = {
                "http://192.168.1.4:7081",
        };
    }

    /**
     * The system property api.base.url (e.g. http://127.0.0.1:PORT/), when set, replaces these
     * addresses, and with them NetOnlineUrl.API_BASE_URL and the interceptors' URL checks.
     */
    public static final class URLS_FOR_Online {
        public static String[] API_BASE_URL = System.getProperty("api.base.url") != null
                ? new String[]{System.getProperty("api.base.url")} : new String[]{
                "https://api.service.example",
                "api.service.example",
        };
    }


    /**
     * Qiniu's upload settings: the SDK's own zone (queried from Qiniu), or with api.base.url set
     * the server there, which then takes the uploads.
     */
    public static Configuration getUploadConfiguration() {
        String base = System.getProperty("api.base.url");
        return new Configuration.Builder()
                .zone(base == null ? null : new FixedZone(new String[]{URI.create(base).getAuthority()})).build();
    }

    /**
     * The host that serves uploaded images: the given one, or with api.base.url set the server
     * there.
     */
    public static String getImageHost(String host) {
        return System.getProperty("api.base.url") != null ? System.getProperty("api.base.url") : host;
    }

    /**
     * DEV_ONLINE is 1, which is also SHConfig's default type.
     */
    public static final class DEV_TYPE {
        public static final int DEV_DEV = 2;
        public static final int DEV_ONLINE = 1;
        public static final int DEV_TEST = 3;
    }

    public final static String BROADCAST_TOKEN_EXPIRED = "BROADCAST_TOKEN_EXPIRED";
}
