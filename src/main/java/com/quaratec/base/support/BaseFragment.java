/*
 * Base fragment that caches its Context and hosting Activity when attached, and gives subclasses
 * empty click, title-bar and active() hooks to override.
 */
package com.quaratec.base.support;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.quaratec.base.view.TitleView;

/**
 * Description: Fragment 基类。提供 mContext/mActivity、点击与标题栏回调和 active()。
 */
public class BaseFragment extends Fragment implements View.OnClickListener, TitleView.OnTitleViewClickListener {

    protected Context mContext;
    protected Activity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both fields are set here, so they are null before the fragment is attached; mActivity
        // comes from getActivity rather than from a cast of context.
        mContext = context;
        mActivity = getActivity();
    }

    /**
     * 所在的页签被切换到前台时调用；子类按需刷新
     */
    public void active() {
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
    }

    @Override
    public void onIvRightClick(View view) {
    }
}
