/*
 * Decides whether an advertisement may be shown, and downloads its image ahead of time. All three
 * methods read the app config JSON stored under one key in the MapDBHelper table and parse it with
 * Gson into AppConfigModel. checkCanShowAd combines the ad's start and end times, a minimum gap
 * since the last recorded show time, and whether the image file exists in the local cache
 * directory. cacheAdImage writes that same file name, so while storage is available an ad passes
 * the check only after its image has been cached.
 */
package com.quaratec.mifan.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.quaratec.base.utils.DateUtils;
import com.quaratec.base.utils.ImageUtil;
import com.quaratec.base.utils.StorageUtils;
import com.quaratec.base.utils.StringUtils;
import com.quaratec.mifan.data.Keys;
import com.quaratec.mifan.db.handler.MapDBHelper;
import com.quaratec.mifan.db.model.MapBean;
import com.quaratec.mifan.model.AppConfigModel;

import io.reactivex.annotations.NonNull;

import java.io.File;

public class AdManager {

    /**
     * 获取是否可以显示广告
     */
    public static boolean checkCanShowAd(Context context) {
        //广告开始显示时间 M2
        boolean isCanShow = false;
        // isCanShow becomes true only inside the time window, so a missing entry, empty JSON or a
        // null Gson result all return false.
        MapDBHelper mapDBHelper = MapDBHelper.getInstance();
        MapBean mapBean = mapDBHelper.getItemByKey(Keys.MAP_KEY_APP_CONFIG_M2);
        if (mapBean != null) {
            String configJson = mapBean.value;
            if (StringUtils.isNotEmpty(configJson)) {
                Gson gson = new Gson();
                AppConfigModel model = gson.fromJson(configJson, AppConfigModel.class);
                if (model != null) {

                    long currTime = DateUtils.getCurrentTime();
                    String startTime = model.getAdStartTime();
                    String endTime = model.getAdEndTime();
                    String interval = model.getAdInterva();
                    String adUrl = model.getAdImageUrl();
                    // Both bounds use the pattern yyyy-MM-dd HH:mm:ss and are compared inclusively
                    // with currTime below.
                    long startTimeL = DateUtils.stringToLong("yyyy-MM-dd HH:mm:ss", startTime);
                    long endTimeL = DateUtils.stringToLong("yyyy-MM-dd HH:mm:ss", endTime);


                    String lastShowTime = "";
                    MapBean lastShowTimeBean = mapDBHelper.getItemByKey(Keys.MAP_KEY_AD_LAST_SHOWTIME_M3);
                    if (lastShowTimeBean != null) {
                        lastShowTime = lastShowTimeBean.value;
                    }
                    // -1 marks a missing last show time or interval; a non-numeric stored value
                    // makes Long.parseLong throw, and nothing here catches it.
                    long lastShowTimeL = -1;
                    if (StringUtils.isNotEmpty(lastShowTime)) {
                        lastShowTimeL = Long.parseLong(lastShowTime);
                    }
                    long intervalL = -1;
                    if (StringUtils.isNotEmpty(interval)) {
                        intervalL = Long.parseLong(interval);
                    }


                    if (currTime >= startTimeL && currTime <= endTimeL) {
                        isCanShow = true;
                        // The interval is scaled by 1000 to match the time values. Example: last
                        // show 5000, interval "10", now 12000 gives 7000 <= 10000, so the ad is
                        // hidden; at 16000 the gap is 11000 and it shows. With interval -1 the
                        // limit is -1000 and never blocks.
                        if (currTime > lastShowTimeL && (currTime - lastShowTimeL) <= (1000 * intervalL)) {
                            isCanShow = false;
                        }

                        //图片没有加载成功,不展示广告
                        if (isCanShow && StorageUtils.externalMemoryAvailable()) {
                            // The name keeps its leading slash, e.g. "img/ad.png" gives "/ad.png";
                            // the URL must contain a slash, because lastIndexOf returns -1
                            // otherwise and substring throws.
                            String fileName = adUrl.substring(adUrl.lastIndexOf("/"));
                            File file = new File(ImageUtil.getLocalCacheImagePath(context), fileName);
                            if (!file.exists()) {
                                isCanShow = false;
                            }
                        }
                    }
                }
            }
        }

        return isCanShow;
    }

    /**
     * 获取广告信息
     */
    public static AppConfigModel getAdInfo() {
        // Returns the parsed config, or null when the entry is missing, its JSON is empty or Gson
        // yields null; no time window is applied here.
        MapDBHelper mapDBHelper = MapDBHelper.getInstance();
        MapBean mapBean = mapDBHelper.getItemByKey(Keys.MAP_KEY_APP_CONFIG_M2);
        if (mapBean != null) {
            String configJson = mapBean.value;
            if (StringUtils.isNotEmpty(configJson)) {
                Gson gson = new Gson();
                AppConfigModel model = gson.fromJson(configJson, AppConfigModel.class);
                if (model != null) {

                    return model;
                }
            }
        }

        return null;
    }


    /**
     * 缓存广告图片
     *
     * @param context
     * @param imgUrl
     */
    public static void cacheAdImage(Context context, String imgUrl) {

        // Nothing is cached without external storage, and an image already on disk is not
        // downloaded again.
        if (StorageUtils.externalMemoryAvailable()) {
            String fileName = imgUrl.substring(imgUrl.lastIndexOf("/"));
            File file = new File(ImageUtil.getLocalCacheImagePath(context), fileName);
            if (!file.exists()) {
                // Glide loads the bitmap asynchronously and the file is written only in
                // onResourceReady, so a failed load leaves no file and checkCanShowAd keeps
                // rejecting this ad.
                Glide.with(context)
                        .asBitmap()
                        .load(imgUrl)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                String cachePath = ImageUtil.getLocalCacheImagePath(context);
                                ImageUtil.saveImage(bitmap, cachePath + fileName);
                            }
                        });
            }
        }
    }


}
