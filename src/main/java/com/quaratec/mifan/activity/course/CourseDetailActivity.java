/*
 * Shows one course album's details and lets the user start the course or buy VIP. onCreate reads
 * the album id and entry type from the intent, wires the views in initView, and then getAlbumInfo
 * requests the album. The reply fills the views through insertData, which also keeps the model in
 * albumInfoModel. The start button does nothing until that model has arrived; after that it opens
 * the video player when logged in, or the login screen otherwise. The request's Disposable is kept
 * so onDestroy can cancel it.
 */
package com.quaratec.mifan.activity.course;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quaratec.base.utils.LUtils;
import com.quaratec.base.utils.NetWorkUtils;
import com.quaratec.base.utils.TUtils;
import com.quaratec.base.view.TitleView;
import com.quaratec.mifan.R;
import com.quaratec.mifan.activity.BusinessActivity;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.handler.OpenActivityHandler;
import com.quaratec.mifan.manager.request.RequestAlbumManager;
import com.quaratec.mifan.model.AlbumInfoModel;
import com.quaratec.net.bean.BaseResponseBean;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class CourseDetailActivity extends BusinessActivity implements View.OnClickListener {
    /**
     * 入口类型
     * 1 推荐的轮播图
     * 2 推荐图书列表的单项
     * 3 普通图书列表的单项
     */
    public static final  int ENTRY_TYPE_RECOMMON_BANNER = 1;
    public static final  int ENTRY_TYPE_RECOMMON_ITEM = 2;
    public static final  int ENTRY_TYPE_COMMON_LIST_ITEM = 3;

    private  ImageView mIvBg ;
    private TextView mTvTitle;
    private TextView mTvSubTitle;
    private TextView mTvTimeValue;
    private TextView mTvDifficultyValue;
    private TextView mTvComplate;
    private TextView mTvStudyNum;
    private TextView mTvExperienceVipTip;
    private Button mBtnOpenVip;
    private TextView mTvCourseDes;
    private TextView mTvContent;

    private Button mBtnStartStudy;


    private TitleView mTitleView;


    
    private long mAlbumId;
    private int mEntryType;

    AlbumInfoModel albumInfoModel;
    private Disposable mDisposable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_detail);
        // Missing extras fall back to -1, and the album request is still sent with that id.
        mAlbumId = getIntent().getLongExtra("INTENT_EXTRA_1",-1);
        mEntryType = getIntent().getIntExtra("INTENT_EXTRA_2",-1);

        LUtils.i("CourseDetail:albumId:"+mAlbumId+"|entryType:"+mEntryType);


        initView();

        getAlbumInfo();
    }


    @Override
    protected void onDestroy() {
        // A request still under way is dropped, so its reply fills no views of a closed screen.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        super.onDestroy();
    }

    private void initView() {
        mIvBg  = (ImageView) findViewById(R.id.ivBg);
        mTvTitle = (TextView) findViewById(R.id.tvTitle);
        mTvSubTitle = (TextView) findViewById(R.id.tvSubTitle);
        mTvTimeValue = (TextView) findViewById(R.id.tvTimeValue);
        mTvDifficultyValue = (TextView) findViewById(R.id.tvDifficultyValue);
        mTvComplate = (TextView) findViewById(R.id.tvComplate);
        mTvStudyNum = (TextView) findViewById(R.id.tvStudyNum);
        mTvExperienceVipTip = (TextView) findViewById(R.id.tvExperienceVipTip);
        mBtnOpenVip =  (Button) findViewById(R.id.btnOpenVip);
        // The activity itself handles clicks for both buttons and the title view, dispatching on
        // view id in onClick.
        mBtnOpenVip.setOnClickListener(this);

        mTvCourseDes = (TextView) findViewById(R.id.tvCourseDes);
        mTvContent = (TextView) findViewById(R.id.tvContent);

        mTitleView =  (TitleView) findViewById(R.id.titleView);
        mTitleView.setOnTitleViewClickListener(this);


        mBtnStartStudy =  (Button) findViewById(R.id.btnStartStudy);
        mBtnStartStudy.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.btnStartStudy:



                // A null model means the album reply has not arrived or carried no data, so the
                // tap is ignored.
                if(albumInfoModel != null){
                    if(CacheCenter.getInstance().isLogin()){
                        Intent intent  = new Intent(this, Step1VideoPlayerActivity.class);
                        intent.putExtra("INTENT_EXTRA_1",mAlbumId);
                        intent.putExtra("INTENT_EXTRA_2",albumInfoModel);
                        startActivity(intent);
                    }else{
                        OpenActivityHandler.OpenLoginPasswordActivity(this,true);
                    }
                }
                break;
            case R.id.btnOpenVip:
                OpenActivityHandler.OpenBuyVipActivity(this);
                break;
        }
    }

    
    /**
     * Fills the detail views from the model and stores it for the start button; a null model
     * leaves the screen unchanged.
     */
    private  void  insertData(AlbumInfoModel model){

        if(model != null){

            albumInfoModel  = model;
            mTvTitle.setText(model.getTitle());
            mTvSubTitle.setText(model.getSubTitle());
            // Duration is in seconds and is shown as whole minutes only: 125 gives min 2, shown as
            // "2 分钟", and the remaining 5 seconds are dropped.
            int duration =  model.getDuration();
            int min = duration/60;
            int second = duration%60;
            String timeValue = min+" 分钟";
            mTvTimeValue.setText(timeValue);
            mTvDifficultyValue.setText("M"+model.getDifLevel()+"难度");
            mTvComplate.setText(model.getLeaningCount()+"已完成");
            mTvStudyNum.setText(model.getReadCount()+"人进行学习");
            String intro = model.getIntro();
            // Html.fromHtml is given an empty string instead of null, so a missing intro shows as
            // blank text.
            if(intro == null){
                intro = "";
            }
            mTvContent.setText(Html.fromHtml(intro));


            String imageUrl = model.getImageUrl();
            // DiskCacheStrategy.NONE keeps Glide from writing this image to its disk cache, so it
            // is fetched again whenever it is not in memory.
            Glide.with(mContext).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.NONE).into(mIvBg);



        }


    }




    public void getAlbumInfo(){
        // When offline, only a toast is shown: no request is made, no loading dialog opens, and
        // the views stay at their layout defaults.
        if (!NetWorkUtils.isNetConnect(mActivity)) {
            TUtils.showShort(mActivity, getResources().getString(R.string.network_off));
            return;
        }

        RequestAlbumManager.getInstance().requestGetAlbumInfo(mContext,mAlbumId).subscribe(new Observer<BaseResponseBean<AlbumInfoModel>>() {
            @Override
            public void onSubscribe(Disposable d) {
                // The Disposable is kept so onDestroy can dispose the request, and the loading
                // dialog opens here, before any reply arrives.
                mDisposable = d;
                showLoadingDialog();
            }

            @Override
            public void onNext(BaseResponseBean<AlbumInfoModel> response) {
                // A null response or null data is ignored, leaving the views empty; the dialog is
                // still closed in onComplete.
                if(response != null){
                    AlbumInfoModel model = response.getData();
                    if(model != null){
                        insertData(model);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                LUtils.e(e);
                hideLoadingDialog();
                TUtils.showShort(mContext, e.getMessage());
            }

            @Override
            public void onComplete() {
                hideLoadingDialog();

            }
        });






    }




}
