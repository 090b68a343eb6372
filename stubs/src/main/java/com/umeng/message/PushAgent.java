package com.umeng.message;

import android.content.Context;

/**
 * Stand-in for Umeng push's PushAgent. Registering needs Umeng's push servers, which are not
 * reachable here: register always reports a failure, and no message ever arrives.
 */
public class PushAgent {

    private static PushAgent sInstance;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null)
            sInstance = new PushAgent();
        return sInstance;
    }

    public void register(IUmengRegisterCallback callback) {
        callback.onFailure("-1", "push service not available");
    }

    /** Counts an app start for push statistics; there are none to keep here. */
    public void onAppStart() {
    }
}
