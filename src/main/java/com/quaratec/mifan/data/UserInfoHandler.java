/*
 * Eagerly created singleton that keeps no state of its own; clearLoginInfo passes the work
 * straight to CacheCenter's clearnCacheData.
 */
package com.quaratec.mifan.data;

import com.quaratec.mifan.db.CacheCenter;

/**
 * 登录信息处理
 */
public class UserInfoHandler {
    private static final UserInfoHandler instance = new UserInfoHandler();

    public static UserInfoHandler getInstance() {
        return instance;
    }

    /**
     * 清除登录信息：忘记 CacheCenter 保存的用户和 token
     */
    public void clearLoginInfo() {
        CacheCenter.getInstance().clearnCacheData();
    }
}
