/*
 * Builder that collects options and interceptors, which create then turns into an OkHttpClient.
 * Application interceptors run in the order they were added, including the cache one from
 * useCache, and a logging interceptor whose level depends on the environment follows them. Stetho
 * is added as a network interceptor.
 */
package com.quaratec.net.support.retrofit;

import android.content.Context;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.quaratec.base.utils.LUtils;
import com.quaratec.net.data.Constants;
import com.quaratec.net.data.SHConfig;
import com.quaratec.net.support.retrofit.interceptor.CacheInterceptor;
import com.quaratec.net.support.retrofit.interceptor.HttpLoggingFormatInterceptor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class OkHttpClientWrapper {

    public static OkHttpClientCreator clientCreator() {
        return new OkHttpClientCreator();
    }


    public static class OkHttpClientCreator {
        private boolean needAuthenticator;
        private boolean useCookie;

        private List<Interceptor> interceptors = new ArrayList<>();

        public OkHttpClientCreator addInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public OkHttpClientCreator needAuthenticator() {
            this.needAuthenticator = true;
            return this;
        }

        /**
         * The cache interceptor joins the same list, so its position follows the call order on the
         * chain.
         */
        public OkHttpClientCreator useCache(Context context) {
            interceptors.add(new CacheInterceptor(context));
            return this;
        }

        public OkHttpClientCreator useCookie() {
            this.useCookie = true;
            return this;
        }

        /**
         * Each call builds a new client; timeouts are 10 s for reads and 9 s for connects.
         */
        public OkHttpClient create() {
            OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
            builder.readTimeout(10, TimeUnit.SECONDS);
            builder.connectTimeout(9, TimeUnit.SECONDS);

            for (Interceptor interceptor : interceptors)
                builder.addInterceptor(interceptor);

            // As a network interceptor it sees requests as sent on the wire, after all application
            // interceptors.
            builder.addNetworkInterceptor(new StethoInterceptor());

            HttpLoggingFormatInterceptor.Logger logger = new HttpLoggingFormatInterceptor.Logger() {
                @Override
                public void log(String message) {
                    LUtils.i("OkHttpClientWrapper", message);
                }
            };
            HttpLoggingFormatInterceptor interceptor = new HttpLoggingFormatInterceptor(logger);
            // The environment is read at build time: body logging outside online, none online; a
            // later type change does not affect an existing client.
            if (SHConfig.getInstance().getCurrDevType() != Constants.DEV_TYPE.DEV_ONLINE) {
                interceptor.setLevel(HttpLoggingFormatInterceptor.Level.BODY);
            } else {
                interceptor.setLevel(HttpLoggingFormatInterceptor.Level.NONE);
            }
            builder.addInterceptor(interceptor);

            if (useCookie)
                builder.cookieJar(new CookieManager());

            // OkHttp calls the authenticator on 401 responses so the request can be retried with
            // credentials.
            if (needAuthenticator)
                builder.authenticator(new AuthenticatorManager());

            return builder.build();
        }
    }
}
