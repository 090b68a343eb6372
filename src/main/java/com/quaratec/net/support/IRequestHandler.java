/*
 * Base for request handlers. It holds the path, the caller's parameters and the callback, and
 * fills sysParams with fixed app fields when constructed; subclasses send the request through post
 * or get.
 */
package com.quaratec.net.support;

import android.content.Context;
import android.util.Log;

import com.quaratec.base.utils.AppUtils;

import java.util.HashMap;

/**
 * 描述：[Handler类的父类]
 *
 */
public abstract class IRequestHandler {
    public String method;//请求接口名称
    public HashMap<String, String> params;//请求参数
    public IRequestResultCallback callback;
    public String url;
    private Context context;
    public HashMap<String, String> sysParams = new HashMap<>();

    public IRequestHandler(String method, HashMap<String, String> params, IRequestResultCallback callback) {
        this.method = method;
        this.params = params;
        this.callback = callback;
        // The context comes from the callback and must be set before getSystemParams, which reads
        // it for the version name; a null callback throws here.
        this.context = callback.getContext();
        getSystemParams();
        Log.i("Test", "completeUrl:" + url);
    }


    /**
     * 发送post请求
     */
    public abstract void post();

    /**
     * 发送get请求
     */
    public abstract void get();

    /**
     * 封装系统参数
     */
    protected HashMap<String, String> getSystemParams() {
        sysParams.put("appid", "YOUR_APP_ID");
        sysParams.put("format", "Form");
        sysParams.put("v", AppUtils.getAppVersionName(context));
        return sysParams;
    }

}
