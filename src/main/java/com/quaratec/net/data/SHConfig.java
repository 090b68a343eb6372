/*
 * Keeps one lazily created instance holding the environment type that URL selection and logging
 * level read.
 */
package com.quaratec.net.data;

public class SHConfig {
    /**
     * Stays online until setCurrDevType changes it.
     */
    private int currDevType = Constants.DEV_TYPE.DEV_ONLINE;

    private static SHConfig mInstance = null;

    public static SHConfig getInstance() {
        if (mInstance == null) {
            mInstance = new SHConfig();
        }

        return mInstance;
    }

    private SHConfig() {

    }

    public int getCurrDevType() {
        return currDevType;
    }

    public void setCurrDevType(int currDevType) {
        this.currDevType = currDevType;
    }
}
