/*
 * Login screen where the user enters a phone number to get a verification code. ViewInputPhone,
 * set to TYPE_LOGIN_CODE, reports its button press to onClickButton. That opens the verification
 * screen only when the agreement box is checked, otherwise it shows a toast. The boolean extra
 * "INTENT_EXTRA_1" controls whether the register button is shown and is passed on to the password
 * login and register screens. The agreement and privacy buttons open web pages whose URLs come
 * from the cached app config.
 */
package com.quaratec.mifan.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.quaratec.base.utils.TUtils;
import com.quaratec.base.view.TitleView;
import com.quaratec.mifan.R;
import com.quaratec.mifan.activity.BusinessActivity;
import com.quaratec.mifan.bean.ViewInputPhoneBean;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.handler.OpenActivityHandler;
import com.quaratec.mifan.model.AppConfigModel;
import com.quaratec.mifan.view.ViewInputPhone;

public class LoginCodeActivity extends BusinessActivity implements ViewInputPhone.OnEventClickListener {

    Button btnRegister;
    TitleView titleView;
    ViewInputPhone vInputPhone;
    CheckBox mAgreeRuleCheckBox;
    /**
     * Read from the "INTENT_EXTRA_1" extra; a missing extra gives false, which hides the register
     * button.
     */
    boolean isShowRegisterBtn = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_code);
        mAgreeRuleCheckBox = (CheckBox) findViewById(R.id.agreeRuleCheckBox);
        isShowRegisterBtn = getIntent().getBooleanExtra("INTENT_EXTRA_1", false);
        titleView = (TitleView) findViewById(R.id.titleView);
        titleView.setOnTitleViewClickListener(this);
        btnRegister = (Button)findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(this);
        vInputPhone = (ViewInputPhone)findViewById(R.id.vInputPhone);
        // The activity is passed both as the host and as the listener that receives onClickButton.
        vInputPhone.setBaseInfo(this, ViewInputPhone.TYPE_LOGIN_CODE, this);
        if (isShowRegisterBtn) {
            btnRegister.setVisibility(View.VISIBLE);
        } else {
            btnRegister.setVisibility(View.GONE);
        }

        Button userProtcal = (Button) findViewById(R.id.userEulaBtn);
        userProtcal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfigModel appConfigModel = CacheCenter.getInstance().getAppConfigModel();
                // If no config is cached the click does nothing; the same applies to the privacy
                // button below.
                if(appConfigModel != null) {
                    String urlString = appConfigModel.getWebEulaUrl();
                    OpenActivityHandler.OpenCommonWebActivity(mActivity,
                            "用户服务协议", urlString);
                }
            }
        });
        Button privacyBtn = (Button) findViewById(R.id.privacyBtn);
        privacyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfigModel appConfigModel = CacheCenter.getInstance().getAppConfigModel();
                if(appConfigModel != null) {
                    String urlString = appConfigModel.getWebPrivacyUrl();
                    OpenActivityHandler.OpenCommonWebActivity(mActivity,
                            "隐私协议", urlString);
                }
            }
        });
    }

    // 密码登录
    @Override
    public void onTvRightClick(View view) {
        // Passes the same register flag on to the password login screen.
        OpenActivityHandler.OpenLoginPasswordActivity(mActivity, isShowRegisterBtn);
    }

    // 监听按键
    @Override
    public void onClickButton(View view, int viewType, ViewInputPhoneBean phoneBen) {
        // Ignores events from any other input type.
        if (viewType == ViewInputPhone.TYPE_LOGIN_CODE) {
            if (mAgreeRuleCheckBox.isChecked()) {
                OpenActivityHandler.OpenVerificationCodeActivity(this, ViewInputPhone.TYPE_LOGIN_CODE, phoneBen.phone,
                        phoneBen.area);
            } else {
                TUtils.showShort(mContext, "请先同意《用户服务协议》及《隐私协议》");
            }
        }
    }

    // 监听按键
    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.btnRegister) {
            OpenActivityHandler.OpenRegisterActivity(mActivity, isShowRegisterBtn);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the input view whatever its request or result code.
        if (vInputPhone != null) {
            vInputPhone.onActivityResult(requestCode, resultCode, data);
        }
    }
}
