/*
 * A set of static openers, each of which builds an explicit Intent for one screen and attaches
 * that screen's extras under fixed string keys. It then starts the screen from the given activity
 * and calls ActivityUtils.openActivityStyle on that activity. The keys form the contract with the
 * receiving screens: a generic key such as "INTENT_EXTRA_1" holds a boolean for login screens, a
 * long id for course screens and a String for the list screens, so each receiver must read it with
 * the matching getter. openActivityByName instead resolves a class name at run time and starts it
 * only if a matching activity is found.
 */
package com.quaratec.mifan.handler;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.quaratec.base.utils.ActivityUtils;
import com.quaratec.mifan.activity.AdActivity;
import com.quaratec.mifan.activity.MainActivity;
import com.quaratec.mifan.activity.UserCallActivity;
import com.quaratec.mifan.activity.UserDownActivity;
import com.quaratec.mifan.activity.common.MessageActivity;
import com.quaratec.mifan.activity.course.AlbumActivity;
import com.quaratec.mifan.activity.course.CourseDetailActivity;
import com.quaratec.mifan.activity.course.CourseExamActivity;
import com.quaratec.mifan.activity.course.CourseExitActivity;
import com.quaratec.mifan.activity.course.CourseListActivity;
import com.quaratec.mifan.activity.fantuan.ArticleInfoActivity;
import com.quaratec.mifan.activity.fantuan.ArticleSendActivity;
import com.quaratec.mifan.activity.fantuan.FantuanAddActivity;
import com.quaratec.mifan.activity.fantuan.FantuanApplyActivity;
import com.quaratec.mifan.activity.fantuan.FantuanInfoActivity;
import com.quaratec.mifan.activity.fantuan.FantuanManagerActivity;
import com.quaratec.mifan.activity.fantuan.FantuanMemberActivity;
import com.quaratec.mifan.activity.fantuan.InviteFantuanActivity;
import com.quaratec.mifan.activity.found.FantuanApplyInfoActivity;
import com.quaratec.mifan.activity.found.RankActivity;
import com.quaratec.mifan.activity.login.LoginCodeActivity;
import com.quaratec.mifan.activity.login.LoginGuideActivity;
import com.quaratec.mifan.activity.login.LoginPasswordActivity;
import com.quaratec.mifan.activity.login.RegisterActivity;
import com.quaratec.mifan.activity.login.SetPasswordActivity;
import com.quaratec.mifan.activity.login.VerificationCodeActivity;
import com.quaratec.mifan.activity.me.BuyVipActivity;
import com.quaratec.mifan.activity.me.CommonWebViewActivity;
import com.quaratec.mifan.activity.me.InviteFriendActivity;
import com.quaratec.mifan.model.ArticleModel;
import com.quaratec.mifan.model.FantuanModel;

import java.lang.ref.WeakReference;

/**
 * 打开界面跳转管理器
 */
public class OpenActivityHandler extends ActivityUtils {

    /**
     * 按类名打开页面（存在时才打开）
     */
    public static void openActivityByName(Context context, String activityName) {
        Intent intent = new Intent();
        // NEW_TASK lets this start from a Context that is not an Activity, which otherwise cannot
        // start activities outside a task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The component is this app's package with the class "com.quaratec.mifan.activity." +
        // activityName, so activityName is the class name within that package (or a subpackage).
        intent.setComponent(new ComponentName(context.getPackageName(), "com.quaratec.mifan.activity." + activityName));
        // If no activity matches, nothing is started and no error is raised, so the caller gets no
        // signal. Example: "me.BuyVipActivity" resolves to the class BuyVipActivity in the me
        // subpackage and is started.
        if (!context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
            context.startActivity(intent);
        }
    }

    /**
     * 打开登录引导界面
     */
    public static void OpenLoginGuideActivity(Activity activity) {
        // The parameter keeps a strong reference for the whole call, so every get() here returns
        // the same activity. A null activity makes the first get().startActivity throw
        // NullPointerException.
        WeakReference<Activity> wkActivity = new WeakReference<>(activity);
        wkActivity.get().startActivity(new Intent(wkActivity.get(), LoginGuideActivity.class));
        // Every Open method in this class ends with this call on the calling activity, after the
        // start request has been made.
        ActivityUtils.openActivityStyle(wkActivity.get());
    }


    /**
     * 打开广告界面
     */
    public static void OpenAdActivity(Activity activity) {
        WeakReference<Activity> wkActivity = new WeakReference<>(activity);
        wkActivity.get().startActivity(new Intent(wkActivity.get(), AdActivity.class));
        ActivityUtils.openActivityStyle(wkActivity.get());
    }


    /**
     * 打开主界面
     */
    public static void OpenMainActivity(Activity activity) {
        WeakReference<Activity> wkActivity = new WeakReference<>(activity);
        wkActivity.get().startActivity(new Intent(wkActivity.get(), MainActivity.class));
        ActivityUtils.openActivityStyle(wkActivity.get());
    }

    /**
     * 打开免密登录界面（不带注册按钮）
     */
    public static void OpenLoginCodeActivity(Activity activity) {
        WeakReference<Activity> wkActivity = new WeakReference<>(activity);
        Intent intent = new Intent(wkActivity.get(), LoginCodeActivity.class);
        // This has the same effect as calling the two-argument overload with false.
        intent.putExtra("INTENT_EXTRA_1", false);
        wkActivity.get().startActivity(intent);
        ActivityUtils.openActivityStyle(wkActivity.get());
    }


    /**
     * 打开免密登录界面（可配置带注册按钮）
     */
    public static void OpenLoginCodeActivity(Activity activity, boolean isShowRegister) {
        WeakReference<Activity> wkActivity = new WeakReference<>(activity);
        Intent intent = new Intent(wkActivity.get(), LoginCodeActivity.class);
        // The receiving screen reads this flag as a boolean under "INTENT_EXTRA_1".
        intent.putExtra("INTENT_EXTRA_1", isShowRegister);
        wkActivity.get().startActivity(intent);
        ActivityUtils.openActivityStyle(wkActivity.get());
    }


    /**
     * 打开注册界面（不带登录按钮）
     */
    public static void OpenRegisterActivity(Activity activity) {
        WeakReference<Activity> wkActivity = new WeakReference<>(activity);
        Intent intent = new Intent(wkActivity.get(), RegisterActivity.class);
        // This has the same effect as the two-argument register opener with false; the login
        // opener above uses the same key.
        intent.putExtra("INTENT_EXTRA_1", false);
        wkActivity.get().startActivity(intent);
        ActivityUtils.openActivityStyle(wkActivity.get());
    }

    /**
     * 打开注册界面（可配置带登录按钮）
     */
    public static void OpenRegisterActivity(Activity activity, boolean isShowLoginBtn) {
        WeakReference<Activity> wkActivity = new WeakReference<>(activity);
        Intent intent = new Intent(wkActivity.get(), RegisterActivity.class);
        intent.putExtra("INTENT_EXTRA_1", isShowLoginBtn);
        wkActivity.get().startActivity(intent);
        ActivityUtils.openActivityStyle(wkActivity.get());
    }

    /**
     * 打开验证码界面
     */
    public static void OpenVerificationCodeActivity(Activity activity, int entryType, String phone, String areaCode) {
        WeakReference<Activity> wkActivity = new WeakReference<>(activity);
        Intent codeActivity = new Intent(wkActivity.get(), VerificationCodeActivity.class);
        // Here "INTENT_EXTRA_1" carries an int, unlike the boolean the login and register screens
        // receive under that key.
        codeActivity.putExtra("INTENT_EXTRA_1", entryType); // 入口类型
        codeActivity.putExtra("INTENT_EXTRA_PHONE", phone); // 手机号
        codeActivity.putExtra("INTENT_EXTRA_AREA", areaCode); // 区号
        wkActivity.get().startActivity(codeActivity);
        ActivityUtils.openActivityStyle(wkActivity.get());
    }

    /**
     * 打开密码登录界面（不带注册按钮）
     */
    public static void OpenLoginPasswordActivity(Activity activity) {
        WeakReference<Activity> wkActivity = new WeakReference<>(activity);
        Intent codeActivity = new Intent(wkActivity.get(), LoginPasswordActivity.class);
        // This has the same effect as the two-argument overload with false.
        codeActivity.putExtra("INTENT_EXTRA_1", false);
        wkActivity.get().startActivity(codeActivity);
        ActivityUtils.openActivityStyle(wkActivity.get());
    }


    /**
     * 打开密码登录界面（可配置带注册按钮）
     */
    public static void OpenLoginPasswordActivity(Activity activity, boolean isShowRegister) {
        WeakReference<Activity> wkActivity = new WeakReference<>(activity);
        Intent codeActivity = new Intent(wkActivity.get(), LoginPasswordActivity.class);
        codeActivity.putExtra("INTENT_EXTRA_1", isShowRegister);
        wkActivity.get().startActivity(codeActivity);
        ActivityUtils.openActivityStyle(wkActivity.get());
    }


    /**
     * 打开设置密码界面
     */
    public static void OpenSetPasswordActivity(Activity activity, int entryType, String phone, String code, String areaCode) {
        WeakReference<Activity> wkActivity = new WeakReference<>(activity);
        Intent codeActivity = new Intent(wkActivity.get(), SetPasswordActivity.class);
        // entryType, phone and area use the same keys as the verification code opener, and the code
        // goes under "INTENT_EXTRA_CODE".
        codeActivity.putExtra("INTENT_EXTRA_1", entryType); // 入口类型
        codeActivity.putExtra("INTENT_EXTRA_PHONE", phone); // 手机号
        codeActivity.putExtra("INTENT_EXTRA_CODE", code); // 验证码
        codeActivity.putExtra("INTENT_EXTRA_AREA", areaCode); // 区号
        wkActivity.get().startActivity(codeActivity);
        ActivityUtils.openActivityStyle(wkActivity.get());
    }

    /**
     * 打开 UserCallActivity
     */
    public static void OpenUserCallActivity(Activity activity) {
        WeakReference<Activity> wkActivity = new WeakReference<>(activity);
        Intent userCallActivity = new Intent(wkActivity.get(), UserCallActivity.class);
        // No extras are attached, so the screen starts with an empty Intent apart from its class.
        wkActivity.get().startActivity(userCallActivity);
        ActivityUtils.openActivityStyle(wkActivity.get());
    }

    /**
     * 打开 UserDownActivity
     */
    public static void OpenUserDownActivity(Activity activity, String resultStr) {
        WeakReference<Activity> wkActivity = new WeakReference<>(activity);
        Intent it = new Intent(wkActivity.get(), UserDownActivity.class);
        // The result string travels under "RESULT_STEP"; a null value is passed through as it is.
        it.putExtra("RESULT_STEP", resultStr);
        wkActivity.get().startActivity(it);
        ActivityUtils.openActivityStyle(wkActivity.get());
    }

    /**
     * 课程详情界面（可附带额外参数）
     */
    public static void OpenCourseDetailActivity(Activity activity, long albumId, Bundle savedInstanceState) {
        WeakReference<Activity> wkActivity = new WeakReference<>(activity);
        Intent detailActivity = new Intent(wkActivity.get(), CourseDetailActivity.class);
        // The album id is put as a long, so the receiver must read it with a long getter.
        detailActivity.putExtra("INTENT_EXTRA_1", albumId);
        if (savedInstanceState != null) {
            // putExtras runs after putExtra, so a bundle entry named "INTENT_EXTRA_1" would
            // replace the albumId already set. A null bundle leaves only the id.
            detailActivity.putExtras(savedInstanceState);
        }
        wkActivity.get().startActivity(detailActivity);
        ActivityUtils.openActivityStyle(wkActivity.get());
    }

    /**
     * 课程详情界面（指定入口类型）
     */
    public static void OpenCourseDetailActivity(Activity activity, long albumId, int entryType) {
        WeakReference<Activity> wkActivity = new WeakReference<>(activity);
        Intent detailActivity = new Intent(wkActivity.get(), CourseDetailActivity.class);
        detailActivity.putExtra("INTENT_EXTRA_1", albumId);
        // Unlike the bundle overload, this one adds the entry type as an int under
        // "INTENT_EXTRA_2" and copies no other extras.
        detailActivity.putExtra("INTENT_EXTRA_2", entryType);
        wkActivity.get().startActivity(detailActivity);
        ActivityUtils.openActivityStyle(wkActivity.get());
    }

    /**
     * 专辑界面
     */
    public static void OpenAlbumActivity(Activity activity, long albumId, int entryType) {
        WeakReference<Activity> wkActivity = new WeakReference<>(activity);
        Intent detailActivity = new Intent(wkActivity.get(), AlbumActivity.class);
        // The album screen receives the same keys and types as the course detail opener that takes
        // an entry type.
        detailActivity.putExtra("INTENT_EXTRA_1", albumId);
        detailActivity.putExtra("INTENT_EXTRA_2", entryType);
        wkActivity.get().startActivity(detailActivity);
        ActivityUtils.openActivityStyle(wkActivity.get());
    }

    /**
     * 饭团添加界面
     */
    public static void OpenFantuanAddActivity(Activity activity) {
        WeakReference<Activity> wkActivity = new WeakReference<>(activity);
        // Both this and the edit opener start the same screen; only the edit opener attaches a
        // model under "FantuanModel".
        Intent fantuanAddActivity = new Intent(wkActivity.get(), FantuanAddActivity.class);
        wkActivity.get().startActivity(fantuanAddActivity);
        ActivityUtils.openActivityStyle(wkActivity.get());
    }

    /**
     * 饭团添加/编辑界面
     */
    public static void OpenFantuanEditActivity(Activity activity, FantuanModel fantuanModel) {
        WeakReference<Activity> wkActivity = new WeakReference<>(activity);
        Intent fantuanEditActivity = new Intent(wkActivity.get(), FantuanAddActivity.class);
        // This putExtra compiles only because FantuanModel is Parcelable or Serializable, and the
        // receiver reads it back the same way.
        fantuanEditActivity.putExtra("FantuanModel", fantuanModel);
        wkActivity.get().startActivity(fantuanEditActivity);
        ActivityUtils.openActivityStyle(wkActivity.get());
    }

    /**
     * 饭团详情界面
     */
    public static void OpenFantuanInfoActivity(Activity activity, FantuanModel fantuanModel) {
        WeakReference<Activity> wkActivity = new WeakReference<>(activity);
        Intent fantuanInfoActivity = new Intent(wkActivity.get(), FantuanInfoActivity.class);
        // The "FantuanModel" key is shared by the info, edit, article send, manager, member and
        // invite openers.
        fantuanInfoActivity.putExtra("FantuanModel", fantuanModel);
        wkActivity.get().startActivity(fantuanInfoActivity);
        ActivityUtils.openActivityStyle(wkActivity.get());
    }

    /**
     * 文章发送界面
     */
    public static void OpenArticleSendActivity(Activity activity, FantuanModel fantuanModel) {
        WeakReference<Activity> wkActivity = new WeakReference<>(activity);
        Intent intent = new Intent(wkActivity.get(), ArticleSendActivity.class);
        // The article send screen receives the group it posts into under the shared "FantuanModel"
        // key.
        intent.putExtra("FantuanModel", fantuanModel);
        wkActivity.get().startActivity(intent);
        ActivityUtils.openActivityStyle(wkActivity.get());
    }

    /**
     * 文章详情界面
     */
    public static void OpenArticleInfoActivity(Activity activity, ArticleModel articleModel) {
        WeakReference<Activity> wkActivity = new WeakReference<>(activity);
        Intent intent = new Intent(wkActivity.get(), ArticleInfoActivity.class);
        // ArticleModel goes under its own key "ArticleModel", which the article detail screen must
        // use to read it.
        intent.putExtra("ArticleModel", articleModel);
        wkActivity.get().startActivity(intent);
        ActivityUtils.openActivityStyle(wkActivity.get());
    }

    /**
     * 饭团管理界面
     */
    public static void OpenFantuanManagerActivity(Activity activity, FantuanModel fantuanModel) {
        WeakReference<Activity> wkActivity = new WeakReference<>(activity);
        Intent intent = new Intent(wkActivity.get(), FantuanManagerActivity.class);
        // The manager screen gets the whole model rather than an id, so it sees the values held at
        // the moment of the call.
        intent.putExtra("FantuanModel", fantuanModel);
        wkActivity.get().startActivity(intent);
        ActivityUtils.openActivityStyle(wkActivity.get());
    }

    /**
     * 饭团成员界面
     */
    public static void OpenFantuanMemberActivity(Activity activity, FantuanModel fantuanModel) {
        WeakReference<Activity> wkActivity = new WeakReference<>(activity);
        Intent intent = new Intent(wkActivity.get(), FantuanMemberActivity.class);
        // Same key and type as the manager opener; the member screen reads the model from
        // "FantuanModel".
        intent.putExtra("FantuanModel", fantuanModel);
        wkActivity.get().startActivity(intent);
        ActivityUtils.openActivityStyle(wkActivity.get());
    }

    /**
     * 邀请加入饭团界面
     */
    public static void OpenInviteFantuanActivity(Activity activity, FantuanModel fantuanModel) {
        WeakReference<Activity> wkActivity = new WeakReference<>(activity);
        Intent intent = new Intent(wkActivity.get(), InviteFantuanActivity.class);
        // The invite screen receives the group under the same shared key.
        intent.putExtra("FantuanModel", fantuanModel);
        wkActivity.get().startActivity(intent);
        ActivityUtils.openActivityStyle(wkActivity.get());
    }

    /**
     * 饭团申请详情
     */
    public static void OpenFantuanApplyInfoActivity(Activity activity, String fkFantuanTid) {
        WeakReference<Activity> wkActivity = new WeakReference<>(activity);
        Intent intent = new Intent(wkActivity.get(), FantuanApplyInfoActivity.class);
        // Here the group is passed as a String id under "fkFantuanTid" instead of a model.
        intent.putExtra("fkFantuanTid", fkFantuanTid);
        wkActivity.get().startActivity(intent);
        ActivityUtils.openActivityStyle(wkActivity.get());
    }


    /**
     * 排行界面
     */
    public static void OpenRankActivity(Activity activity) {
        WeakReference<Activity> wkActivity = new WeakReference<>(activity);
        // The rank screen is opened without extras.
        Intent intent = new Intent(wkActivity.get(), RankActivity.class);
        wkActivity.get().startActivity(intent);
        ActivityUtils.openActivityStyle(wkActivity.get());
    }

    /**
     * 消息页面
     */
    public static void OpenMessageActivity(Activity activity) {
        WeakReference<Activity> wkActivity = new WeakReference<>(activity);
        // The message screen is opened without extras.
        Intent intent = new Intent(wkActivity.get(), MessageActivity.class);
        wkActivity.get().startActivity(intent);
        ActivityUtils.openActivityStyle(wkActivity.get());
    }

    /**
     * 购买VIP界面
     */
    public static void OpenBuyVipActivity(Activity activity) {
        WeakReference<Activity> wkActivity = new WeakReference<>(activity);
        // The VIP purchase screen is opened without extras.
        Intent intent = new Intent(wkActivity.get(), BuyVipActivity.class);
        wkActivity.get().startActivity(intent);
        ActivityUtils.openActivityStyle(wkActivity.get());
    }

    /**
     * 浏览器页面
     */
    public static void OpenCommonWebActivity(Activity activity, String titleName, String urlString) {
        WeakReference<Activity> wkActivity = new WeakReference<>(activity);
        Intent intent = new Intent(wkActivity.get(), CommonWebViewActivity.class);
        // Title and address travel as two Strings under "titleName" and "urlString"; nulls are
        // passed through unchanged.
        intent.putExtra("titleName", titleName);
        intent.putExtra("urlString", urlString);
        wkActivity.get().startActivity(intent);
        ActivityUtils.openActivityStyle(wkActivity.get());
    }

    /**
     * 饭团申请界面
     */
    public static void OpenFantuanApplyActivity(Activity activity) {
        WeakReference<Activity> wkActivity = new WeakReference<>(activity);
        // The apply screen is opened without extras, unlike the apply info screen, which takes a
        // group id.
        Intent intent = new Intent(wkActivity.get(), FantuanApplyActivity.class);
        wkActivity.get().startActivity(intent);
        ActivityUtils.openActivityStyle(wkActivity.get());
    }

    /**
     * 课程练习界面
     */
    public static void OpenCourseExamActivity(Activity activity, long fkAlbumTid, String fkAlbumTitle) {
        WeakReference<Activity> wkActivity = new WeakReference<>(activity);
        Intent intent = new Intent(wkActivity.get(), CourseExamActivity.class);
        // fkAlbumTid is a long under "INTENT_EXTRA_1"; the title is a String under
        // "INTENT_EXTRA_2"; "INTENT_EXTRA_3" 2 opens it as the exam, which loads the questions.
        intent.putExtra("INTENT_EXTRA_1", fkAlbumTid);
        intent.putExtra("INTENT_EXTRA_2", fkAlbumTitle);
        // The int literal is autoboxed to an int extra, so it is read with an int getter.
        intent.putExtra("INTENT_EXTRA_3", 2);
        wkActivity.get().startActivity(intent);
        ActivityUtils.openActivityStyle(wkActivity.get());
    }

    /**
     * 课程结束界面
     */
    public static void OpenCourseExitActivity(Activity activity, String authInfo, String authName) {
        WeakReference<Activity> wkActivity = new WeakReference<>(activity);
        Intent intent = new Intent(wkActivity.get(), CourseExitActivity.class);
        // Both values are Strings under the generic keys, unlike the long id the course detail
        // screen receives under "INTENT_EXTRA_1".
        intent.putExtra("INTENT_EXTRA_1", authInfo);
        intent.putExtra("INTENT_EXTRA_2", authName);
        // Started for a result with REQUEST_CODE_COURSE_EXIT, so the caller's onActivityResult must
        // check for it to see this screen's result.
        wkActivity.get().startActivityForResult(intent, CourseExitActivity.REQUEST_CODE_COURSE_EXIT);
        ActivityUtils.openActivityStyle(wkActivity.get());
    }

    /**
     * 邀请好友界面
     */
    public static void OpenInviteFriendActivity(Activity activity) {
        WeakReference<Activity> wkActivity = new WeakReference<>(activity);
        Intent intent = new Intent(wkActivity.get(), InviteFriendActivity.class);
        // The invite friend screen is opened without extras.
        wkActivity.get().startActivity(intent);
        ActivityUtils.openActivityStyle(wkActivity.get());
    }

    /**
     * 课程列表界面
     */
    public static void OpenCourseListActivity(Activity activity, String fkDictTid) {
        WeakReference<Activity> wkActivity = new WeakReference<>(activity);
        Intent intent = new Intent(wkActivity.get(), CourseListActivity.class);
        // The list screen receives its id as a String under "INTENT_EXTRA_1", where the course
        // detail screens receive a long. Reading it with the wrong getter returns that getter's
        // default value.
        intent.putExtra("INTENT_EXTRA_1", fkDictTid);
        wkActivity.get().startActivity(intent);
        ActivityUtils.openActivityStyle(wkActivity.get());
    }
}
