/*
 * Two string constants holding an app id and a merchant id.
 */
package com.quaratec.mifan.db;

/**
 * 服务配置参数
 */

public class ConfigConstant {

    //微信配置
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String PAY_MCH_ID = "YOUR_PAY_MCH_ID";//微信商户号
}
