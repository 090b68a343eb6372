/*
 * Gives the actions for one fantuan, passed in as the "FantuanModel" extra. The members and share
 * buttons open other screens through OpenActivityHandler with the same model. The edit button is
 * only allowed for the fantuan's owner, and the leave button sends requestOut to the server. When
 * leaving succeeds, this screen returns RESULT_OK with REFRESH_TYPE "NavBack" and finishes, so a
 * caller such as FantuanInfoActivity, which started it for a result, can close as well.
 */
package com.quaratec.mifan.activity.fantuan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.quaratec.base.utils.NetWorkUtils;
import com.quaratec.base.utils.TUtils;
import com.quaratec.base.view.TitleView;
import com.quaratec.mifan.R;
import com.quaratec.mifan.activity.BusinessActivity;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.handler.OpenActivityHandler;
import com.quaratec.mifan.manager.request.RequestFantuanManager;
import com.quaratec.mifan.model.FantuanModel;
import com.quaratec.mifan.model.UserModel;
import com.quaratec.net.bean.BaseResponseBean;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 饭团管理类
 */
public class FantuanManagerActivity  extends BusinessActivity{

    private TitleView mTitleView;
    private FantuanModel mFantuanModel;
    private LinearLayout mShareBtn;
    private LinearLayout mEditBtn;
    private LinearLayout mMemberBtn;
    private LinearLayout mOutBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fantuan_manager);
        // This model is passed to every child screen, and its tid keys the leave request.
        mFantuanModel = (FantuanModel)getIntent().getSerializableExtra("FantuanModel");
        initView();
    }

    private void initView() {
        mTitleView = (TitleView)findViewById(R.id.titleView);
        mTitleView.setOnTitleViewClickListener(this);

        mShareBtn = (LinearLayout)findViewById(R.id.shareBtn);
        mEditBtn = (LinearLayout)findViewById(R.id.editBtn);
        mMemberBtn = (LinearLayout)findViewById(R.id.memberBtn);
        mOutBtn = (LinearLayout)findViewById(R.id.outBtn);

        mMemberBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prints to standard output only; the logging has no effect on the navigation.
                System.out.println("点击了成员列表");
                OpenActivityHandler.OpenFantuanMemberActivity(mActivity, mFantuanModel);
            }
        });

        mShareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("点击了分享");
                OpenActivityHandler.OpenInviteFantuanActivity(mActivity, mFantuanModel);
            }
        });

        mOutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("点击了退出饭团");
                requestFantuanOut();
            }
        });

        mEditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares the signed-in user's tid with the fantuan's fkUserTid. If they match,
                // the edit screen opens; otherwise a toast says that only the fantuan's owner can
                // edit.
                UserModel mUserModel = CacheCenter.getInstance().getUserModel();
                if(mUserModel.getTid() != mFantuanModel.getFkUserTid())
                    TUtils.showShort(mContext, "只有团主能编辑饭团");
                else
                    OpenActivityHandler.OpenFantuanEditActivity(mActivity, mFantuanModel);
            }
        });
    }

    /**
     * Sends the leave request. Only a reply in onNext closes this screen; on error (shown as a
     * toast), or with no network, the user stays here.
     */
    private void requestFantuanOut() {
        String token = CacheCenter.getInstance().getToken();
        // The server takes the fantuan's tid as a string.
        String fkFantuanTid = mFantuanModel.getTid()+"";
        if (!NetWorkUtils.isNetConnect(mActivity)) {
            TUtils.showShort(mActivity, getResources().getString(R.string.network_off));
        }else {
            RequestFantuanManager.getInstance().requestOut(mContext, token,  fkFantuanTid)
                    .subscribe(new Observer<BaseResponseBean>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(BaseResponseBean s) {
                            // "NavBack" is the value that FantuanInfoActivity checks for request
                            // code 1001 before closing itself.
                            Intent intent = new Intent();
                            intent.putExtra("REFRESH_TYPE", "NavBack");
                            setResult(RESULT_OK, intent);
                            // setResult is called before finish, so the caller receives this
                            // result.
                            finish();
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
    }
}
