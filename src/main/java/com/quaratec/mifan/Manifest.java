/*
 * Defines the app's push-receive permission name as a string constant.
 */
package com.quaratec.mifan;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE="com.quaratec.mifan.permission.MIPUSH_RECEIVE";
    }
}
