package org.android.agoo.huawei;

import android.content.Context;

/**
 * Stand-in for Umeng push's Huawei channel registrar. The Huawei push service is not reachable
 * here, so there is nothing to register with.
 */
public class HuaWeiRegister {

    public static void register(Context context) {
    }
}
