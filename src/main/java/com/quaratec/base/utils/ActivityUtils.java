/*
 * Static helpers for activities: one adds a fragment into a container view through a single
 * transaction, and two apply paired slide-in and slide-out window transitions, one for opening a
 * page and one for closing it.
 */
package com.quaratec.base.utils;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.quaratec.base.R;

import java.lang.ref.WeakReference;

/**
 * Description: activity工具类
 */
public class ActivityUtils {

    public static void addFragmentToActivity(@NonNull FragmentManager fragmentManager,
                                             @NonNull Fragment fragment, int frameId) {
        ObjectUtils.checkNotNull(fragmentManager);
        ObjectUtils.checkNotNull(fragment);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(frameId, fragment);
        // commit schedules the transaction rather than running it at once, so the fragment is
        // attached on a later pass of the main thread.
        transaction.commit();
    }

    /**
     * 打开页面动画
     */
    public static void openActivityStyle(Activity activity) {
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * 关闭页面动画
     */
    public static void closeActivityStyle(Activity activity) {
        WeakReference<Activity> mainActivityWeakReference = new WeakReference<>(activity);
        mainActivityWeakReference.get().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

}
