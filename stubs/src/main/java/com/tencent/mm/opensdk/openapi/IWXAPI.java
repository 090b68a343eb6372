package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat open SDK's IWXAPI (made by WXAPIFactory).
 */
public interface IWXAPI {

    boolean registerApp(String appId);

    /** Sends a request to WeChat; the answer comes back to the app's entry activity. */
    boolean sendReq(BaseReq req);

    /** Hands a response carried by intent to handler; false when the intent carries none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
