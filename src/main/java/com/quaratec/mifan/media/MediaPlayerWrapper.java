/*
 * Plays one audio or video address through a single IMediaPlayer, normally an IjkMediaPlayer, and
 * reports progress as the integer codes in State. The constructors build the player, wake mode,
 * audio manager, Wi-Fi lock and volume observer up front; play() then requests audio focus, takes
 * the lock, installs the callback listeners, sets the data source and starts an asynchronous
 * prepare. PreparedListener marks the player ready, picks tracks, and either starts at once or
 * seeks first and lets SeekCompleteListener start it. Every state change goes through
 * changeAudioPlayerState, which stores it, broadcasts it and calls the registered listener.
 * stopAndReleasePlayer releases and nulls the player, so an instance plays once; a later play()
 * throws IllegalStateException.
 */
package com.quaratec.mifan.media;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.quaratec.base.utils.LUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.IMediaDataSource;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;

/**
 * 音视频播放器的封装，内部使用IjkMediaPlayer。
 *
 * 播放视频请使用VideoPlayer。
 */
public class MediaPlayerWrapper {


    /** 播放类型，音频 */
    public static final int AUDIO = 1;
    /** 播放类型，视频 */
    public static final int VIDEO = 2;

    /**
     * Set in the constructor and nulled by unRegisterListener, which is why every accessor checks
     * it for null first.
     */
    private volatile IMediaPlayer mMediaPlayer;
    /**
     * Only compared with VIDEO when broadcasting, so any other value is reported as AUDIO.
     */
    private int mMediaType = AUDIO;

    private static final String TAG = "MediaPlayerWrapper";

    public static final String PLAYER_AUDIO = "android" + ".player.new";
    public static final String PLAYER_VIDEO = "android" + ".video" + ".player.new";

    /**
     * Field initializers run before the constructor body, so this is always true when the
     * constructor calls createPlayer; changing it later has no effect on the player already built.
     */
    boolean useIjkPlayer = true;
    /** 若资源已经准备好播放，那么该值为true */
    private boolean mPrepared = false;
    /** 当前播放状态，默认为停止 */
    private int mPlayerState = State.STOPPED;
    /** 缓冲到的位置 */
    private int mBufferingPosition;

    /** 声音管理器 */
    private AudioManager mAudioManager;
    /** 音频焦点监听 */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener;
    /** 是否关闭声音 */
    private boolean mCloseVolume;

    /** 保存播放地址 */
    private Uri mMediaUrl;
    /**
     * Used for the data source, the Wi-Fi service, and registering and unregistering receivers, so
     * it must outlive the player.
     */
    private Context mContext;

    private VolumeChangeObserver mVolumeChangeObserver;
    /** 状态转变监听 */
    private StateChangeListener mStateChangeListener;
    /** 播放期间保持WiFi连接的锁 */
    private WifiManager.WifiLock mWifiLock;

    /**
     * Sound is left on; mContext must be assigned before setWifiLock, which reads it.
     */
    public MediaPlayerWrapper(String mediaUrl, Context context, int mediaType) {

        mMediaUrl = Uri.parse(mediaUrl);
        mContext = context;

        mMediaPlayer = createPlayer(mediaUrl);
        mMediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
        if (mAudioManager == null)
            mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        mCloseVolume = false;
        mMediaType = mediaType;
        // Must come after mContext is set, because setWifiLock looks up the Wi-Fi service through
        // it.
        setWifiLock();
        mVolumeChangeObserver = new VolumeChangeObserver(mContext);
    }


    /**
     * With closeVolume true, onPrepared sets the volume to zero and VolumeChangeListener ignores
     * later volume changes.
     */
    public MediaPlayerWrapper(String mediaUrl, Context context, boolean closeVolume, int mediaType) {

        mMediaUrl = Uri.parse(mediaUrl);
        mContext = context;

        mMediaPlayer = createPlayer(mediaUrl);
        mMediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);

        if (mAudioManager == null)
            mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        mCloseVolume = closeVolume;

        mMediaType = mediaType;

        setWifiLock();

        mVolumeChangeObserver = new VolumeChangeObserver(mContext);
    }

    /** 判断初始化（音频已经准备好），判断该音频是否可以开始播放 */
    public boolean isPrepared() {

        // mPrepared turns true in onPrepared and false again in stopAndReleasePlayer.
        return mMediaPlayer != null && mPrepared;
    }

    protected IMediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }


    /** 获取持续时间 */
    public int getDuration() {
        // Milliseconds narrowed to int; 0 before preparation finishes or after release.
        return (mMediaPlayer != null && mPrepared) ?
                (int) mMediaPlayer.getDuration() : 0;
    }

    /** 获取当前位置 */
    public int getCurrentPosition() {
        return (mMediaPlayer != null && mPrepared) ?
                (int) mMediaPlayer.getCurrentPosition() : 0;
    }

    /** 获取视频宽度 */
    public int getVideoWidth() {
        return (mMediaPlayer != null && mPrepared) ? mMediaPlayer.getVideoWidth() : 0;
    }

    /** 获取高度 */
    public int getVideoHeight() {
        return (mMediaPlayer != null && mPrepared) ? mMediaPlayer.getVideoHeight() : 0;
    }

    /** 缓冲位置 */
    public int getBufferingPosition() {
        // Reset to 0 by stopAndReleasePlayer, and reported as 0 until the player is prepared.
        return mPrepared ? mBufferingPosition : 0;
    }


    /** 是否正在播放 */
    public boolean isPlaying() {
        // False while preparing, even if the underlying player has started.
        return mPrepared && mMediaPlayer != null && mMediaPlayer.isPlaying();
    }


    /** 获取当前的播放状态。 */
    public int getPlayerState() {
        return mPlayerState;
    }


    /** 设置状态改变监听 */
    public void setStateChangeListener(StateChangeListener stateChangeListener) {
        this.mStateChangeListener = stateChangeListener;
    }

    /** 更改播放状态并通知 */
    private void changeAudioPlayerState(int state) {

        // The state is stored before notifying, so a listener that calls getPlayerState sees the
        // new value.
        mPlayerState = state;

        // 除停止状态外，每次改变状态后发广播
        if (state != State.STOPPED) {
            // STOPPED is never broadcast, but the listener below still hears about it.
            MediaPlayerNetworkCompat.sendBroadcast(mContext, state,
                    mMediaType != VIDEO ? AUDIO : VIDEO);
        }

        if (mStateChangeListener != null)
            mStateChangeListener.onStateChanged(state);
    }

    /** 注册音频焦点 */
    private int registerAudioFocus() {

        // Built once and reused, so every abandonAudioFocus call passes the same listener object
        // that requestAudioFocus registered.
        if (mAudioFocusChangeListener == null)
            // 音频焦点监听
            mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {

                @Override
                public void onAudioFocusChange(int focusChange) {
                    LUtils.e("---->", "focusChange:" + focusChange);
                    // 处理音频焦点丢失事件
                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                        if (null != mMediaPlayer && mMediaPlayer.isPlaying()) {
                            LUtils.i(TAG, "audio pause is out!");
                            mMediaPlayer.pause();
                            changeAudioPlayerState(State.PAUSED);
                            Log.e("MediaPlayerWrapper", "media is pause!");

                        }
                    } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                        // Resumes whenever the player is not playing, including after a
                        // transient-loss pause.
                        if (null != mMediaPlayer && !mMediaPlayer.isPlaying()) {
                            mMediaPlayer.start();
                            LUtils.i(TAG, "audio resume is out!");
                            changeAudioPlayerState(State.PLAYING);
                            LUtils.i(TAG, "audio is resume!");
                        }
                    } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                        pausePlayer();

                    } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                        if (null != mMediaPlayer && mMediaPlayer.isPlaying()) {
                            LUtils.i(TAG, "audio pause is out!");
                            mMediaPlayer.pause();
                            changeAudioPlayerState(State.PAUSED);
                            Log.e("MediaPlayerWrapper", "media is pause!");

                        }
                    }
                }
            };

        // The result is AUDIOFOCUS_REQUEST_GRANTED or a failure code; play() checks it,
        // resumePlayer ignores it.
        return mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }


    /**
     * Always builds and configures an IjkMediaPlayer; when useIjkPlayer is false that instance is
     * discarded and an AndroidMediaPlayer without these options is returned instead.
     */
    public IMediaPlayer createPlayer(String s) {
        IMediaPlayer mediaPlayer = null;

        //为了ijkplayer
        IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();
        // The native log level is static, so it applies to every ijk player in the process, not
        // just this one.
        IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_DEBUG);

        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1);
        // The soundtouch option lets ijkplayer change tempo, which setSpeed depends on.
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", 1);
        // Returns true for every native invoke event.
        ijkMediaPlayer.setOnNativeInvokeListener(new IjkMediaPlayer.OnNativeInvokeListener() {
            @Override
            public boolean onNativeInvoke(int i, Bundle bundle) {
                return true;
            }
        });

        if (s.endsWith(".m3u8")) {
            if (useIjkPlayer) {
                mediaPlayer = ijkMediaPlayer;
            } else {
                mediaPlayer = new AndroidMediaPlayer();
            }
        } else {
            if (useIjkPlayer) {
                mediaPlayer = ijkMediaPlayer;
            } else {
                mediaPlayer = new AndroidMediaPlayer();
            }
        }

        return mediaPlayer;
    }

    /**
     * 准备数据源并从指定位置开始播放
     */
    public void play(int position) {

        // 如果获取焦点成功，那么进行下一步操作
        if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == registerAudioFocus()) {
            try {

                // The lock is not reference counted, so the single release in stopAndReleasePlayer
                // or the catch below undoes any number of acquires.
                mWifiLock.acquire();


                // 注册监听器
                // 进行播放准备，配置声音类型，配置数据源。
                registerListener(position);

                // Uses the Uri parsed from the address in the constructor.
                mMediaPlayer.setDataSource(mContext, mMediaUrl);

                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                // Returns without waiting; playback actually begins in PreparedListener once
                // preparation finishes.
                mMediaPlayer.prepareAsync();
                changeAudioPlayerState(State.PREPARING);

            } catch (Exception e) { // IOException  IllegalArgumentException
                // The lock and the focus taken above are given back, and the caller learns of the
                // failure (a bad address, or a player already released).
                mWifiLock.release();
                mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
                throw new IllegalStateException(e);
            }
        } else {
            // On refusal nothing is set up: no lock, no listeners, no data source, and the state
            // stays unchanged.
            LUtils.e(TAG, "audio focus request failed!");
        }
    }

    /** 从流中读取一个小端序的int */
    private static int readInt(InputStream read) throws IOException {

        // A single read may return fewer than four bytes even when more are available, and that
        // also raises the exception; e.g. bytes 01 02 00 00 give 0x0201 = 513, and a top byte of
        // 0x80 or more gives a negative int.
        byte[] buf = new byte[4];

        int length = read.read(buf);

        if (length != buf.length)
            throw new IOException("The data format in the stream is not correct.");

        return unsignedByte(buf[0]) | unsignedByte(buf[1]) << 8
                | unsignedByte(buf[2]) << 16
                | unsignedByte(buf[3]) << 24;
    }

    /** 将字节转换为无符号值 */
    private static int unsignedByte(byte b) {

        // Masking stops sign extension: byte -1 becomes 255 rather than 0xFFFFFFFF, so shifted
        // bytes do not overwrite each other when OR-ed.
        return b & 0xff;
    }

    /**
     * 重播，跳转到指定位置播放
     */
    public void replay(int playPosition) {

        // Same rules as seekTo, including its edge adjustments and starting the player.
        this.seekTo(playPosition);
    }

    /**
     * 调整音频的速度
     */
    public void setSpeed(float speed) {
        // Only applied while playing; a call while paused or preparing is dropped, not remembered.
        if (null != mMediaPlayer && mMediaPlayer.isPlaying()) {

            mMediaPlayer.setSpeed(speed);

            LUtils.e(TAG, "media is Speed" + speed);
        }
        LUtils.e(TAG, "media is Speed!" + speed);
    }


    public void setWifiLock() {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        // Created once per instance; play() acquires it and stop or failure releases it.
        mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
        // Without reference counting, one release frees the lock regardless of how many acquires
        // came before.
        mWifiLock.setReferenceCounted(false);
    }

    /**
     * 暂停
     */
    public void pausePlayer() {
        // Does nothing unless playing. Abandoning focus means a later focus gain will not restart
        // playback; resumePlayer requests focus again.
        if (null != mMediaPlayer && mMediaPlayer.isPlaying()) {

            mMediaPlayer.pause();

            //暂停后丢弃音频焦点
            mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);

            changeAudioPlayerState(State.PAUSED);
            Log.e("MediaPlayerWrapper", "media is pause!");
        }
    }


    /** 停止并释放播放器，同时移除监听器 */
    public void stopAndReleasePlayer() {

        // mPrepared is cleared first so getters return 0. unRegisterListener then releases and
        // nulls the player, so this instance cannot be prepared again. The STOPPED state reaches
        // the listener but is not broadcast.
        if (null != mMediaPlayer) {
            if (mMediaPlayer.isPlaying()) {

                mMediaPlayer.stop();
                LUtils.i(TAG, "audio is stop!");
            }

            mPrepared = false;
            mBufferingPosition = 0;
            mWifiLock.release();
            unRegisterListener();
            mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);

            changeAudioPlayerState(State.STOPPED);
            LUtils.i(TAG, "audio is release!");
        }
    }

    /**
     * 恢复播放
     */
    public void resumePlayer() {
        // Starts playback whether or not focus was granted or the player has been prepared.
        if (null != mMediaPlayer) {
            registerAudioFocus();
            mMediaPlayer.start();
            changeAudioPlayerState(State.PLAYING);
            LUtils.i(TAG, "audio is resume!");
        }
    }


    /** 调整播放进度 */
    public void seekTo(int msec) {

        // With a 60000 ms duration: -5 or 70000 just restart playback; 0 becomes 1000; 60000
        // becomes 59000; 30000 seeks unchanged. Playback after a seek is started by
        // SeekCompleteListener.
        if (null != mMediaPlayer && mPrepared) {
            // 如果位置不在播放区间内，那么不跳转，直接继续播放
            if (msec < 0 || msec > mMediaPlayer.getDuration()) {
                mMediaPlayer.start();
                changeAudioPlayerState(State.PLAYING);
            } else {
                if (msec == 0) {
                    msec += 1000;
                } else {
                    if (msec == mMediaPlayer.getDuration()) {
                        msec = (int) mMediaPlayer.getDuration() - 1000;
                    }
                }

                mMediaPlayer.seekTo(msec);

                LUtils.i(TAG, "audio seek!");

                LUtils.i("Test-Step", "seekTo:" + msec);
            }
        }
    }

    /** 注册相关监听器 */
    public void registerListener(int position) {

        // Fresh listener objects are installed on each call; PreparedListener keeps the start
        // position given here.
        if (mMediaPlayer != null) {

            // 音频准备完成，进行资源查询，播放等操作
            mMediaPlayer.setOnPreparedListener(new PreparedListener(position));
            mMediaPlayer.setOnSeekCompleteListener(new SeekCompleteListener());
            // 播放结束后取消音频焦点
            mMediaPlayer.setOnCompletionListener(new CompletionListener());
            mMediaPlayer.setOnErrorListener(new ErrorListener());
            mMediaPlayer.setOnInfoListener(new InfoListener());
            mMediaPlayer.setOnBufferingUpdateListener(new BufferingUpdateListener());

            MediaPlayerNetworkCompat.registerReceiver(mContext);

            // Registered here and unregistered in unRegisterListener, so each play() must be
            // matched by a stop.
            mVolumeChangeObserver.registerReceiver();
            mVolumeChangeObserver.setVolumeChangeListener(new VolumeChangeListener());

        }
    }

    /** 移除相关监听器并释放播放器 */
    public void unRegisterListener() {

        // Besides removing listeners this resets, releases and nulls the player, so getMediaPlayer
        // returns null afterwards.
        if (mMediaPlayer != null) {

            mMediaPlayer.setOnPreparedListener(null);
            mMediaPlayer.setOnSeekCompleteListener(null);
            mMediaPlayer.setOnCompletionListener(null);
            mMediaPlayer.setOnErrorListener(null);
            mMediaPlayer.setOnInfoListener(null);
            mMediaPlayer.setOnBufferingUpdateListener(null);
            mMediaPlayer.setOnBufferingUpdateListener(null);
            // Reset precedes release, and the listeners are cleared first, so no callback reaches
            // this wrapper during teardown.
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;

            mVolumeChangeObserver.unregisterReceiver();
            mVolumeChangeObserver.setVolumeChangeListener(null);

            MediaPlayerNetworkCompat.unRegisterReceiver(mContext);

            Log.e("MediaPlayerWrapper", "clear listener!");
        }
    }

    /** 设置缓冲监听 */
    public void setOnBufferingUpdateListener(BufferingUpdateListener bufferingUpdateListener) {
        // A null argument is ignored; a non-null one replaces the internal buffering listener,
        // after which mBufferingPosition is no longer updated.
        if (mMediaPlayer != null && bufferingUpdateListener != null) {
            mMediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
        }
    }

    /** 有多条视频轨道时，切换到最后一条视频轨道和音频轨道 */
    public void setVideoTrack() {
        // Acts only with two or more video tracks: with video indices 0, 1, 2 and track 1
        // selected, it selects track 2 and the last audio track; if the last video track is
        // already selected it does nothing.
        int trackIndex = MediaPlayerCompat.getSelectedTrack(mMediaPlayer, ITrackInfo.MEDIA_TRACK_TYPE_VIDEO);

        List<MediaPlayerCompat.Resolution> videoList = MediaPlayerCompat.getResolution(mMediaPlayer, ITrackInfo.MEDIA_TRACK_TYPE_VIDEO);

        List<MediaPlayerCompat.Resolution> audioList = MediaPlayerCompat.getResolution(mMediaPlayer, ITrackInfo.MEDIA_TRACK_TYPE_AUDIO);

        if (videoList.size() > 1) {
            if (trackIndex != videoList.get(videoList.size() - 1).index) {
                MediaPlayerCompat.selectTrack(mMediaPlayer, videoList.get(videoList.size() - 1).index);
                MediaPlayerCompat.selectTrack(mMediaPlayer, audioList.get(audioList.size() - 1).index);
            }
        }
    }

//============================================监听来源==============================================

    /** 当准备播放器好后所触发的回调监听器 */
    private final class PreparedListener implements IMediaPlayer.OnPreparedListener {

        /**
         * Start offset in milliseconds; it is only used when it lies strictly between 0 and the
         * duration.
         */
        private int playPosition;

        public PreparedListener(int playPosition) {
            this.playPosition = playPosition;
        }

        @Override
        public void onPrepared(IMediaPlayer mp) {

            // Muted instances play at zero volume; otherwise the volume is taken from the music
            // stream.
            if (mCloseVolume)
                mp.setVolume(0, 0);
            else
                mp.setVolume(
                        mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC),
                        mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            LUtils.i(TAG, "prepared success!");
            // Set before the tracks are chosen and the seek is issued, so getters report real
            // values from here on.
            mPrepared = true;

            //修改码率
            setVideoTrack();

            // 有有效的起始位置时先跳转，跳转完成后再开始播放
            if (playPosition > 0 && playPosition < mMediaPlayer.getDuration()) {
                mMediaPlayer.pause();
                mMediaPlayer.seekTo(playPosition);
            } else {
                mMediaPlayer.start();
                changeAudioPlayerState(State.PLAYING);
            }
        }
    }

    private final class SeekCompleteListener implements IMediaPlayer.OnSeekCompleteListener {

        @Override
        public void onSeekComplete(IMediaPlayer mp) {

            // Runs after every seek, so seeking a paused player through seekTo also resumes it.
            mMediaPlayer.start();
            changeAudioPlayerState(State.PLAYING);
            LUtils.i(TAG, "seekComplete and start!");
        }
    }

    private final class CompletionListener implements IMediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(IMediaPlayer mp) {

            LUtils.i(TAG, "audio completion");
            // 完成播放
            changeAudioPlayerState(State.COMPLETED);
            // Focus is given up once playback ends; the player itself is kept and not released.
            mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
        }

    }

    /** 报错监听回调 */
    private final class ErrorListener implements IMediaPlayer.OnErrorListener {

        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            // 临近结尾时的-10000错误按播放完成处理
            if (mp.getDuration() - mp.getCurrentPosition() <= 2000 && what == -10000) {
                LUtils.i(TAG, "audio completion");
                changeAudioPlayerState(State.COMPLETED);
                mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
            } else {
                LUtils.e(TAG, "audio is error,code:" + what + "    " + extra);
                stopAndReleasePlayer();
            }

            // Returning true reports the error as handled.
            return true;
        }
    }

    /** 信息回调，读取信息 */
    private final class InfoListener implements IMediaPlayer.OnInfoListener {

        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {

            // Every info event is only logged and reported as handled.
            LUtils.i(TAG, "audio info:" + what);

            return true;
        }
    }

    /** 缓冲监听 */
    private final class BufferingUpdateListener implements IMediaPlayer.OnBufferingUpdateListener {

        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            if (mPrepared) {

                // Despite the name, this stores the current playback position; the buffered
                // percentage is ignored.
                mBufferingPosition = (int) mp.getCurrentPosition();
            }
        }
    }

    private class VolumeChangeListener implements VolumeChangeObserver.VolumeChangeListener {

        @Override
        public void onVolumeChanged(int volume) {
            // Muted instances keep zero volume regardless of system volume changes.
            if (!mCloseVolume)
                mMediaPlayer.setVolume(volume, volume);
        }
    }

    /** 播放器定义的几种状态 */
    public static class State {
        /** 播放状态，停止 */
        public static final int STOPPED = 0;
        /** 播放状态，准备中 */
        public static final int PREPARING = 1;
        /** 播放状态，暂停 */
        public static final int PAUSED = 2;
        /** 播放状态，播放 */
        public static final int PLAYING = 3;
        /** 播放状态，完成 */
        public static final int COMPLETED = 4;

    }

    /**
     * 播放状态变化监听
     */
    public interface StateChangeListener {
        /**
         * Receives one State code per change, including STOPPED, which is not broadcast.
         */
        void onStateChanged(int state);
    }

    /**
     * readAt opens a new stream on each call, skips to the requested position and reads up to size
     * bytes. getSize and close use the stream opened in the constructor.
     */
    class FileMediaDataSource implements IMediaDataSource {
        private File file;
        private InputStream inputStream;
        private boolean isEntry;

        public FileMediaDataSource(File file, boolean isEntry) throws FileNotFoundException {
            this.file = file;
            inputStream = new FileInputStream(file);
            this.isEntry = isEntry;
        }

        @Override
        public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
            int readSize;
            // A separate stream per read lets the player request any position in any order without
            // tracking a shared file offset.
            FileInputStream fileInputStream = new FileInputStream(file);
            fileInputStream.skip(position);
            readSize = fileInputStream.read(buffer, offset, size);
            fileInputStream.close();
            return readSize;
        }

        @Override
        public long getSize() throws IOException {
            return inputStream.available();
        }

        @Override
        public void close() throws IOException {
            inputStream.close();
        }
    }
}
