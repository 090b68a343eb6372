/*
 * Settings screen that shows the cached username and has rows for the user's profile and an about
 * page. Clicks from both rows and from the title bar go to this activity's onClick. onClick passes
 * each click to the base class first, then handles the two row ids.
 */
package com.quaratec.mifan.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaratec.base.utils.AppUtils;
import com.quaratec.base.utils.StringUtils;
import com.quaratec.base.view.TitleView;
import com.quaratec.mifan.R;
import com.quaratec.mifan.activity.BusinessActivity;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.handler.OpenActivityHandler;
import com.quaratec.mifan.model.AppConfigModel;
import com.quaratec.mifan.model.UserModel;

public class SettingActivity extends BusinessActivity {
    private TitleView mTitleView;
    private LinearLayout mUserinfoBtn;
    private LinearLayout mAboutBtn;
    private TextView mUsernameTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
        initData();
    }

    private void initView() {
        mTitleView = (TitleView) findViewById(R.id.titleView);
        mUserinfoBtn = (LinearLayout) findViewById(R.id.userinfoBtn);
        mAboutBtn = (LinearLayout) findViewById(R.id.aboutBtn);
        mUsernameTextView = (TextView) findViewById(R.id.usernameTextView);
        mUserinfoBtn.setOnClickListener(this);
        mTitleView.setOnTitleViewClickListener(this);
        mAboutBtn.setOnClickListener(this);
    }

    private void initData() {

        UserModel userModel = CacheCenter.getInstance().getUserModel();
        if (userModel != null) {
            // Set only when a user is cached; otherwise the layout's placeholder stays.
            mUsernameTextView.setText(userModel.getUsername());
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.userinfoBtn:
                String token = CacheCenter.getInstance().getToken();
                // Without a token, the login screen opens instead of the profile.
                if (StringUtils.isEmpty(token)) {
                    OpenActivityHandler.OpenLoginPasswordActivity(this, true);
                } else {
                    Intent intent = new Intent(this, UserInfoActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.aboutBtn:
                AppConfigModel appConfigModel = CacheCenter.getInstance().getAppConfigModel();
                if (null != appConfigModel) {
                    String urlString = appConfigModel.getWebAboutusUrl();
                    String appVersion = AppUtils.getVersionName(this);
                    // The version name is appended to the configured address with nothing in
                    // between. The address therefore has to end where the version belongs, for
                    // example with a "v=" parameter. With no cached config the tap does nothing.
                    urlString +=appVersion;
                    Intent intent = new Intent(this, CommonWebViewActivity.class);
                    intent.putExtra("titleName", "关于我们");
                    intent.putExtra("urlString", urlString);
                    startActivity(intent);
                }
                break;
        }
    }
}
