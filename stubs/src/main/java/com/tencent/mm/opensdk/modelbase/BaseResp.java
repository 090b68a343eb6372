package com.tencent.mm.opensdk.modelbase;

/**
 * Stand-in for the WeChat open SDK's BaseResp: WeChat's answer to a request, as IWXAPI.handleIntent
 * hands it to the app. errCode 0 is success, -1 an error, -2 cancelled by the user.
 */
public class BaseResp {

    public int errCode;
    public String errStr;
    private final int mType;

    public BaseResp(int type) {
        mType = type;
    }

    /** The type of the request answered (5: payment). */
    public int getType() {
        return mType;
    }
}
