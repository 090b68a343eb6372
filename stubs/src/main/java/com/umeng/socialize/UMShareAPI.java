package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Umeng share's UMShareAPI. No share ever goes to a platform app here (see
 * ShareAction), so no activity result belongs to a share.
 */
public class UMShareAPI {

    private static final UMShareAPI sInstance = new UMShareAPI();

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        return sInstance;
    }

    /** Takes the activity results a share's platform app returns; none come here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
