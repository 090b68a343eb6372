/*
 * Runs a phone-and-password login screen. ViewInputPhone, set to TYPE_LOGIN_PASSWORD, collects
 * area, phone and password and calls back onClickButton. The login request is sent only when the
 * agreement checkbox is ticked and the network is up. On success the returned user and token are
 * cached in CacheCenter and the main screen opens. The INTENT_EXTRA_1 flag decides whether a
 * register button shows, and it is passed on to the code-login and register screens so the choice
 * survives switching between them.
 */
package com.quaratec.mifan.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.quaratec.base.utils.NetWorkUtils;
import com.quaratec.base.utils.TUtils;
import com.quaratec.base.view.TitleView;
import com.quaratec.mifan.R;
import com.quaratec.mifan.activity.BusinessActivity;
import com.quaratec.mifan.bean.ViewInputPhoneBean;
import com.quaratec.mifan.data.Keys;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.handler.OpenActivityHandler;
import com.quaratec.mifan.manager.request.RequestUserManager;
import com.quaratec.mifan.model.AppConfigModel;
import com.quaratec.mifan.model.bo.RegisterBo;
import com.quaratec.mifan.view.ViewInputPhone;
import com.quaratec.net.bean.BaseResponseBean;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class LoginPasswordActivity extends BusinessActivity implements ViewInputPhone.OnEventClickListener {

    /**
     * Read from INTENT_EXTRA_1 in onCreate with a default of false, so callers that leave out the
     * extra get the register button hidden.
     */
    boolean isShowRegisterBtn = false;

    TitleView titleView;

    ViewInputPhone vInputPhone;

    Button btnRegister;

    CheckBox mAgreeRuleCheckBox;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_password);
        mAgreeRuleCheckBox = (CheckBox) findViewById(R.id.agreeRuleCheckBox);
        isShowRegisterBtn = getIntent().getBooleanExtra("INTENT_EXTRA_1", false);

        titleView = (TitleView) findViewById(R.id.titleView);
        titleView.setOnTitleViewClickListener(this);

        vInputPhone = (ViewInputPhone) findViewById(R.id.vInputPhone);
        vInputPhone.setBaseInfo(this, ViewInputPhone.TYPE_LOGIN_PASSWORD, this);
        btnRegister = (Button) findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(this);
        if (isShowRegisterBtn) {
            btnRegister.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden button takes no layout space.
            btnRegister.setVisibility(View.GONE);
        }

        Button userProtcal = (Button) findViewById(R.id.userEulaBtn);
        userProtcal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The app config may be missing from the cache, and then the tap does nothing.
                // Otherwise the agreement page opens with the URL from the config.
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
                // Same pattern as the agreement button, but it reads the privacy URL.
                AppConfigModel configModel = CacheCenter.getInstance().getAppConfigModel();
                if (configModel != null) {
                    String urlString = configModel.getWebPrivacyUrl();
                    OpenActivityHandler.OpenCommonWebActivity(mActivity, "隐私协议", urlString);
                }
            }
        });
    }

    /**
     * The title bar's right action switches to code login and carries the register-button flag
     * along.
     */
    @Override
    public void onTvRightClick(View view) {
        OpenActivityHandler.OpenLoginCodeActivity(this, isShowRegisterBtn);
    }

    @Override
    public void onClickButton(View view, int viewType, ViewInputPhoneBean phoneBean) {
        // Callbacks from other input-view types are ignored here.
        if (viewType == ViewInputPhone.TYPE_LOGIN_PASSWORD) {
            // Agreement is checked before any network work. If the box is unticked, a toast shows
            // and nothing is sent.
            if (mAgreeRuleCheckBox.isChecked()) {
                requestLoginByPassword(phoneBean.area, phoneBean.phone, phoneBean.password);
            } else {
                TUtils.showShort(mContext, "请先同意《用户服务协议》及《隐私协议》");
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btnRegister) {
            OpenActivityHandler.OpenRegisterActivity(mActivity, isShowRegisterBtn);
        }
    }

    /**
     * Returns early with a toast when offline. The login type is PASSWORD and the last argument,
     * the code, is empty. VerificationCodeActivity makes the same call with an empty password and
     * a code instead.
     */
    public void requestLoginByPassword(String areaCode, String phone, String password) {
        if (!NetWorkUtils.isNetConnect(mActivity)) {
            TUtils.showShort(mActivity, getResources().getString(R.string.network_off));
            return;
        }

        RequestUserManager.getInstance()
                .requestLogin(this, String.valueOf(Keys.LoginType.PASSWORD), areaCode, phone, password, "")
                .subscribe(new Observer<BaseResponseBean<RegisterBo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseResponseBean<RegisterBo> userModelBaseResponseBean) {
                        // A null response does nothing. Failures reach onError and show the
                        // exception message as a toast.
                        if (userModelBaseResponseBean != null) {
                            RegisterBo bo = userModelBaseResponseBean.getData();
                            // User and token are both cached before the main screen opens.
                            CacheCenter.getInstance().updateUserModel(bo.getUser());
                            CacheCenter.getInstance().updateTokenModel(bo.getToken());
                            OpenActivityHandler.OpenMainActivity(mActivity);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        TUtils.showShort(mContext, e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the input view, and the null check skips this if the view was
        // never found.
        if (vInputPhone != null) {
            vInputPhone.onActivityResult(requestCode, resultCode, data);
        }
    }
}
