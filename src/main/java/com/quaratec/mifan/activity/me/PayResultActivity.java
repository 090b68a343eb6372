/*
 * Shows the result of a payment, chosen by the "INTENT_EXTRA_1" extra. When the user confirms, it
 * refreshes the cached user so the new membership data is picked up, then closes. Only the exact
 * strings "sucess" and "fail" change the texts; any other value, or no value, leaves the layout's
 * defaults.
 */
package com.quaratec.mifan.activity.me;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.quaratec.base.utils.NetWorkUtils;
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

public class PayResultActivity extends BusinessActivity {

    private TitleView mTitleView;
    private TextView mMainTextView;
    private TextView mInfoTextView;
    private TextView mTipsTextView;
    private TextView mSureBtn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        initView();

        String payString = getIntent().getStringExtra("INTENT_EXTRA_1");
        // Matches the literal "sucess" exactly. Calling equals on the constant also keeps a
        // missing extra from throwing.
        if ("sucess".equals(payString)) {
            mMainTextView.setText("恭喜您");
            mTipsTextView.setText("你稍后到我的页面查看VIP时长");
        } else if ("fail".equals(payString)) {
            mMainTextView.setText("支付失败了");
            mTipsTextView.setText("你稍后重试");
        }
    }

    private void initView() {
        mTitleView = (TitleView) findViewById(R.id.titleView);
        mMainTextView = (TextView) findViewById(R.id.mainTextView);
        mInfoTextView = (TextView) findViewById(R.id.infoTextView);
        mTipsTextView = (TextView) findViewById(R.id.tipsTextView);
        mSureBtn = (TextView) findViewById(R.id.sureBtn);

        mSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Confirm does not close the screen directly. Closing happens only after the user
                // info request answers.
                requestUserinfo();
            }
        });
    }

    private void requestUserinfo() {
        String token = CacheCenter.getInstance().getToken();
        // Without a token the button does nothing and the screen stays open.
        if (token == null || token.length() == 0) {
            return;
        }

        if (!NetWorkUtils.isNetConnect(mActivity)) {
            TUtils.showShort(mActivity, getResources().getString(R.string.network_off));
        } else {
            Observer<BaseResponseBean<UserModel>> observer = new Observer<BaseResponseBean<UserModel>>() {
                @Override
                public void onSubscribe(Disposable d) {

                    System.out.println("onSubscribe");
                }

                @Override
                //服务器数据获得成功
                public void onNext(final BaseResponseBean<UserModel> userModelBaseResponseBean) {

                    // The cache update and closing are posted with runOnUiThread, so they run on
                    // the main thread whichever thread delivers onNext.
                    PayResultActivity.this.mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (userModelBaseResponseBean != null && userModelBaseResponseBean.getData() != null) {
                                UserModel userModel = userModelBaseResponseBean.getData();
                                System.out.println("tid:"+userModel.getTid()+"     name:"+userModel.getUsername());
                                CacheCenter.getInstance().updateUserModel(userModel);
                            }
                            // Closes even when the response has no user data; in that case the
                            // cache keeps the old user.
                            closeActivity();
                        }
                    });
                }

                @Override
                //服务器数据获得失败
                public void onError(Throwable e) {

                    // On failure the error is printed and the screen stays open, so the user can
                    // tap again.
                    System.out.println("onError");
                    e.printStackTrace();
                }

                @Override
                public void onComplete() {

                    System.out.println("onComplete");
                }
            };

            RequestUserManager.getInstance().requestInfo(mContext, token).subscribe(observer);
        }
    }
}
