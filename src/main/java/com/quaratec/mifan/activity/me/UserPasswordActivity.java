/*
 * Lets a signed-in user change the password from the title bar's right action. It checks the
 * fields in order: none empty, new password at least six characters, both new entries equal, a
 * token present, network up. The first check that fails shows a toast and stops. Otherwise the old
 * and new passwords are sent with the session token; success shows a toast and closes the screen,
 * and an error shows its message while the screen stays open.
 */
package com.quaratec.mifan.activity.me;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.quaratec.base.utils.KeyBoardUtils;
import com.quaratec.base.utils.LUtils;
import com.quaratec.base.utils.NetWorkUtils;
import com.quaratec.base.utils.StringUtils;
import com.quaratec.base.utils.TUtils;
import com.quaratec.base.view.TitleView;
import com.quaratec.mifan.R;
import com.quaratec.mifan.activity.BusinessActivity;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.manager.request.RequestUserManager;
import com.quaratec.mifan.model.UserModel;
import com.quaratec.net.bean.BaseResponseBean;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 修改密码
 */

public class UserPasswordActivity extends BusinessActivity {
    private TitleView mTitleView;
    private EditText mOldPassword;
    private EditText mNewPassword;
    private EditText mReNewPassword;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_password);
        initView();
        // initView must run first, because the keyboard is opened on mOldPassword.
        KeyBoardUtils.openKeybord(mOldPassword, mContext);
        mTitleView.setOnTitleViewClickListener(this);
    }

    private void initView() {
        mTitleView = (TitleView) findViewById(R.id.titleView);
        mOldPassword = (EditText) findViewById(R.id.oldPassword);
        mNewPassword = (EditText) findViewById(R.id.newPassword);
        mReNewPassword = (EditText) findViewById(R.id.reNewPassword);
    }

    /**
     * Called for the title bar's right item, which works because onCreate registers this activity
     * as the title listener.
     */
    @Override
    public void onTvRightClick(View view) {
        super.onTvRightClick(view);
        String oldStr = mOldPassword.getText().toString();
        String newStr = mNewPassword.getText().toString();
        String reNewStr = mReNewPassword.getText().toString();
        if (StringUtils.isEmpty(oldStr) || StringUtils.isEmpty(newStr) || StringUtils.isEmpty(reNewStr)) {
            TUtils.showShort(mContext, "密码不能为空");
            return;
        }
        // Only the new password's length is checked; for example "12345", five characters, is
        // rejected.
        if (newStr.length() < 6) {
            TUtils.showShort(mContext, "密码不能少于6位");
            return;
        }
        if (!newStr.equals(reNewStr)) {
            TUtils.showShort(mContext, "两次输入的密码不一致");
            return;
        }
        //提交服务器
        final String token = CacheCenter.getInstance().getToken();
        if (StringUtils.isEmpty(token)) {
            TUtils.showShort(mContext, "请先登录");
            return;
        }
        if (!NetWorkUtils.isNetConnect(mActivity)) {
            TUtils.showShort(mActivity, getResources().getString(R.string.network_off));
            return;
        }

        // The returned user data is not read; any onNext counts as a successful change.
        RequestUserManager.getInstance().requestResetPassword(mContext, token, oldStr, newStr).subscribe(new Observer<BaseResponseBean<UserModel>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(BaseResponseBean<UserModel> userModelBaseResponseBean) {
                TUtils.showShort(mContext, "密码修改成功");
                closeActivity();
            }

            @Override
            public void onError(Throwable e) {
                LUtils.e(e);
                TUtils.showShort(mContext, e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
