/*
 * Wraps a broadcast receiver for the system volume-changed action. The receiver forwards only
 * STREAM_MUSIC changes to the current listener. Set the listener, then call registerReceiver, and
 * later unregisterReceiver. A non-null mVolumeBroadcastReceiver means the receiver is registered.
 * The volume is read from AudioManager on each broadcast rather than from the intent.
 */
package com.quaratec.mifan.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * 监听系统媒体音量的变化。registerReceiver 之后，每次 STREAM_MUSIC 的音量改变，
 * 监听器都会收到新的音量值（AudioManager 的音量索引，不是 0 到 1 的比例）。
 */
public class VolumeChangeObserver {

    /** 系统音量改变时发出的广播 */
    private static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    /**
     * The extra that names which stream changed; broadcasts for other streams are ignored.
     */
    private static final String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";

    private final Context mContext;
    private final AudioManager mAudioManager;
    private VolumeChangeListener mVolumeChangeListener;
    private VolumeBroadcastReceiver mVolumeBroadcastReceiver;

    public VolumeChangeObserver(Context context) {
        // Uses the application context so the registered receiver does not hold on to an Activity.
        // Falls back to the given context when that is null.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    /** 当前媒体音量 */
    private int getCurrentMusicVolume() {
        // Returns -1 when there is no AudioManager; onReceive then skips the callback.
        return mAudioManager != null ? mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) : -1;
    }

    public void setVolumeChangeListener(VolumeChangeListener volumeChangeListener) {
        mVolumeChangeListener = volumeChangeListener;
    }

    /** 重复调用只注册一次 */
    public void registerReceiver() {
        if (mVolumeBroadcastReceiver != null) {
            return;
        }
        mVolumeBroadcastReceiver = new VolumeBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(VOLUME_CHANGED_ACTION);
        // Registered on mContext, so unregisterReceiver on this same observer must undo it.
        mContext.registerReceiver(mVolumeBroadcastReceiver, filter);
    }

    /** 未注册时什么也不做 */
    public void unregisterReceiver() {
        if (mVolumeBroadcastReceiver == null) {
            return;
        }
        mContext.unregisterReceiver(mVolumeBroadcastReceiver);
        // Resetting the field lets a later registerReceiver register again.
        mVolumeBroadcastReceiver = null;
    }

    private class VolumeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (VOLUME_CHANGED_ACTION.equals(intent.getAction())
                    && intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1) == AudioManager.STREAM_MUSIC) {
                // Reads the field once, so clearing the listener during the callback cannot null
                // it between the check and the call.
                VolumeChangeListener listener = mVolumeChangeListener;
                if (listener != null) {
                    int volume = getCurrentMusicVolume();
                    if (volume >= 0) {
                        listener.onVolumeChanged(volume);
                    }
                }
            }
        }
    }

    /** 音量变化监听 */
    public interface VolumeChangeListener {
        /**
         * volume is the stream index, from 0 up to the stream's maximum.
         */
        void onVolumeChanged(int volume);
    }
}
