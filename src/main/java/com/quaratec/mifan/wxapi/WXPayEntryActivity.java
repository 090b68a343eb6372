/*
 * An Activity that receives WeChat Open SDK callbacks and shows the result of a payment. onCreate
 * shows the result layout, builds the IWXAPI and passes the launching intent to handleIntent,
 * which calls back onResp; onNewIntent does the same for later intents. Success or failure sets
 * the message text, a user cancel closes at once, and the confirm button reloads the user profile
 * through RequestUserManager, stores it in CacheCenter and then closes.
 */
package com.quaratec.mifan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quaratec.base.utils.ActivityUtils;
import com.quaratec.base.utils.KeyBoardUtils;
import com.quaratec.base.utils.LUtils;
import com.quaratec.base.utils.NetWorkUtils;
import com.quaratec.base.utils.TUtils;
import com.quaratec.base.view.TitleView;
import com.quaratec.mifan.R;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.manager.request.RequestUserManager;
import com.quaratec.mifan.model.UserModel;
import com.quaratec.net.bean.BaseResponseBean;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    private IWXAPI api;
    private Activity mActivity;
    private TitleView mTitleView;
    private TextView mMainTextView;
    private TextView mInfoTextView;
    private TextView mTipsTextView;
    private TextView mSureBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.pay_result);
        // initView must run before handleIntent, because onResp writes to these text views.
        initView();
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent returning the newest intent rather than the one that created
        // the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        LUtils.d(TAG, "onPayFinish, errCode = " + resp.errCode);

        // 5: 微信支付结果
        if (resp.getType() == 5) {
            // In the SDK, 0 is success, -1 a general error and -2 a user cancel; any other code
            // leaves the layout's default text.
            if (resp.errCode == 0) {
                mMainTextView.setText("恭喜您");
                mTipsTextView.setText("你稍后到我的页面查看VIP时长");
            } else if (resp.errCode == -1) {
                mMainTextView.setText("支付失败了");
                mTipsTextView.setText("你稍后重试");

            } else if (resp.errCode == -2) {
                closeActivity();
            }
        }
    }

    public void closeActivity(){
        // The keyboard is hidden before finish; the closing style helper runs after finish.
        KeyBoardUtils.closeKeyBox(this);
        finish();
        ActivityUtils.closeActivityStyle(this);
    }

    private void initView() {
        mTitleView = (TitleView) findViewById(R.id.titleView);
        mMainTextView = (TextView) findViewById(R.id.mainTextView);
        mInfoTextView = (TextView) findViewById(R.id.infoTextView);
        mTipsTextView = (TextView) findViewById(R.id.tipsTextView);
        mSureBtn = (TextView) findViewById(R.id.sureBtn);

        mSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestUserinfo();
            }
        });
    }

    private void requestUserinfo(){
        String token = CacheCenter.getInstance().getToken();
        // Without a token the button does nothing and the activity stays open.
        if (token==null || token.length()==0){
            return;
        }else {
            if (!NetWorkUtils.isNetConnect(mActivity)) {
                // When offline, only a toast shows and the activity stays open, so the user can
                // tap again.
                TUtils.showShort(mActivity, getResources().getString(R.string.network_off));
            }else{
                RequestUserManager.getInstance().requestInfo(mActivity, token)
                        .subscribe(new Observer<BaseResponseBean<UserModel>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                System.out.println("onSubscribe");
                            }
                            @Override
                            public void onNext(BaseResponseBean<UserModel> userModelBaseResponseBean) {
                                // Runs on the UI thread because it updates cached user data and
                                // finishes the activity.
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The activity closes even when the response or its data
                                        // is null; the cached user is updated only when data is
                                        // present.
                                        if (userModelBaseResponseBean!=null && userModelBaseResponseBean.getData()!=null) {
                                            UserModel userModel = userModelBaseResponseBean.getData();
                                            System.out.println("tid:" + userModel.getTid() + "     name:" + userModel.getUsername());
                                            CacheCenter.getInstance().updateUserModel(userModel);
                                        }
                                        closeActivity();
                                    }
                                });
                            }
                            @Override
                            public void onError(Throwable e) {
                                System.out.println("onError");
                                e.printStackTrace();
                            }
                            @Override
                            public void onComplete() {
                                System.out.println("onComplete");
                            }
                        });
            }
        }
    }
}
