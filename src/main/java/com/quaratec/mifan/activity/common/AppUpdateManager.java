/*
 * Decides whether to show the agreement page or an upgrade prompt. versionCheck needs a cached app
 * config, and while the "M8" entry is not "true" it opens AppProtocalActivity and stops. Otherwise
 * it compares the installed version with the server's current, minimum and maximum versions, each
 * turned into an integer by string2Version. Both pages are started for result with request code
 * 1001.
 */
package com.quaratec.mifan.activity.common;

import android.app.Activity;
import android.content.Intent;

import com.meituan.android.walle.WalleChannelReader;
import com.quaratec.base.utils.AppUtils;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.db.handler.MapDBHelper;
import com.quaratec.mifan.db.model.MapBean;
import com.quaratec.mifan.model.AppConfigModel;

/**
 * app 升级管理
 */
public class AppUpdateManager {
    private static AppUpdateManager sInstance;

    public static AppUpdateManager getInstance() {
        if (sInstance == null) {
            sInstance = new AppUpdateManager();
        }

        return sInstance;
    }


    //检测版本升级
    public void versionCheck(Activity context) {
        // No cached config means no version data, so no page is opened at all, not even the
        // agreement.
        if (CacheCenter.getInstance().getAppConfigModel() == null) {
            return;
        }

        MapDBHelper mapDBHelper = MapDBHelper.getInstance();
        MapBean mapBean = mapDBHelper.getItemByKey("M8");
        if (mapBean == null || mapBean.getValue() == null || !mapBean.getValue().equals("true")) {
            showProtocalPopUp(context);
            return;
        }

        String versionStr = AppUtils.getVersionName(context);//当前版本
        AppConfigModel configModel = CacheCenter.getInstance().getAppConfigModel();

        if (configModel == null) {
            return;
        }
        String maxVersionStr = configModel.getVersionAdMaxVersion();
        String minVersionStr = configModel.getVersionAdMinVersion();
        String serverCurVersion = configModel.getVersionAdCurVersion();
        String downRootUrl = configModel.getVersionAdDownlink();

        if (versionStr == null) {
            return;
        }
        int cur = string2Version(versionStr);
        int serverCur = string2Version(serverCurVersion);
        int max = string2Version(maxVersionStr);
        int min = string2Version(minVersionStr);

        String chanel = WalleChannelReader.getChannel(context.getApplicationContext());
        String downUrl = downRootUrl + "-" + chanel + "-release.apk";
        System.out.println("downUrl:  " + downUrl);

        // Only a version older than the server's current one gets a prompt. Strictly between min
        // and max gives an optional prompt (2); at or beyond either bound the update is forced
        // (1). For example, cur 10210 with min 10000 and max 10500 gives 2, while cur 10000 equals
        // min and gives 1.
        if (cur < serverCur) {
            if (cur > min && cur < max) {
                showUpdatePopup(context, 2);
            } else {
                showUpdatePopup(context, 1);
            }
        }
    }

    public void showProtocalPopUp(Activity context) {
        Intent intent = new Intent(context, AppProtocalActivity.class);
        context.startActivityForResult(intent, 1001);
    }

    //type 1 强制更新  2 非强制更新
    public void showUpdatePopup(Activity context , int type) {
        //本地判断是否可以显示升级提示
        if(CacheCenter.getInstance().isCanShowUpdate()) {
            // Both types pass the cache's show-update check first, so a forced prompt can be held
            // back by it as well.
            Intent intent = new Intent(context, AppUpdateActivity.class);
            intent.putExtra("INTENT_EXTRA_1",type);
            context.startActivityForResult(intent, 1001);
        }
    }

    /**
     * Packs "a.b.c" into one integer by padding each part below 10 to two digits and joining them.
     * For example, "1.2.10" becomes "01"+"02"+"10" = 10210. A string without exactly three
     * dot-separated parts gives 0.
     */
    private int string2Version(String versionStr) {
        int vInt = 0;
        String[] vAry = versionStr.split("\\.");
        if (vAry.length == 3) {
            int sep1 = Integer.parseInt(vAry[0]);
            int sep2 = Integer.parseInt(vAry[1]);
            int sep3 = Integer.parseInt(vAry[2]);
            String sepStr1 = sep1 + "";
            String sepStr2 = sep2 + "";
            String sepStr3 = sep3 + "";

            if (sep1 < 10) {
                sepStr1 = "0" + sep1;
            }
            if (sep2 < 10) {
                sepStr2 = "0" + sep2;
            }
            if (sep3 < 10) {
                sepStr3 = "0" + sep3;
            }

            String vStr = sepStr1 + sepStr2 + sepStr3;
            vInt = Integer.parseInt(vStr);
        }

        return vInt;
    }
}
