/*
 * Each screen deriving from this class adds itself to the application's activity list in onCreate,
 * after the base setup, and removes itself in onDestroy, before the base teardown.
 */
package com.quaratec.mifan.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.quaratec.base.support.BaseActivity;
import com.quaratec.mifan.MainApplication;

/**
 * 业务类入口全部继承此类
 */
public class BusinessActivity extends BaseActivity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.getApplication().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        MainApplication.getApplication().removeActivity(this);
        super.onDestroy();
    }
}
