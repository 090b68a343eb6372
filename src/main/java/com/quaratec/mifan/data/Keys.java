/*
 * Shared constants: row keys for the key-value table, intent extra names, paging defaults and
 * login codes. CacheCenter stores the user, app config and token as JSON under M1, M2 and M7.
 */
package com.quaratec.mifan.data;

/**
 * 共用key的集合类
 */

public class Keys {

    /**
     * Each M key names one row in the key-value table. Changing a value here leaves rows already
     * saved under the old key unreachable.
     */
    public final static String MAP_KEY_USER_BEAN_M1 = "M1";//用户信息
    public final static String MAP_KEY_APP_CONFIG_M2 = "M2";//应用配置信息
    public final static String MAP_KEY_AD_LAST_SHOWTIME_M3 = "M3";//最后一次广告的展示时间
    public final static String MAP_KEY_LOGIN_GUIDE_ISSHOW_M4 = "M4";//启动页是否展示了引导页
    public final static String MAP_KEY_DICT_M5 = "M5";//国际化常量字典
    public final static String MAP_KEY_HOME_M6 = "M6";//主页显示样式
    public final static String MAP_KEY_TOKEN_BEAN_M7 = "M7";//用户令牌
    public final static String MAP_KEY_USER_PROTOCAL_M8 = "M8";//用户协议


    public final static int TRUE = 1;
    public final static int FALSE = 0;
    public final static String BROAD_CAST_UPLOAD_IMAGE="BROAD_CAST_UPLOAD_IMAGE";

    public final static String INTENT_EXTRA_1="INTENT_EXTRA_1";//传递参数,备用
    public final static String INTENT_EXTRA_2="INTENT_EXTRA_2";//传递参数,备用
    public final static String INTENT_EXTRA_3="INTENT_EXTRA_3";//传递参数,备用
    public final static String INTENT_EXTRA_4="INTENT_EXTRA_4";//传递参数,备用
    public final static String INTENT_EXTRA_5="INTENT_EXTRA_5";//传递参数,备用
    public final static String INTENT_EXTRA_6="INTENT_EXTRA_6";//传递参数,备用
    public final static String INTENT_EXTRA_CODE="INTENT_EXTRA_CODE";//传递参数,备用
    public final static String INTENT_EXTRA_AREA="INTENT_EXTRA_AREA";//传递参数,备用
    public final static String INTENT_EXTRA_PHONE="INTENT_EXTRA_PHONE";//传递参数,备用
    /**
     * These are not final, so any code can reassign the shared defaults at run time.
     */
    public static int DEFAULT_PAGE = 10;
    public static String DEFAULT_LEVEL = "1";

    /**
     * These are ints while UserApi.login takes its type as a String, so callers must convert, for
     * example PASSWORD becomes "1".
     */
    public static class LoginType {
        public final static int PASSWORD = 1;
        public final static int CODE = 2;
    }

    /**
     * The codes 1 to 3 separate the register, login and forget-password flows.
     */
    public static class BusinessCodeType {
        //register
        public final static int TYPE_REGISTER = 1;
        public final static int TYPE_LOGIN = 2;
        public final static int TYPE_FORGET_PASSWORD = 3;
    }
}
