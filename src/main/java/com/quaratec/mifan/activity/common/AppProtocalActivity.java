/*
 * Shows the user agreement page that must be accepted before the app goes on. The body text comes
 * from the cached app config's privacy policy, and two buttons open the service agreement and
 * privacy pages in a web view. Accepting writes "true" under the "M8" key of the map table and
 * closes the page. Declining only shows a toast, so the page stays open until the user agrees.
 * AppUpdateManager.versionCheck reads the same "M8" entry and reopens this page whenever it is not
 * "true".
 */
package com.quaratec.mifan.activity.common;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quaratec.base.support.BaseActivity;
import com.quaratec.base.utils.TUtils;
import com.quaratec.mifan.R;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.db.handler.MapDBHelper;
import com.quaratec.mifan.db.model.MapBean;
import com.quaratec.mifan.handler.OpenActivityHandler;
import com.quaratec.mifan.model.AppConfigModel;

/**
 * app 用户协议
 */
public class AppProtocalActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTitleTextView;
    private TextView mContentTextView;
    private TextView mAgreeBtn;
    private TextView mUnAgreeBtn;
    private Button mUserEulaBtn;
    private Button mPrivacyBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_protocal);

        initView();
    }


    private void initView() {
        mTitleTextView = findViewById(R.id.titleTextView);
        mContentTextView = findViewById(R.id.contentTextView);
        // Lets long agreement text scroll inside the TextView itself, without a surrounding scroll
        // container.
        mContentTextView.setMovementMethod(ScrollingMovementMethod.getInstance());

        mUserEulaBtn = findViewById(R.id.userEulaBtn);
        mUserEulaBtn.setOnClickListener(this);
        mPrivacyBtn = findViewById(R.id.privacyBtn);
        mPrivacyBtn.setOnClickListener(this);


        mUnAgreeBtn = findViewById(R.id.unAgreeBtn);
        mAgreeBtn = findViewById(R.id.agreeBtn);

        // Without a cached app config the layout's own text stays.
        AppConfigModel appConfigModel = CacheCenter.getInstance().getAppConfigModel();
        String text = appConfigModel != null ? appConfigModel.getPrivacyPolicy() : null;
        if (text!=null && text.length()>0) {
            mContentTextView.setText(text);
        }

        // Declining does not close the page; it only reminds the user that agreement is required.
        mUnAgreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TUtils.showShort(mContext, "您需要同意本协议，方可使用本软件");
            }
        });
        mAgreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reuses an existing "M8" row when there is one, so insertOrUpdate overwrites it
                // instead of adding a second entry. Key and value are set on both paths so a new
                // bean is complete.
                MapDBHelper mapDBHelper = MapDBHelper.getInstance();
                MapBean mapBean = mapDBHelper.getItemByKey("M8");
                if (mapBean == null) {
                    mapBean = new MapBean();
                }
                mapBean.key = "M8";
                mapBean.value = "true";
                mapDBHelper.insertOrUpdate(mapBean);
                closeActivity();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Handles the two link buttons. Without a cached config, neither button opens anything.
        AppConfigModel appConfigModel = CacheCenter.getInstance().getAppConfigModel();
        switch (v.getId()) {
            case R.id.userEulaBtn:
                if (appConfigModel != null) {
                    String urlString = appConfigModel.getWebEulaUrl();
                    OpenActivityHandler.OpenCommonWebActivity(mActivity,"用户服务协议",urlString);
                }

                break;
            case R.id.privacyBtn:
                if (appConfigModel != null) {
                    String pUrl = appConfigModel.getWebPrivacyUrl();
                    OpenActivityHandler.OpenCommonWebActivity(mActivity,"隐私协议",pUrl);
                }

                break;
            default:
                break;
        }
    }
}
