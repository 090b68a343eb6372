/*
 * Sends an SMS code and checks what the user enters, for the flow chosen by the INTENT_EXTRA_1
 * entry type. onCreate maps the entry type to a business code and at once asks for an SMS to the
 * area and phone from the intent. The same business code is sent again when the code is validated.
 * Confirm checks that the code is complete. In register mode it then validates the code and moves
 * to SetPasswordActivity, and in code-login mode it logs in directly with the code. A successful
 * login caches user and token and opens the main screen.
 */
package com.quaratec.mifan.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quaratec.base.utils.LUtils;
import com.quaratec.base.utils.NetWorkUtils;
import com.quaratec.base.utils.StringUtils;
import com.quaratec.base.utils.TUtils;
import com.quaratec.base.view.TitleView;
import com.quaratec.mifan.R;
import com.quaratec.mifan.activity.BusinessActivity;
import com.quaratec.mifan.data.Keys;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.handler.OpenActivityHandler;
import com.quaratec.mifan.manager.request.RequestSmsManager;
import com.quaratec.mifan.manager.request.RequestUserManager;
import com.quaratec.mifan.model.bo.RegisterBo;
import com.quaratec.mifan.view.VerifyCodeView;
import com.quaratec.mifan.view.ViewInputPhone;
import com.quaratec.net.bean.BaseResponseBean;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class VerificationCodeActivity extends BusinessActivity {

    TextView mTvTitle;

    TitleView mTitleView;

    TextView mTvCodeTip;

    VerifyCodeView mVcCodeView;

    Button mBtnConfirm;


    /**
     * Set once in onCreate from INTENT_EXTRA_1, with TYPE_LOGIN_CODE as the default. It drives
     * both the business code and the branch taken on confirm.
     */
    int entryType;
    /**
     * Sent with both sendSms and smsValidate, so the send and the check carry the same flow type.
     */
    int businessCode;

    String phone;
    String areaCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_code);

        Intent intent = getIntent();
        entryType = intent.getIntExtra("INTENT_EXTRA_1", ViewInputPhone.TYPE_LOGIN_CODE);
        phone = intent.getStringExtra("INTENT_EXTRA_PHONE");
        areaCode = intent.getStringExtra("INTENT_EXTRA_AREA");

        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mTitleView = (TitleView) findViewById(R.id.titleView);
        mTitleView.setOnTitleViewClickListener(this);
        mTvCodeTip = (TextView) findViewById(R.id.tvCodeTip);
        mVcCodeView = (VerifyCodeView) findViewById(R.id.vcCodeView);
        mVcCodeView.setOnClickListener(this);
        mBtnConfirm = (Button) findViewById(R.id.btnConfirm);
        mBtnConfirm.setOnClickListener(this);

        // Area and phone are shown as received. A missing extra is null, and string concatenation
        // prints it as "null".
        mTvCodeTip.setText("已发送4位验证码至 " + areaCode + " " + phone);

        // For example, register entry maps to the TYPE_REGISTER business code, code-login entry to
        // TYPE_LOGIN and forget-password entry to TYPE_FORGET_PASSWORD. The SMS request that
        // follows uses whichever was chosen.
        if (entryType == ViewInputPhone.TYPE_REGISTER) {
            businessCode = Keys.BusinessCodeType.TYPE_REGISTER;
        } else if (entryType == ViewInputPhone.TYPE_LOGIN_CODE) {
            businessCode = Keys.BusinessCodeType.TYPE_LOGIN;
        } else if (entryType == ViewInputPhone.TYPE_FORGET_PASSWORD) {
            businessCode = Keys.BusinessCodeType.TYPE_FORGET_PASSWORD;
        }

        //获取验证码
        RequestSmsManager.getInstance().sendSms(this, areaCode, phone, String.valueOf(businessCode))
                .subscribe(new Observer<BaseResponseBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(BaseResponseBean baseResponseBean) {

                    }

                    // A failed send is only logged, so the screen stays open with no toast for the
                    // user.
                    @Override
                    public void onError(Throwable e) {
                        LUtils.i(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Checks run in order: empty input, then input shorter than VerifyCodeView.MAX, each with
        // its own toast. Only a full-length code reaches the branch on entry type.
        if (v.getId() == R.id.btnConfirm) {
            String eidtContent = mVcCodeView.getEditContent();
            if (StringUtils.isNullOrEmpty(eidtContent)) {
                TUtils.showShort(this, "请输入验证码");
            } else if (eidtContent.length() < VerifyCodeView.MAX) {
                TUtils.showShort(this, "请输入完整的验证码");
            } else {
                if (entryType == ViewInputPhone.TYPE_REGISTER) {
                    //验证 待设置密码
                    smsValidate(eidtContent);
                } else if (entryType == ViewInputPhone.TYPE_LOGIN_CODE) {
                    //登陆
                    requestLogin(areaCode, phone, eidtContent);
                } else if (entryType == ViewInputPhone.TYPE_FORGET_PASSWORD) {
                }
            }
        } else if (v.getId() == R.id.vcCodeView) {
            // A tap on the code view asks it to show input again.
            mVcCodeView.showInput();
        }
    }


    /**
     * Returns early with a toast when offline. This is the same login call that password login
     * makes, but with the CODE type, an empty password and the entered code.
     */
    public void requestLogin(String area, String phone, String code) {
        if (!NetWorkUtils.isNetConnect(mActivity)) {
            TUtils.showShort(mActivity, getResources().getString(R.string.network_off));
            return;
        }

        RequestUserManager.getInstance()
                .requestLogin(this, String.valueOf(Keys.LoginType.CODE), area, phone, "", code)
                .subscribe(new Observer<BaseResponseBean<RegisterBo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponseBean<RegisterBo> userModelBaseResponseBean) {
                        // A null response does nothing. Otherwise user and token are cached before
                        // the main screen opens.
                        if (userModelBaseResponseBean != null) {
                            RegisterBo bo = userModelBaseResponseBean.getData();
                            CacheCenter.getInstance().updateUserModel(bo.getUser());
                            CacheCenter.getInstance().updateTokenModel(bo.getToken());
                            OpenActivityHandler.OpenMainActivity(mActivity);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error is logged and its message shown, and the user stays on this
                        // screen to retry.
                        LUtils.e(e);
                        TUtils.showShort(mContext, e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    /**
     * Validates against areaCode, phone and the business code from onCreate. Only success moves on
     * to the password screen.
     */
    public void smsValidate(String verifyCode) {
        RequestSmsManager.getInstance().smsValidate(this, areaCode, phone, verifyCode, String.valueOf(businessCode))
                .subscribe(new Observer<BaseResponseBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponseBean baseResponseBean) {
                        // The verified code and area and the entry type are passed on, and
                        // SetPasswordActivity sends code and area with the register request.
                        OpenActivityHandler.OpenSetPasswordActivity(mActivity, entryType, phone, verifyCode, areaCode);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed check shows the message and keeps the user here to enter the
                        // code again.
                        TUtils.showShort(mContext, e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
