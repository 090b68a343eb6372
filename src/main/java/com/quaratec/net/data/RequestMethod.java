/*
 * Builds full request URLs from the API path constants grouped in the nested classes, each of
 * which carries a BASE_URL. getCompleteUrl uses reflection to find the class that declares the
 * given path and takes its BASE_URL. The per-environment override maps can replace that base, and
 * the path is then appended. Each BASE_URL is filled once, when its nested class initializes, so a
 * later environment change in SHConfig does not alter it.
 */
package com.quaratec.net.data;

import com.quaratec.base.utils.StringUtils;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * 描述：[请求服务器地址定义]
 */
public class RequestMethod {
    /**
     * Path-to-base-URL overrides for the dev and test environments, filled once in the static
     * block.
     */
    private static HashMap<String, String> testUrlMap = new HashMap<>();
    /**
     * Overrides used when the environment is online.
     */
    private static HashMap<String, String> onLineUrlMap = new HashMap<>();

    static {
        //正式环境数据重定向
        {
            // Both puts use the same key, so the second value replaces the first in each map.
            onLineUrlMap.put(RequestMethod.InitSystem.serviceList, Constants.getInitUrl1());
            onLineUrlMap.put(RequestMethod.InitSystem.serviceList, Constants.getInitUrl2());
        }
        //测试环境数据重定向
        {
            testUrlMap.put(RequestMethod.InitSystem.serviceList, Constants.getInitUrl1());
            testUrlMap.put(RequestMethod.InitSystem.serviceList, Constants.getInitUrl2());

        }
    }

    /**
     * Returns the override base for a path, or null when the map has no entry; any type other than
     * online reads the test map.
     */
    private static String getCustomUrlByMethod(String method) {
        String url = null;
        if (SHConfig.getInstance().getCurrDevType() == Constants.DEV_TYPE.DEV_ONLINE) {
            url = onLineUrlMap.get(method);
        } else {
            url = testUrlMap.get(method);
        }

        return url;
    }

    //修改当前设置项的IP地址，若没有配置IP地址，默认使用文件上的IP
    public static String getCompleteUrl(String method) {
        String result = "";
        // getDeclaredClasses gives no guaranteed order, so when no class declares the path, the
        // BASE_URL that survives depends on scan order.
        Class[] m_class = RequestMethod.class.getDeclaredClasses();
        for (Class claszInner : m_class) {
            // The inner loop never breaks, so a class's BASE_URL is picked up whether it is
            // declared before or after the matching path.
            Field[] fields = claszInner.getDeclaredFields();
            boolean isFind = false;
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                try {
                    String name = field.getName();
                    // The fields are static, so the object passed to get is ignored; a null value
                    // is treated as the empty string.
                    Object object = field.get(claszInner);
                    String value = "";
                    if (object != null) {
                        value = field.get(claszInner).toString();
                    }
                    // method must not be null, as calling equals on it would throw.
                    if (method.equals(value)) {
                        isFind = true;
                    } else if ("BASE_URL".equals(name)) {
                        result = value;
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            // Stop at the class that declares the path so its BASE_URL is kept; otherwise the next
            // class overwrites result.
            if (isFind) {
                break;
            }
        }
        // Example: for InitSystem.serviceList the map entry wins, giving getInitUrl2() plus
        // "/serverList.json"; for UserSystem.loginV100 no entry exists, so UserSystem.BASE_URL is
        // kept.
        String customUrl = getCustomUrlByMethod(method);
        if (!StringUtils.isEmpty(customUrl)) {
            result = customUrl;
        }
        return result + method;
    }

    public static class InitSystem {
        public static String BASE_URL = Constants.getInitUrl1();

        public static final String serviceList = "/serverList.json";
        public static final String serviceList2 = "/serverList.json";
    }


    public static class ConfigSystem {
        public static String BASE_URL = Constants.getBaseUrl();
    }

    public static class TempletSystem {
        public static String BASE_URL = Constants.getBaseUrl();
        public static final String mockV100 = "/templet-system/userManager/user/v100/mock";
        public static final String mockV200 = "/templet-system/userManager/user/v200/mock";
        public static final String testV100 = "/templet-system/userManager/user/v100/test";
    }

    // 用户系统
    public static class UserSystem {
        public static String BASE_URL = Constants.getBaseUrl();

        public static final String getVerifyCodeV100 = "/user-system/userManager/user/v100/getVerifyCode";

        public static final String getVoiceVerifyCodeV100 = "/user-system/userManager/user/v100/getVoiceVerifyCode";

        public static final String registerUserV100 = "/user-system/userManager/user/v100/registerUser";

        public static final String resetUserPwdV100 = "/user-system/userManager/user/v100/resetUserPwd";

        public static final String loginV100 = "/user-system/userManager/user/v100/login";

        public static final String fastLoginV100 = "/user-system/userManager/user/v100/fastLogin";

        public static final String updateUserPwdV100 = "/user-system/userManager/user/v100/updateUserPwd";

        public static final String getUserInfoV100 = "/user-system/userManager/user/v100/getUserInfo";

        public static final String updateProfilePhotoV100 = "/user-system/userManager/user/v100/updateProfilePhoto";

        public static final String getUserByMobileV100 = "/user-system/userManager/user/v100/getUserByMobile";


        public static final String completeUserInfoV100 = "/user-system/userManager/user/v100/completeUserInfo";

        public static final String countryCodeListV100 = "/user-system/countryCodeManager/countryCode/v100/countryCodeList";

        public static final String oauthLoginV100 = "/user-system/userManager/user/v100/oauthLogin";

        public static final String oauthRegisterV100 = "/user-system/userManager/user/v100/oauthRegister";

        public static final String logoutV100 = "/user-system/userManager/user/v100/logout";


    }

}
