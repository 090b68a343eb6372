/*
 * Application entry point that records itself as a static singleton in onCreate. It then, in a
 * fixed order, sets the device type, starts a background service, and initialises the database,
 * crash reporting, Stetho debugging, analytics with extra push channels, push registration,
 * sharing platforms and the image loader. It also keeps a list of live activities that callers add
 * and remove. removeNonMainActivities and exit use that list to finish activities.
 */
package com.quaratec.mifan;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.multidex.MultiDexApplication;

import com.facebook.stetho.Stetho;
import com.meituan.android.walle.WalleChannelReader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quaratec.base.utils.LUtils;
import com.quaratec.mifan.activity.MainActivity;
import com.quaratec.mifan.db.handler.DatabaseManager;
import com.quaratec.mifan.service.CommonService;
import com.quaratec.net.data.Constants;
import com.quaratec.net.data.SHConfig;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.socialize.PlatformConfig;

import java.util.LinkedList;
import java.util.List;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

public class MainApplication extends MultiDexApplication {
	/**
	 * Null until onCreate runs; both static getters return this same reference.
	 */
	private static MainApplication instance;
	private List<Activity> activeActivities = new LinkedList<>();

	public static MainApplication getInstance() {

		return instance;
	}

	public static MainApplication getApplication() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before anything else so that code started by the later initialisers can already
		// reach getInstance.
		instance = this;
		SHConfig.getInstance().setCurrDevType(Constants.DEV_TYPE.DEV_ONLINE);
		startCommonService();
		DatabaseManager.getInstance().initialize(this);
		initBugly();
		initStetho();
		initYoumen();
		initPush();
		initUShare();
		initImageLoader();
	}

	private void startCommonService() {
		Intent intent = new Intent(this, CommonService.class);
			// From Android O, a background-started service must be launched with
			// startForegroundService. The platform then requires the service to call
			// startForeground soon after.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				startForegroundService(intent);
			} else {
				startService(intent);
			}
	}
	/**
	 * 自动捕获页面
	 */
	public void initYoumen() {
		// The channel name read from the installed package is used for both the log line and the
		// analytics channel.
		LUtils.i("Test","MainApplication-->channel:" +WalleChannelReader.getChannel(this));
		UMConfigure.init(this, "YOUR_UMENG_APP_KEY",WalleChannelReader.getChannel(this), UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_PUSH_SECRET");
		UMConfigure.setLogEnabled(true);
		MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

		HuaWeiRegister.register(this);// 注册华为通道
		MiPushRegistar.register(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY"); // 注册小米通道
	}

	public void initPush() {
		PushAgent mPushAgent = PushAgent.getInstance(this);
		// 注册推送服务，每次调用register方法都会回调该接口
		mPushAgent.register(new IUmengRegisterCallback() {
			@Override
			public void onSuccess(String deviceToken) {
				//注册成功会返回device token
				LUtils.i("deviceToken:"+deviceToken);
			}
			@Override
			public void onFailure(String errorCode, String errorMessage) {}
		});

	}
	/**
	 * 初始化分享App
	 */
	public void initUShare() {
		PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		//微信 appid appsecret
		PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET", "http://sns.whalecloud.com/sina2/callback");
		//新浪微博 appkey appsecret
		PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
	}


	public void initBugly() {
		/* Bugly SDK初始化
        * 参数1：上下文对象
        * 参数2：APPID，平台注册时得到
        * 参数3：是否开启调试模式，调试模式下会输出'CrashReport'tag的日志
        */
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
	}

	public void initStetho() {
		Stetho.initialize(Stetho.newInitializerBuilder(this)
				.enableDumpapp(
						Stetho.defaultDumperPluginsProvider(this))
				.enableWebKitInspector(
						Stetho.defaultInspectorModulesProvider(this))
				.build());
	}

	/**
	 * 初始化
	 */
	private void initImageLoader() {
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration
				.createDefault(this);
		ImageLoader.getInstance().init(configuration);
	}


	public void addActivity(Activity activity) {
		activeActivities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activeActivities.remove(activity);
	}

	public void removeNonMainActivities() {
		// After a removal the index is decremented, so the element that shifts into slot i is not
		// skipped. With [Main, A, B], A at i=1 is finished and removed, i drops to 0 and then
		// rises to 1, which now holds B.
		for (int i = 0; i < activeActivities.size(); i++) {
			if (!(activeActivities.get(i) instanceof MainActivity)) {
				activeActivities.get(i).finish();
				activeActivities.remove(i--);
			}
		}
	}

	/**
	 * Cancels all of the app's notifications and finishes every tracked activity. It then
	 * terminates the process with System.exit(0).
	 */
	public void exit() {
		NotificationManager notificationManager = (NotificationManager) getApplicationContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			notificationManager.cancelAll();
		}
		for (Activity activity : activeActivities) {
			activity.finish();
		}
		activeActivities.clear();
		System.exit(0);
	}


}
