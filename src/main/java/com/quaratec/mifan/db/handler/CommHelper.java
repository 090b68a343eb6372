/*
 * Fetches the DaoSession from DatabaseManager on the first request and returns the cached one on
 * later calls.
 */
package com.quaratec.mifan.db.handler;

import com.quaratec.mifan.db.DaoSession;

/**
 * 通用帮助类
 */
public class CommHelper {
    private DaoSession daoSession;

    /**
     * 获取GreenDao Session
     * @return
     */
    public DaoSession getDaoSession() {
        if (daoSession == null) {
            daoSession = DatabaseManager.getInstance().getDaoSession();
        }

        return daoSession;
    }

}
