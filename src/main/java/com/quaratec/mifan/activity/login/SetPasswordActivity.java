/*
 * Runs the last step of registration. It reads the entry type, phone, verified code and area from
 * the intent and lets the user enter a password with ViewInputPhone set to
 * TYPE_REGISTER_SET_PASSWORD. It then sends the register request. On success the returned user and
 * token are cached, a register-success event tagged with the install channel is sent, and the
 * user-call screen opens. Failures are logged and shown as a toast.
 */
package com.quaratec.mifan.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.meituan.android.walle.WalleChannelReader;
import com.quaratec.base.utils.LUtils;
import com.quaratec.base.utils.NetWorkUtils;
import com.quaratec.base.utils.TUtils;
import com.quaratec.base.view.TitleView;
import com.quaratec.mifan.R;
import com.quaratec.mifan.activity.BusinessActivity;
import com.quaratec.mifan.bean.ViewInputPhoneBean;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.handler.OpenActivityHandler;
import com.quaratec.mifan.manager.request.RequestUserManager;
import com.quaratec.mifan.model.bo.RegisterBo;
import com.quaratec.mifan.ubt.UmengEventSender;
import com.quaratec.mifan.view.ViewInputPhone;
import com.quaratec.net.bean.BaseResponseBean;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class SetPasswordActivity extends BusinessActivity implements ViewInputPhone.OnEventClickListener {
    /**
     * Entry type forwarded by VerificationCodeActivity, which falls back to TYPE_LOGIN_CODE when
     * the extra is missing.
     */
    int entryType;
    String phone;
    String code;
    String area;

    TitleView titleView;

    ViewInputPhone vInputPhone;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        entryType = getIntent().getIntExtra("INTENT_EXTRA_1", ViewInputPhone.TYPE_LOGIN_CODE);
        // getStringExtra returns null for a missing extra, and these values go into the register
        // request unchanged.
        phone = getIntent().getStringExtra("INTENT_EXTRA_PHONE");
        // These values arrive from VerificationCodeActivity after the code was validated there.
        code = getIntent().getStringExtra("INTENT_EXTRA_CODE");
        area = getIntent().getStringExtra("INTENT_EXTRA_AREA");

        titleView = (TitleView) findViewById(R.id.titleView);
        titleView.setOnTitleViewClickListener(this);

        vInputPhone = (ViewInputPhone) findViewById(R.id.vInputPhone);
        vInputPhone.setBaseInfo(this, ViewInputPhone.TYPE_REGISTER_SET_PASSWORD, this);
    }


    @Override
    public void onClickButton(View view, int viewType, ViewInputPhoneBean phoneBean) {
        // Callbacks from other view types are ignored. When offline, the network-off string
        // resource is shown and no request is made.
        if (viewType == ViewInputPhone.TYPE_REGISTER_SET_PASSWORD) {
            if (!NetWorkUtils.isNetConnect(mActivity)) {
                TUtils.showShort(mActivity, getResources().getString(R.string.network_off));
                return;
            }
            // The area, phone and code are the ones verified on the previous screen; only the
            // password comes from the input view.
            RequestUserManager.getInstance()
                    .requestRegister(mContext, area, phone, phoneBean.password, code)
                    .subscribe(new Observer<BaseResponseBean<RegisterBo>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(BaseResponseBean<RegisterBo> registerBoBaseResponseBean) {

                            // Logs the whole response before its data is read.
                            LUtils.i(registerBoBaseResponseBean.toString());
                            RegisterBo bo = registerBoBaseResponseBean.getData();
                            // User and token are cached before the event is sent and the next
                            // screen opens, so later screens find the new session.
                            CacheCenter.getInstance().updateUserModel(bo.getUser());
                            CacheCenter.getInstance().updateTokenModel(bo.getToken());

                            // WalleChannelReader reads the install channel from the APK, and the
                            // register-success event is tagged with it.
                            UmengEventSender.sendRegisterSuccess(mContext, WalleChannelReader.getChannel(mContext));

                            // Success leads to the user-call screen here, while the login paths
                            // open the main screen.
                            OpenActivityHandler.OpenUserCallActivity(mActivity);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Logged twice, through LUtils and the stack trace, and then the
                            // message is shown to the user.
                            LUtils.e(e);
                            TUtils.showShort(mContext, e.getMessage());
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the input view when it was found.
        if (vInputPhone != null) {
            vInputPhone.onActivityResult(requestCode, resultCode, data);
        }
    }
}
