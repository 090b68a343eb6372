/*
 * Shows one group's details and lets the user apply to join it. onCreate finds the views, reads
 * the group id from the intent extra "fkFantuanTid" and requests the group's info with the cached
 * token. A successful response is stored in mFantuanModel and copied into the views by loadData.
 * The apply button sends a join request for the same id. Its outcome is reported with short
 * toasts. Both requests first check connectivity and show the network-off message instead of
 * sending when offline.
 */
package com.quaratec.mifan.activity.found;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quaratec.base.utils.LUtils;
import com.quaratec.base.utils.NetWorkUtils;
import com.quaratec.base.utils.StringUtils;
import com.quaratec.base.utils.TUtils;
import com.quaratec.base.view.TitleView;
import com.quaratec.mifan.R;
import com.quaratec.mifan.activity.BusinessActivity;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.manager.request.RequestFantuanManager;
import com.quaratec.mifan.model.FantuanModel;
import com.quaratec.net.bean.BaseResponseBean;
import com.quaratec.net.support.retrofit.StatusErrorException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FantuanApplyInfoActivity extends BusinessActivity {

    private TitleView mTitleView;
    private TextView mFtTitleTextView;
    private TextView mFtIdTextView;
    private TextView mFtMemberTextView;
    private ImageView mHeadImageView;
    private TextView mTextView48;
    private TextView mTextView49;
    private TextView mFtIntroTextView;
    private android.widget.ImageView mAvatarImageView;
    private TextView mUsernameTextView;
    private TextView mTimeTextView;
    private android.widget.ScrollView mScrollView3;
    private TextView mApplyBtn;

    /**
     * This field stays null until requestFantianInfo's onNext receives data. It is not set again
     * after that.
     */
    private FantuanModel mFantuanModel;
    /**
     * The id is shared by the info request and the apply request. If the intent lacks the extra,
     * both requests are sent with null.
     */
    private String mFkFantuanTid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fantuan_apply_info);
        // initView has to run before the request starts, because loadData writes into the views it
        // finds.
        initView();
        mFkFantuanTid = getIntent().getStringExtra("fkFantuanTid");
        requestFantianInfo();
    }

    private void initView() {

        mTitleView = findViewById(R.id.titleView);
        mTitleView.setOnTitleViewClickListener(this);

        mFtTitleTextView = findViewById(R.id.ftTitleTextView);
        mFtIdTextView = findViewById(R.id.ftIdTextView);
        mFtMemberTextView = findViewById(R.id.ftMemberTextView);
        mHeadImageView = (ImageView) findViewById(R.id.headImageView);
        mTextView48 = (TextView) findViewById(R.id.textView48);
        mTextView49 = (TextView) findViewById(R.id.textView49);
        mFtIntroTextView = (TextView) findViewById(R.id.ftIntroTextView);
        mAvatarImageView = (ImageView) findViewById(R.id.avatarImageView);
        mUsernameTextView = (TextView) findViewById(R.id.usernameTextView);
        mTimeTextView = (TextView) findViewById(R.id.timeTextView);
        mScrollView3 = (ScrollView) findViewById(R.id.scrollView3);
        mApplyBtn = (TextView) findViewById(R.id.applyBtn);
        // The apply button can be tapped before the info response arrives. requestFantuanApply
        // needs only mFkFantuanTid, not mFantuanModel.
        mApplyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                requestFantuanApply();
            }
        });

    }

    /**
     * Precondition: mFantuanModel is non-null. The only caller is onNext, which checks for null
     * before calling.
     */
    private void loadData() {

        Glide.with(mContext).load(mFantuanModel.getImageUrl()).into(mHeadImageView);
        mFtTitleTextView.setText(mFantuanModel.getTitle());
        mFtIdTextView.setText("饭团ID:" + mFantuanModel.getTid());
        // A null member count shows as 0. A count of 12 becomes the label prefix followed by
        // "12+".
        int memberCount = 0;
        if (mFantuanModel.getMemberCount() != null) {
            memberCount = mFantuanModel.getMemberCount();
        }
        mFtMemberTextView.setText("成员:" + memberCount + "+");
        mFtIntroTextView.setText(mFantuanModel.getIntro());
        Glide.with(mContext).load(mFantuanModel.getFkUserAvatar()).into(mAvatarImageView);
        mUsernameTextView.setText(mFantuanModel.getFkUserName());

        // disDay counts whole days since creation, truncated by integer division. Created 36 hours
        // ago gives 129,600,000 / 86,400,000, which is 1. An empty or unparsable createTime leaves
        // it at 0. A creation time less than a day in the future also truncates to 0.
        int disDay = 0;
        String createTimeStr = mFantuanModel.getCreateTime();
        Date now = new Date();
        // The pattern has no time zone set, so SimpleDateFormat reads createTime in the device's
        // default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {

            if (StringUtils.isEmpty(createTimeStr)) {
            } else {
                Date mStartDate = dateFormat.parse(createTimeStr);
                // 60*60*24*1000 is 86,400,000, which fits in an int. The division happens on long
                // milliseconds before the cast to int.
                disDay = (int) ((now.getTime() - mStartDate.getTime()) / (60 * 60 * 24 * 1000));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        mTimeTextView.setText("创建" + disDay + "天");
    }

    private void requestFantianInfo() {

        String token = CacheCenter.getInstance().getToken();

        // When offline only the toast appears. No request is sent, and the views keep their layout
        // defaults.
        if (!NetWorkUtils.isNetConnect(mActivity)) {
            TUtils.showShort(mActivity, this.getResources().getString(R.string.network_off));
        } else {

            RequestFantuanManager.getInstance().requestInfo(mContext, token, mFkFantuanTid).subscribe(new Observer<BaseResponseBean<FantuanModel>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(BaseResponseBean<FantuanModel> fantuanModelBaseResponseBean) {

                    // A response with null data leaves the screen unfilled. It does not clear
                    // anything already shown.
                    mFantuanModel = fantuanModelBaseResponseBean.getData();
                    if (mFantuanModel != null) {
                        loadData();
                    }
                }

                // Errors from the info request are not shown or logged.
                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });

        }
    }


    private void requestFantuanApply() {

        if (!NetWorkUtils.isNetConnect(mActivity)) {
            TUtils.showShort(mActivity, this.getResources().getString(R.string.network_off));
        } else {
            String token = CacheCenter.getInstance().getToken();
            // memo, insta and facebook are always sent as null from this screen.
            String memo = null;
            String insta = null;
            String facebook = null;

            RequestFantuanManager.getInstance().requestApply(mContext, token, mFkFantuanTid, memo, insta, facebook).subscribe(new Observer<BaseResponseBean>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(BaseResponseBean baseResponseBean) {

                    // Any response that reaches onNext produces the success toast. The body of
                    // BaseResponseBean is not inspected.
                    TUtils.showShort(mContext,"饭团申请成功");

                }

                @Override
                public void onError(Throwable e) {

                    // Only a StatusErrorException with status code 5001 gets a toast, telling the
                    // user an application is already pending. Every error, including that one, is
                    // logged through LUtils.e.
                    if (e instanceof StatusErrorException) {
                        StatusErrorException statusErrorException = (StatusErrorException) e;
                        if (statusErrorException.getStatusCode() == 5001) {
                            TUtils.showShort(mContext, "您已经申请了饭团，请耐心等待");
                        }
                    }

                    LUtils.e(e);
                }

                @Override
                public void onComplete() {

                }

            });
        }

    }


}
