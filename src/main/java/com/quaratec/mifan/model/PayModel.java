/*
 * Carries both payment shapes in one type: the WeChat fields from appId through sign, or the
 * single zfbOrderStr. Every field is a String and is only read through getters, so anything a
 * reply leaves out reads as null.
 */
package com.quaratec.mifan.model;

/**
 * Payment parameters of an order: WeChat pay request fields, or the Alipay order string.
 */
public class PayModel {
    private String appId;
    private String partnerid;
    private String prepayid;
    private String nonceStr;
    private String timeStamp;
    private String packageValue;
    private String sign;
    private String zfbOrderStr;

    public String getAppId() {
        return appId;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getSign() {
        return sign;
    }

    public String getZfbOrderStr() {
        return zfbOrderStr;
    }
}
