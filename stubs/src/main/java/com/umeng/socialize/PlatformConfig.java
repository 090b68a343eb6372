package com.umeng.socialize;

/**
 * Stand-in for Umeng share's PlatformConfig: the app keys of the share platforms. No platform
 * client can be reached here (see ShareAction), so the keys are not needed.
 */
public class PlatformConfig {

    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
    }

    public static void setQQZone(String appId, String appKey) {
    }
}
