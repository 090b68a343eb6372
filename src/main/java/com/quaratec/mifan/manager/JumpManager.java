/*
 * Routes the app from the launch screen, or from a JSON jump payload, to the next activity. The
 * launch flow runs in a fixed order: checkOpenAdJump asks AdManager whether an ad may be shown and
 * opens the ad activity if so; otherwise checkLoginGuideJump opens either the login guide or the
 * main activity, depending on a flag stored under one key in the MapDBHelper table. Each branch of
 * that flow finishes the calling activity after starting the next one. jumpByData parses a payload
 * into JumpModel and starts an activity only for op "jump" with view "album".
 */
package com.quaratec.mifan.manager;

import android.app.Activity;
import android.os.Bundle;

import com.google.gson.Gson;
import com.quaratec.base.utils.LUtils;
import com.quaratec.base.utils.StringUtils;
import com.quaratec.mifan.data.Keys;
import com.quaratec.mifan.db.handler.MapDBHelper;
import com.quaratec.mifan.db.model.MapBean;
import com.quaratec.mifan.handler.OpenActivityHandler;
import com.quaratec.mifan.model.JumpModel;

public class JumpManager {

    /**
     * Values expected in a payload's op and view fields; vip and web are matched in the switch but
     * start nothing.
     */
    public static final String OP_JUMP = "jump";
    public static final String VIEW_ALBUM = "album";
    public static final String VIEW_VIP = "vip";
    public static final String VIEW_WEB = "web";


    /**
     * 通用-跳转功能
     *
     * @param activity
     * @param jumpData
     * @param savedInstanceState
     */
    public static void jumpByData(Activity activity, String jumpData, Bundle savedInstanceState) {
        // A null or empty payload is ignored; JSON that fails to parse is logged and ignored.
        if (!StringUtils.isNullOrEmpty(jumpData)) {
            JumpModel jumpModel = null;
            try {
                jumpModel = new Gson().fromJson(jumpData, JumpModel.class);
                if (jumpModel == null) {
                    return;
                }
            } catch (Exception e) {
                LUtils.e(e);
                return;
            }

            String op = jumpModel.getOp();
            String view = jumpModel.getView();
            if (!StringUtils.isNullOrEmpty(op) && !StringUtils.isNullOrEmpty(view)) {
                if (OP_JUMP.equals(op)) {
                    switch (view) {
                        case VIEW_ALBUM:
                            String albumTidStr = jumpModel.getFkAlbumTid();
                            // An empty album id becomes 0; a non-numeric one makes Long.parseLong
                            // throw here, outside the try block.
                            Long albumTid = StringUtils.isEmpty(albumTidStr) ? 0 : Long.parseLong(albumTidStr);
                            OpenActivityHandler.OpenCourseDetailActivity(activity, albumTid, savedInstanceState);
                            break;
                        case VIEW_VIP:
                            break;
                        case VIEW_WEB:
                            break;
                        default:
                            break;
                    }
                }

            }
        }

    }


    //*********************************判断引导页是否点击过******************************//

    //登录引导页是否展示选择 登录跳过 M4
    //0：未选择 1：已选择(不需要再展示)
    public static boolean checkCanShowLoginGuide() {

        // Defaults to showing the guide; it is suppressed only when the stored value equals
        // String.valueOf(Keys.TRUE).
        boolean isCanShow = true;
        MapDBHelper mapDBHelper = MapDBHelper.getInstance();
        //登录引导页是否展示选择 登录跳过 M4
        MapBean mapBean = mapDBHelper.getItemByKey(Keys.MAP_KEY_LOGIN_GUIDE_ISSHOW_M4);
        if (mapBean != null) {
            if (StringUtils.isNotEmpty(mapBean.value)) {
                if (String.valueOf(Keys.TRUE).equals(mapBean.value)) {
                    isCanShow = false;

                }
            }
        }

        return isCanShow;
    }

    //*********************************启动页跳转检测******************************//

    /**
     * 开屏页-广告检测跳转
     *
     * @param activity
     */
    public static void checkOpenAdJump(Activity activity) {

        if (AdManager.checkCanShowAd(activity)) {
            OpenActivityHandler.OpenAdActivity(activity);
            activity.finish();
        } else {
            checkLoginGuideJump(activity);
        }

    }

    /**
     * 开屏页-检查引导页是否需要展示
     *
     * @param activity
     */
    public static void checkLoginGuideJump(Activity activity) {

        if (checkCanShowLoginGuide()) {
            OpenActivityHandler.OpenLoginGuideActivity(activity);
            activity.finish();
        } else {
            OpenActivityHandler.OpenMainActivity(activity);
            activity.finish();
        }
    }

}
