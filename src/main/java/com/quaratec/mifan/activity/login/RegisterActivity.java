/*
 * Runs the first registration screen. ViewInputPhone, set to TYPE_REGISTER, collects area and
 * phone. With the agreement ticked, onClickButton opens VerificationCodeActivity in register mode
 * with those values, and that screen sends the SMS code. INTENT_EXTRA_1 shows or hides a login
 * button, and the same flag is handed back when opening password login. The agreement links read
 * their URLs from the cached app config and do nothing when it is missing.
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

public class RegisterActivity extends BusinessActivity implements ViewInputPhone.OnEventClickListener {

    /**
     * Read from INTENT_EXTRA_1 with a default of false, which hides the login button.
     */
    boolean isShowLoginBtn = false;

    TitleView titleView;

    ViewInputPhone vInputPhone;

    Button btnLogin;

    CheckBox mAgreeRuleCheckBox;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mAgreeRuleCheckBox = (CheckBox) findViewById(R.id.agreeRuleCheckBox);
        isShowLoginBtn = getIntent().getBooleanExtra("INTENT_EXTRA_1", false);
        titleView = (TitleView) findViewById(R.id.titleView);
        titleView.setOnTitleViewClickListener(this);

        vInputPhone = (ViewInputPhone) findViewById(R.id.vInputPhone);
        vInputPhone.setBaseInfo(this, ViewInputPhone.TYPE_REGISTER, this);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);
        if (isShowLoginBtn) {
            btnLogin.setVisibility(View.VISIBLE);
        } else {
            btnLogin.setVisibility(View.GONE);
        }

        Button userProtcal = (Button) findViewById(R.id.userEulaBtn);
        userProtcal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the agreement page only when a cached app config exists.
                AppConfigModel configModel = CacheCenter.getInstance().getAppConfigModel();
                if (configModel != null) {
                    String urlString = configModel.getWebEulaUrl();
                    OpenActivityHandler.OpenCommonWebActivity(mActivity, "用户服务协议", urlString);
                }
            }
        });

        Button privacyBtn = (Button) findViewById(R.id.privacyBtn);
        privacyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfigModel configModel = CacheCenter.getInstance().getAppConfigModel();
                if (configModel != null) {
                    String urlString = configModel.getWebPrivacyUrl();
                    OpenActivityHandler.OpenCommonWebActivity(mActivity, "隐私协议", urlString);
                }
            }
        });
    }

    @Override
    public void onClickButton(View view, int viewType, ViewInputPhoneBean phoneBean) {
        // Makes no request here: phone and area go to the verification screen, which sends the SMS
        // when it is created. Other view types are ignored.
        if (viewType == ViewInputPhone.TYPE_REGISTER) {
            // The agreement must be ticked first, or only a toast shows.
            if (mAgreeRuleCheckBox.isChecked()) {
                OpenActivityHandler.OpenVerificationCodeActivity(this, ViewInputPhone.TYPE_REGISTER, phoneBean.phone, phoneBean.area);
            } else {
                TUtils.showShort(mContext, "请先同意《用户服务协议》及《隐私协议》");
            }

        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // LoginPasswordActivity passes its own flag to this screen the same way, so the flag stays
        // the same as the user moves back and forth between the two screens.
        if (v.getId() == R.id.btnLogin) {
            OpenActivityHandler.OpenLoginPasswordActivity(mActivity, isShowLoginBtn);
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
