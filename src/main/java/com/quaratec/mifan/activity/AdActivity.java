/*
 * Shows a full-screen ad image for a configured number of seconds, then hands off to the
 * login/guide jump. onCreate reads the ad config and loads the image either from its URL or from a
 * local cache file. It then starts a one-second countdown on the main thread and sizes the image
 * 100 ms later. The skip button and the countdown both end in the same jump plus a stored
 * timestamp, and they share showTime so that only one of them performs it.
 */
package com.quaratec.mifan.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quaratec.base.utils.AndroidUtil;
import com.quaratec.base.utils.DateUtils;
import com.quaratec.base.utils.ImageUtil;
import com.quaratec.base.utils.StorageUtils;
import com.quaratec.mifan.R;
import com.quaratec.mifan.data.Keys;
import com.quaratec.mifan.db.handler.MapDBHelper;
import com.quaratec.mifan.db.model.MapBean;
import com.quaratec.mifan.manager.AdManager;
import com.quaratec.mifan.manager.JumpManager;
import com.quaratec.mifan.model.AppConfigModel;

import java.io.File;

public class AdActivity extends BusinessActivity {

    private ImageView image;
    private Button btnSkip;
    /**
     * Seconds left, and also the countdown's stop signal, since values below -5 end the loop.
     */
    public int showTime=5;

    private float realWidth;
    private float screenWidth;
    private float realHeight ;
    private float screenHeight;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        image = (ImageView) findViewById(R.id.image);
        btnSkip = (Button) findViewById(R.id.btnSkip);
        btnSkip.setOnClickListener(this);
        AppConfigModel configModel = AdManager.getAdInfo();
        String url = configModel.getAdImageUrl();
        // The interval must be a decimal integer string, otherwise parseInt throws
        // NumberFormatException and onCreate fails.
        showTime = Integer.parseInt(configModel.getAdInterva());
        btnSkip.setText("跳过\n"+showTime+"s");
        if (! StorageUtils.externalMemoryAvailable() ){//有无SD卡
            Glide.with(this).load(url).into(image);
        }else {
            // imageName keeps the leading slash, so it joins the cache directory directly; for
            // example ".../ads/a.png" gives "/a.png". A URL with no slash makes lastIndexOf return
            // -1 and substring throw.
            String imageName = url.substring(url.lastIndexOf("/"));
            String loacalPath = ImageUtil.getLocalCacheImagePath(mContext);
            String filePath= loacalPath + imageName;
            Glide.with(this).load( new File(filePath) ).diskCacheStrategy(DiskCacheStrategy.NONE).into(image);
        }
        countDown();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initImageView();
            }
        },100);
    }

    /**
     * Fits a 750x1334 image into the screen keeping its aspect ratio, trying full width first.
     * Example on 1080x1920: height 1080/750*1334 = 1920.96 exceeds 1920, so height becomes 1920
     * and width 1920/1334*750 = 1079.46, set as 1079.
     */
    private void initImageView(){
        int imageWidth = 750;
        int imageHeight = 1334;
        screenWidth = AndroidUtil.getDeviceWidth(this);
        screenHeight = AndroidUtil.getDeviceHeight(this);
        //计算真实图片的高宽
        // 1 假设宽高 改为与屏幕宽度一样
        realWidth = screenWidth;
        //按比例算出对应的 高度
        realHeight = realWidth /(float)imageWidth *imageHeight;

        //假如 高度超出屏幕
        if( realHeight > screenHeight) {
            // 准确高度为屏幕高度
            realHeight = screenHeight;
            //按比例算出高度所对应的宽度
            realWidth = realHeight /(float) imageHeight * imageWidth;
        }
        // The cast requires the ImageView's parent to be a FrameLayout; the int casts below drop
        // the fractions.
        FrameLayout.LayoutParams ps = (FrameLayout.LayoutParams) image.getLayoutParams();
        ps.width = (int)realWidth;
        ps.height = (int)realHeight;
        image.setLayoutParams(ps);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.btnSkip:
                // Pushing the count to -10 puts the pending tick outside both countdown
                // branches, so the loop stops without jumping a second time.
                showTime = -10;
                JumpManager.checkLoginGuideJump(mActivity);
                recordLastAdShowTime();
                break;
        }
    }

    /**
     * Each tick runs one second after the last and schedules the next one itself. Starting from 5,
     * the label shows 4, 3, 2, 1, 0 and the jump runs at 0, five seconds after onCreate; at 0 no
     * further tick is queued.
     */
    public void countDown() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A screen that is finishing (left by back, or already jumped on) ticks no more.
                if (isFinishing()) {
                    return;
                }
                showTime--;
                btnSkip.setText("跳过\n"+showTime+"s");
                if (showTime <= 0 && showTime>-5) {
                    JumpManager.checkLoginGuideJump(mActivity);
                    recordLastAdShowTime();
                }else if (showTime >= -5) {
                    countDown();
                }
            }
        }, 1000);
    }

    /** 记录上次显示广告的时间*/
    public void recordLastAdShowTime(){
        // Reuses the stored row for this key when present, so only one last-show time is kept.
        MapBean mapBean = MapDBHelper.getInstance().getItemByKey(Keys.MAP_KEY_AD_LAST_SHOWTIME_M3);
        if (mapBean==null){
            mapBean = new MapBean();
        }
        mapBean.key = Keys.MAP_KEY_AD_LAST_SHOWTIME_M3;
        mapBean.value = String.valueOf(DateUtils.getCurrentTime());
        MapDBHelper.getInstance().insertOrUpdate(mapBean);
    }
}
