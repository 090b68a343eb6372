/*
 * Base screen that hands subclasses itself as mContext and mActivity, a loading dialog created on
 * first request and reused for the life of the screen, and empty click and title-bar callbacks to
 * override. Only the left title icon has behavior of its own: it calls closeActivity, which hides
 * the soft keyboard, finishes the screen and then applies the closing transition.
 */
package com.quaratec.base.support;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.quaratec.base.utils.ActivityUtils;
import com.quaratec.base.utils.KeyBoardUtils;
import com.quaratec.base.utils.LUtils;
import com.quaratec.base.view.LoadingDialog;
import com.quaratec.base.view.TitleView;

/**
 * Description: 页面基类。提供 TAG、mContext/mActivity、点击与标题栏回调（左侧图标关闭页面）和加载框。
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener, TitleView.OnTitleViewClickListener {

    /**
     * Log tag of the concrete screen, e.g. MIFAN_AlbumActivity.
     */
    protected final String TAG = LUtils.getTag(getClass());

    /**
     * Both fields point at this screen but stay null until onCreate runs, so subclass constructors
     * and field initializers must not use them.
     */
    protected Context mContext;
    protected Activity mActivity;

    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
    }

    /**
     * 关闭页面：先收起软键盘，再 finish 并播放关闭动画
     */
    public void closeActivity() {
        // Hides the keyboard while the screen and its focused view still exist, before finish
        // starts tearing the screen down.
        KeyBoardUtils.closeKeyBox(this);
        finish();
        ActivityUtils.closeActivityStyle(this);
    }

    /**
     * 显示加载框；已创建过则再次显示同一个
     */
    public void showLoadingDialog() {
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        } else if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void hideLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onTvLeftClick(View view) {
    }

    @Override
    public void onTvRightClick(View view) {
    }

    @Override
    public void onIvLeftClick(View view) {
        closeActivity();
    }

    @Override
    public void onIvRightClick(View view) {
    }
}
