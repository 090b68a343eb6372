/*
 * Runs a 60-second countdown for bound clients and sends the user back to the login screen when a
 * token-expired broadcast arrives. A client binds, gets the service object through CommonBinder,
 * registers a Callback, then calls startCountDown. A shared Timer thread then ticks once a second
 * and hands every registered callback an Intent carrying the task type and the seconds left. The
 * broadcast receiver is registered in onCreate and unregistered in onDestroy, so it listens for as
 * long as the service exists. On Android O and later, each start command makes the service a
 * foreground service with a low-importance notification.
 */
package com.quaratec.mifan.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.quaratec.base.utils.LUtils;
import com.quaratec.mifan.R;
import com.quaratec.mifan.activity.login.LoginPasswordActivity;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.net.data.Constants;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;

public class CommonService extends Service {
    private static final String TAG = "CommonService";

    /**
     * Put under INTENT_EXTRA_1 in every tick Intent so a callback can tell countdown ticks from
     * other data.
     */
    public static final int TASK_TYPE_COUNTDOWN_60 = 1;

    /**
     * binder 对象
     */
    private CommonBinder mBinder = new CommonBinder();

    /**
     * Holds each callback at most once, notified in the order added. The timer thread iterates a
     * snapshot, so callbacks may be added or removed on any thread meanwhile.
     */
    private Set<Callback> callbackSet = new CopyOnWriteArraySet<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Only the token-expired action is matched, so stateReceiver sees no other broadcasts.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.BROADCAST_TOKEN_EXPIRED);
        registerReceiver(stateReceiver, intentFilter);
        LUtils.i(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        // Unregistered before super so the receiver registered in onCreate does not outlive the
        // service.
        unregisterReceiver(stateReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LUtils.i(TAG, "onStartCommand");
        //将service放置为前台service
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose ID already exists adds no second channel, so repeating this
            // on every start command leaves one channel.
            String CHANNEL_ID = "commservice";
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Service", NotificationManager.IMPORTANCE_LOW));
            Notification notification =
                    new Notification.Builder(this, CHANNEL_ID)
                            .setContentTitle("Service正在后台运行")
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .build();
            // Notification ID 1 is reused on every start, so a later start replaces the same
            // notification; startForeground does not accept an ID of 0.
            startForeground(1, notification);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        LUtils.i(TAG, "onBind");
        // Every bind gets the same binder instance, so all clients reach the same service object.
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LUtils.i(TAG, "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        LUtils.i(TAG, "onRebind");
        super.onRebind(intent);

    }

    /**
     * The contains check leaves one entry when the same callback is registered twice; the set
     * would reject the duplicate anyway.
     */
    public void setCallback(Callback callback) {
        if (!callbackSet.contains(callback)) {
            callbackSet.add(callback);
        }
    }

    public void removeCallBack(Callback callback) {
        if (callbackSet.contains(callback)) {
            callbackSet.remove(callback);
        }
    }

    /**
     * getService hands back the service object itself, which works only for clients in the same
     * process.
     */
    public class CommonBinder extends Binder {

        /**
         * 获取当前Service的实例
         */
        public CommonService getService() {
            return CommonService.this;
        }
    }

    /**
     * onDataChange is called on the Timer's background thread, not the main thread, so an
     * implementation that touches views must post to the UI thread itself.
     */
    public interface Callback {
        void onDataChange(final Intent data);
    }

    TimerTask timerTask;
    /**
     * -1 means no countdown has started; startCountDown sets it to 60 and the timer counts it
     * down.
     */
    int coundDownSecond = -1;

    /**
     * Trace: the first run fires at once, drops 60 to 59 and reports 59; the 60th run reports 0;
     * the 61st run, about 60 s in, drops it to -1 and cancels. Callbacks therefore see 59 down to
     * 0, sixty ticks. A restart cancels the old task first, so only one task decrements the
     * counter.
     */
    public void startCountDown() {
        LUtils.i("startCountDown");
        coundDownSecond = 60;
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        timerTask = new TimerTask() {
            @Override
            public void run() {
                coundDownSecond--;
                if (coundDownSecond < 0) {
                    // Cancelling from inside run stops any further runs, and the counter stays at
                    // -1.
                    removeCountDown();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("INTENT_EXTRA_1", TASK_TYPE_COUNTDOWN_60);
                    intent.putExtra("INTENT_EXTRA_2", coundDownSecond);
                    if (callbackSet != null) {
                        for (Callback call : callbackSet) {
                            if (call != null) {
                                call.onDataChange(intent);
                            }
                        }
                    }
                }
            }
        };
        // A TimerTask cannot be scheduled twice, so each start builds a new task and schedules it
        // on the shared timer.
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Stops future ticks without resetting the counter, so getCoundDownSecond keeps the last
     * value.
     */
    public void removeCountDown() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    public int getCoundDownSecond() {
        return coundDownSecond;
    }

    public void setCoundDownSecond(int coundDownSecond) {
        this.coundDownSecond = coundDownSecond;
    }

    /**
     * One Timer, and so one background thread, created with the service and used by every
     * countdown.
     */
    Timer timer = new Timer();

    BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LUtils.i(TAG, "CommonService:stateReceiver-->" + intent.getAction());
            try {
                if (intent.getAction() == Constants.BROADCAST_TOKEN_EXPIRED) {
                    // The cache is cleared before the login screen opens.
                    CacheCenter.getInstance().clearnCacheData();
                    // 如果token过期，则强制跳转到登录界面
                    Intent loginIntent = new Intent(context, LoginPasswordActivity.class);
                    // Required because the activity is started from a receiver context, not from
                    // an activity.
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    loginIntent.putExtra("INTENT_EXTRA_1", true);
                    context.startActivity(loginIntent);
                }
            } catch (Exception e) {
                LUtils.e(TAG, e.getMessage().toString());
            }
        }
    };
}
