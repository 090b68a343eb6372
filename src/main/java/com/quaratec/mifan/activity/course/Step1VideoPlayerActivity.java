/*
 * Plays a lesson video broken into steps and tracks which step is on screen. It takes the album id
 * and album info from the launching intent, then requests a start-learning record for an encoded
 * video address. It decodes that address, builds a VideoPlayer drawn on a SurfaceView, and starts
 * playback. Step boundaries come from a comma-separated list of second offsets in the album info;
 * the previous and next buttons seek to them. Two Timers post to a main-thread Handler: one
 * refreshes progress every second while playing, the other hides the control bar after three
 * seconds. On completion an exam screen opens, and the results from that screen and the exit
 * screen decide whether to close or toggle playback.
 */
package com.quaratec.mifan.activity.course;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaratec.base.utils.Des3Utils;
import com.quaratec.base.utils.LUtils;
import com.quaratec.base.utils.NetWorkUtils;
import com.quaratec.base.utils.ScreenUtils;
import com.quaratec.base.utils.StringUtils;
import com.quaratec.base.utils.TUtils;
import com.quaratec.mifan.R;
import com.quaratec.mifan.activity.BusinessActivity;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.handler.OpenActivityHandler;
import com.quaratec.mifan.manager.request.RequestAlbumManager;
import com.quaratec.mifan.media.MediaPlayerWrapper;
import com.quaratec.mifan.media.VideoPlayer;
import com.quaratec.mifan.model.AlbumInfoModel;
import com.quaratec.mifan.model.StartLearningModel;
import com.quaratec.net.bean.BaseResponseBean;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 微课视频播放
 */

public class Step1VideoPlayerActivity extends BusinessActivity implements View.OnClickListener {

    /**
     * Message codes for PlayerMessageHandler: a progress tick, or a request to collapse the
     * control bar.
     */
    private static final int HANDLER_TYPE_PROGRESS = 0;
    private static final int HANDLER_TYPE_CONTROL = 1;

    /**
     * Period in milliseconds of the progress timer, so the bars and labels refresh about once a
     * second.
     */
    private static final int PROGRESS_UPDATE_INTERVAL = 1000;   //进度条刷新时间间隔
    /**
     * Read from the intent with a default of -1, then sent with the start-learning request and
     * passed on to the exam screen.
     */
    private long mAlbumId;
    private Button mBtnPre;//上一步
    private Button mBtnNext;//下一步
    private Button mBtnPlay;//播放\暂停
    private Button btnExit;
    private TextView mTvTime;
    private TextView mTvStep;
    private ProgressBar mPbProgress;
    private ProgressBar mPbProgressSmall;
    private FrameLayout mFlMediaPlayer;
    private ConstraintLayout mClControl;
    private VideoPlayer player;
    private String mMediaUrl; //视频地址
    /**
     * Passed to play or replay when playVideo starts from a stopped or completed state, then reset
     * to 0.
     */
    private int startPlayPosition;//播放视频开始播放位置
    /**
     * Refreshed only by progress ticks, so between ticks it holds the position from the last tick;
     * the step buttons compute the current step from it.
     */
    public int currentPosition;//当前播放位置（毫秒）
    /**
     * Created eagerly, but each start method cancels and replaces its timer, because a cancelled
     * Timer cannot be scheduled again.
     */
    private Timer progressMonitorTimer = new Timer();
    private Timer hideControlTimer = new Timer();
    private SurfaceView mSurfaceView;
    /**
     * Set once playback completes; from then on, touches on the video no longer toggle the control
     * bar.
     */
    private boolean isShowPracticeDialog = false;
    private AlbumInfoModel albumInfoModel;
    /**
     * Lower bound for the step label in updateDisplay; the step buttons set it to the step they
     * seek to.
     */
    private int minStep = 1;

    private View vStartMode;
    private Button btnStartMode;
    private TextView tvSkip;
    /**
     * Kept so onDestroy can cancel the start-learning request if it is still under way.
     */
    private Disposable mDisposable;//开始学习请求

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step1_videoplayer);
        // The player is only built after the network reply in getAlbumInfo, so until then player
        // is null and the step and play buttons return early.
        mAlbumId = getIntent().getLongExtra("INTENT_EXTRA_1", -1);
        albumInfoModel = (AlbumInfoModel) getIntent().getSerializableExtra("INTENT_EXTRA_2");
        initView();
        getAlbumInfo(CacheCenter.getInstance().getToken());
    }

    private void initView() {
        mFlMediaPlayer = findViewById(R.id.rootMedia);
        mPbProgress = findViewById(R.id.pbProgress);
        mPbProgressSmall = findViewById(R.id.pbProgressSmall);

        mBtnPre = findViewById(R.id.btnPre);
        mBtnPre.setOnClickListener(this);
        mBtnNext = findViewById(R.id.btnNext);
        mBtnNext.setOnClickListener(this);
        btnExit = findViewById(R.id.btnExit);
        btnExit.setOnClickListener(this);
        mBtnPlay = findViewById(R.id.btnPlay);
        mBtnPlay.setOnClickListener(this);

        mTvTime = findViewById(R.id.tvTime);
        mTvStep = findViewById(R.id.tvStep);

        mClControl = findViewById(R.id.clControl);

        // The start-mode overlay supplies its own button and a skip link; the skip link closes the
        // activity in onClick.
        vStartMode = findViewById(R.id.vStartMode);
        btnStartMode = vStartMode.findViewById(R.id.btnStartMode);
        tvSkip = vStartMode.findViewById(R.id.tvSkip);
        btnStartMode.setOnClickListener(this);
        tvSkip.setOnClickListener(this);
    }

    /**
     * 初始化播放器
     */
    public void initPlayer() {
        // An empty address only raises a toast here; construction continues below.
        if (StringUtils.isNullOrEmpty(mMediaUrl)) {
            TUtils.showShort(this, "视频地址不能为空！");
        }
        player = new VideoPlayer(mMediaUrl, this, MediaPlayerWrapper.VIDEO); //进行播放器的配置
        player.setStateChangeListener(new VideoPlayerStateChangeListener()); //播放状态变更监听
        // The SurfaceView is made in code and fills the media frame; resetVideoSize later resizes
        // that frame to the video's aspect ratio.
        mSurfaceView = new SurfaceView(this);
        mSurfaceView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mFlMediaPlayer.addView(mSurfaceView);
        // The callback attaches or detaches this surface on the player as the surface is created,
        // changed or destroyed.
        mSurfaceView.getHolder().addCallback(new SurfaceHolderCallbackHandler());
        mSurfaceView.setOnTouchListener(new VideoSurfaceTouchListener());    //监听触摸事件
    }

    /**
     * 初始化界面数据
     */
    public void initViewData() {
        if (albumInfoModel != null) {
            // formatTime treats this value as whole seconds; updateDisplay later sets the bars'
            // maximum from the player's own duration.
            int duration = albumInfoModel.getDuration();
            mTvTime.setText(formatTime(duration));
            String[] setpArr = albumInfoModel.getSteps().split(",");
            if (setpArr != null && setpArr.length > 0) {
                mPbProgress.setMax(duration);
                mPbProgress.setProgress(0);
                mPbProgressSmall.setMax(duration);
                mPbProgressSmall.setProgress(0);
                // The total shown is entries minus one, because each step spans two neighbouring
                // offsets; "0,30,90,150" shows 3 steps.
                mTvStep.setText("步骤: 1/" + (setpArr.length - 1));
            }
            // Starts the three-second countdown that collapses the control bar to the thin
            // progress bar.
            startHideControl();
        }

    }

    /**
     * 更新播放状态
     */
    public void updatePlayState(int playstate) {
        // The exit button is only visible while paused. The play/pause icon shows play when
        // stopped, paused or completed, and shows pause while preparing or playing.
        if (mBtnPlay != null) {
            switch (playstate) {
                case MediaPlayerWrapper.State.STOPPED:
                    mBtnPlay.setBackgroundResource(R.drawable.play_btn);
                    btnExit.setVisibility(View.GONE);
                    break;
                case MediaPlayerWrapper.State.PREPARING://准备中
                    mBtnPlay.setBackgroundResource(R.drawable.pause_btn);
                    btnExit.setVisibility(View.GONE);
                    break;
                case MediaPlayerWrapper.State.PAUSED://暂停
                    mBtnPlay.setBackgroundResource(R.drawable.play_btn);
                    btnExit.setVisibility(View.VISIBLE);
                    break;
                case MediaPlayerWrapper.State.PLAYING://播放中
                    mBtnPlay.setBackgroundResource(R.drawable.pause_btn);
                    btnExit.setVisibility(View.GONE);
                    break;
                case MediaPlayerWrapper.State.COMPLETED://播放结束
                    mBtnPlay.setBackgroundResource(R.drawable.play_btn);
                    btnExit.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 获取当前播放步骤
     */
    public int getStepByDuration(int duration) {
        // Converts milliseconds to whole seconds by truncation, then returns the index of the
        // first offset greater than that second. With offsets "0,30,90,150", 45000 ms gives 45;
        // indexes 0 and 1 fail, index 2 (90) matches, so step 2. A match at index 0 is raised to
        // 1. A position at or past the last offset matches nothing and also yields 1.
        int second = (int) (duration * 0.001);
        String[] stepArr = albumInfoModel.getSteps().split(",");
        if (stepArr != null && stepArr.length > 0) {
            for(int i=0;i<stepArr.length;i++){
                String stepStr = stepArr[i];
                int step = Integer.parseInt(stepStr);
                if (second < step) {
                    if(i==0){
                        i = 1;
                    }
                    return i;
                }
            }
        }
        return 1;
    }

    /**
     * 上一步
     */
    public void preStpe() {
        // Without a network at start no player was made, and there is nothing to seek.
        if (player == null) {
            return;
        }
        // Step k spans offsets k-1 to k, so the previous step begins at offset preStep-1. Example
        // with "0,30,90,150" at 45 s: current step 2, preStep 1, seek to 0 ms and show "1/3". A
        // preStep of 0 or below falls to the else branch, which seeks to 0.
        int currStep = getStepByDuration(currentPosition);
        String[] stepArr = albumInfoModel.getSteps().split(",");
        if (stepArr != null && stepArr.length > 0) {
            int preStep = currStep - 1;
            if (preStep > 0 && preStep < stepArr.length) {
                int preStepInt =0;
                if((preStep - 1)>=0 && (preStep - 1)<stepArr.length){
                    preStepInt = Integer.valueOf(stepArr[preStep - 1]) * 1000;
                }
                player.seekTo(preStepInt);
                mTvStep.setText("步骤: " + getStepByDuration(preStepInt) + "/" + (stepArr.length - 1));
                // Lowers the label floor to the chosen step so updateDisplay can show it.
                minStep = preStep;
            } else {
                player.seekTo(0);
                mTvStep.setText("步骤: 1/" + (stepArr.length - 1));
                minStep = 1;
            }
        }
        // Each step press reopens the full control bar and restarts the auto-hide countdown.
        mClControl.setVisibility(View.VISIBLE);
        mPbProgressSmall.setVisibility(View.GONE);
        startHideControl();
    }

    /**
     * 下一步
     */
    public void nextStpe() {
        if (player == null) {
            return;
        }
        // Example with "0,30,90,150" at 45 s: step 2 becomes 3, so it seeks to offset index 2,
        // which is 90000 ms. From step 3, nextStep 4 is not below 4, so no seek happens.
        int currStep = getStepByDuration(currentPosition);
        String[] stepArr = albumInfoModel.getSteps().split(",");
        if (stepArr != null && stepArr.length > 0) {
            int nextStep = currStep + 1;
            if (nextStep > 0 && nextStep < stepArr.length) {
                int nextStepInt =0;
                if((nextStep - 1)>=0 && (nextStep - 1)<stepArr.length){
                    nextStepInt = Integer.valueOf(stepArr[nextStep - 1]) * 1000;
                }
                player.seekTo(nextStepInt);
                // Raises the label floor, so the next tick cannot show a lower step while
                // currentPosition still holds the pre-seek value.
                minStep = nextStep;
                mTvStep.setText("步骤: " + getStepByDuration(nextStepInt) + "/" + (stepArr.length - 1));
            }
        }
        mClControl.setVisibility(View.VISIBLE);
        mPbProgressSmall.setVisibility(View.GONE);
        startHideControl();
    }

    /**
     * 格式化时间
     */
    public String formatTime(int duration) {
        // Formats whole seconds as [h:]mm:ss, with hours only when non-zero. Example: 3725 gives
        // hour 1, minutes 125 / 60 = 2 and seconds 5, so "1:02:05"; 65 gives "01:05".
        String timeStr = "";
        int hour = duration / 3600;//小时
        if (hour > 0) {
            timeStr = timeStr + hour + ":";
        }
        int min = duration % 3600 / 60;//分钟
        if (min < 10) {
            timeStr = timeStr + "0" + min + ":";
        } else {
            timeStr = timeStr + min + ":";
        }
        int sec = duration % 60;//秒
        if (sec < 10) {
            timeStr = timeStr + "0" + sec;
        } else {
            timeStr = timeStr + sec;
        }
        return timeStr;
    }


    /**
     * 播放视频
     * true 暂停状态下从头重新播放
     * false 暂停状态下继续播放
     */
    private void playVideo(boolean seekToRecordPosition) {
        // Acts as a toggle keyed on the player's state. Stopped or completed starts playback,
        // replaying if completed. Paused either restarts from 0 or resumes, depending on the flag.
        // Any other state, such as playing or preparing, pauses. Nothing happens without a player.
        if (player != null) {
            switch (player.getPlayerState()) {
                case MediaPlayerWrapper.State.STOPPED:
                case MediaPlayerWrapper.State.COMPLETED://播放结束
                    try {
                        if (player.getPlayerState() == MediaPlayerWrapper.State.COMPLETED) {
                            player.replay(startPlayPosition);
                        } else {
                            player.play(startPlayPosition);
                        }
                        startPlayPosition = 0;
                    } catch (Exception e) {
                        // A failed start only shows a toast and a log entry; the player stays in
                        // its current state.
                        TUtils.showShort(mContext, "加载视频失败，请稍后再试。");
                        LUtils.e(e);
                        e.printStackTrace();
                    }
                    break;
                case MediaPlayerWrapper.State.PAUSED://暂停
                    if (seekToRecordPosition) {
                        player.replay(0);
                    } else {
                        player.resumePlayer();
                    }
                    break;
                default:
                    player.pausePlayer();
                    break;
            }
        }
    }

    /**
     * The start-mode button is registered as a listener but reaches the default branch, so it does
     * nothing here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSkip:
                finish();
                break;
            case R.id.btnExit://退出
                // Opens the exit screen with the author intro and name; its result comes back in
                // onActivityResult.
                OpenActivityHandler.OpenCourseExitActivity(this,albumInfoModel.getAuthorIntro(),albumInfoModel.getAuthorName());
                break;
            case R.id.btnPre://上一步
                preStpe();
                break;
            case R.id.btnNext://下一步
                nextStpe();
                break;
            case R.id.btnPlay://播放、暂停
                // Playing and preparing pause, and every other state resumes. The same rule is
                // used when returning from the exit screen. Without a player it does nothing.
                if (player == null) {
                    break;
                }
                int playState = player.getPlayerState();
                if (playState == MediaPlayerWrapper.State.STOPPED || playState == MediaPlayerWrapper.State.COMPLETED || playState == MediaPlayerWrapper.State.PAUSED) {
                    player.resumePlayer();
                } else {
                    player.pausePlayer();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Switches between the full control bar and the thin progress bar. Only the showing path
     * restarts the hide countdown, so a bar opened by touch collapses again after three seconds.
     */
    public void checkControlState() {
        if (mClControl.getVisibility() == View.VISIBLE) {
            mClControl.setVisibility(View.GONE);
            mPbProgressSmall.setVisibility(View.VISIBLE);
        } else {
            mClControl.setVisibility(View.VISIBLE);
            mPbProgressSmall.setVisibility(View.GONE);
            startHideControl();
        }
    }

    /**
     * Request 1001 is the exam screen opened on completion; a "NavBack" refresh type closes this
     * screen too. For the exit screen, state 1 finishes and state 2 applies the same pause/resume
     * toggle as the play button.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1001) {
            String refreshType = data.getStringExtra("REFRESH_TYPE");
            if (refreshType != null && refreshType.equals("NavBack")) {
                closeActivity();
            }
        } else if (resultCode == RESULT_OK && requestCode == CourseExitActivity.REQUEST_CODE_COURSE_EXIT) {
            int state = data.getIntExtra("INTENT_EXTRA_1", 0);
            if (state == 1) {
                //退出
                finish();
            } else if (state == 2) {
                //继续学习
                int playState = player.getPlayerState();
                if (playState == MediaPlayerWrapper.State.STOPPED || playState == MediaPlayerWrapper.State.COMPLETED || playState == MediaPlayerWrapper.State.PAUSED) {
                    player.resumePlayer();
                } else {
                    player.pausePlayer();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the progress timer and releases the player before the activity is torn down, and
        // drops a start-learning request still under way, so no player is made after this.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        // stopMedia cancels the progress timer and releases the player.
        stopMedia();
        super.onDestroy();
    }

    /**
     * 停止视频播放
     */
    private void stopMedia() {
        stopProgressMonitor();
        if (player != null) {
            player.stopAndReleasePlayer();
        }
    }


    /**
     * 处理Handler消息
     */
    private class PlayerMessageHandler extends Handler {
        /**
         * Runs on the looper the handler was built on. A progress tick re-reads the position and
         * refreshes the display. A control message collapses the bar, then cancels the hide timer,
         * so each countdown collapses the bar once even though the timer repeats.
         */
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLER_TYPE_PROGRESS) {
                // player is not null-checked here; the timer task only posts this message after
                // confirming the player exists and is prepared.
                currentPosition = player.getCurrentPosition();
                updateDisplay();
            } else if (msg.what == HANDLER_TYPE_CONTROL) {
                if (mClControl != null && mPbProgressSmall != null) {
                    mClControl.setVisibility(View.GONE);
                    mPbProgressSmall.setVisibility(View.VISIBLE);
                }
                stopHideControl();
            }
        }
    }

    /***
     * 定时自动更新进度条
     */
    private void startProgressMonitor() {
        // Cancels any running monitor first so only one progress timer ticks, then starts a new
        // one with no delay and a one-second period.
        stopProgressMonitor();
        progressMonitorTimer = new Timer();
        progressMonitorTimer.schedule(new TimerTask() {
                                          // The handler is built when the task is built, so it
                                          // binds to the looper of the thread calling this method.
                                          // run() then executes on the Timer's background thread
                                          // and only posts messages to that handler.
                                          private final Handler playerHandler = new PlayerMessageHandler();

                                          @Override
                                          public void run() {
                                              // Ticks before the player is prepared are skipped,
                                              // so the bars never read a position from an
                                              // unprepared player.
                                              if (player != null && player.isPrepared()) {
                                                  playerHandler.sendEmptyMessage(HANDLER_TYPE_PROGRESS);
                                              }
                                          }
                                      }, 0,
                PROGRESS_UPDATE_INTERVAL);
    }

    /***
     * 停止更新进度条
     */
    private void stopProgressMonitor() {
        if (progressMonitorTimer != null) {
            progressMonitorTimer.cancel();
            progressMonitorTimer = null;
        }
    }

    /***
     * 定时自动隐藏控制条
     */
    private void startHideControl() {
        // Any pending countdown is cancelled before a new one starts, so every new action restarts
        // the three-second delay.
        stopHideControl();
        hideControlTimer = new Timer();
        hideControlTimer.schedule(new TimerTask() {
                                         private final Handler playerHandler = new PlayerMessageHandler();

                                         @Override
                                         public void run() {
                                             // Posts the collapse request to the handler on the
                                             // main thread, because the views cannot be changed
                                             // from the Timer thread.
                                             playerHandler.sendEmptyMessage(HANDLER_TYPE_CONTROL);
                                         }
                                     }, 3000,
                3000);
    }

    /***
     * 停止自动隐藏控制条
     */
    private void stopHideControl() {
        if (hideControlTimer != null) {
            hideControlTimer.cancel();
            hideControlTimer = null;
        }
    }

    /**
     * 重置视频尺寸
     */

    public void resetVideoSize() {
        //获取视频分辨率
        float videoWidth = player.getVideoWidth();
        // Fits the video inside the screen while keeping its aspect ratio. It scales to full
        // screen width and falls back to full height if that is too tall. Example: a 1280x720
        // video on a 2340x1080 screen gives height 1316.25, which exceeds 1080, so the height
        // becomes 1080 and the width 1080 / 720 * 1280 = 1920.
        float videoHeight = player.getVideoHeight();
        //获取屏幕大小
        float screenWidth = ScreenUtils.getScreenWidth(this);
        float screenHeight = ScreenUtils.getScreenHeight(this);
        float realWidth, realHeight;
        //以最宽位基础
        realWidth = screenWidth;
        realHeight = (realWidth / videoWidth) * videoHeight;
        if (realHeight > screenHeight) {
            realHeight = screenHeight;
            realWidth = (realHeight / videoHeight) * videoWidth;
        }
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mFlMediaPlayer.getLayoutParams();
        // Casting to int truncates, so 607.5 becomes 607.
        params.width = (int) realWidth;
        params.height = (int) realHeight;
        mFlMediaPlayer.setLayoutParams(params);
    }

    /**
     * 更新进度条显示
     */
    public void updateDisplay() {
        // The bars switch to the player's own duration in milliseconds, replacing the album-info
        // value set in initViewData.
        if (player != null && player.isPrepared()) {
            int duration = player.getDuration();
            currentPosition = player.getCurrentPosition();
            if (mPbProgress != null) {
                mPbProgress.setMax(duration);
                mPbProgress.setProgress(currentPosition);
            }
            if (mPbProgressSmall != null) {
                mPbProgressSmall.setMax(duration);
                mPbProgressSmall.setProgress(currentPosition);
            }
            // Remaining time is converted to whole seconds. Example: duration 185000 and position
            // 60500 give 124500 ms, so 124 s, shown as "02:04". At zero or below the label keeps
            // its last value.
            int endPos = duration - currentPosition;
            if (endPos > 0) {
                endPos = (int) (endPos * 0.001);
                mTvTime.setText(formatTime(endPos));
            }

            String[] setpArr = albumInfoModel.getSteps().split(",");
            int currStep = getStepByDuration(currentPosition);
            // The step from the position is raised to minStep. This keeps the step chosen with the
            // buttons on screen even if the position maps to an earlier step.
            if(currStep<minStep){
                currStep = minStep;
            }
            mTvStep.setText("步骤: " + currStep + "/" + (setpArr.length - 1));
        }
    }

    /**
     * SurfaceHolder回调处理器
     */
    private class SurfaceHolderCallbackHandler implements SurfaceHolder.Callback2 {
        /**
         * Each callback hands the current surface to the player so video frames keep drawing after
         * redraws and size changes.
         */
        @Override
        public void surfaceRedrawNeeded(SurfaceHolder surfaceHolder) {    //重绘发生时调用
            if (surfaceHolder != null) {
                player.setVideoDisplaySurface(surfaceHolder);
            }
        }


        /**
         * 创建后立即引发（处理特殊绘画）
         */
        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            try {
                player.setVideoDisplaySurface(surfaceHolder);
            } catch (Exception e) {
                LUtils.e(e);
            }
        }

        /**
         * 更改后立即引发（处理特殊绘画）
         */
        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format,
                                   int width, int height) {
            if (surfaceHolder != null) {
                // Fixes the buffer size to the size just reported, then re-attaches the surface to
                // the player.
                surfaceHolder.setFixedSize(width, height);   //分辨率变化时调用
                player.setVideoDisplaySurface(surfaceHolder);
            }
        }


        /**
         * 销毁之前立即引发（清场）
         */
        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
            if (player != null && player != null) {
                // Detaching the surface before it is destroyed stops the player from drawing into
                // a surface that no longer exists.
                player.setVideoDisplaySurface(null);   //监听销毁的时候调用
            }
        }
    }

    /**
     * 播放器状态事件监听
     */
    public class VideoPlayerStateChangeListener implements MediaPlayerWrapper.StateChangeListener {
        /**
         * 播放状态变更
         */
        @Override
        public void onStateChanged(int videoState) {
            // The button icons change first, then the progress timer runs only while playing.
            // Stopped, paused and completed all cancel it.
            updatePlayState(videoState);
            switch (videoState) {
                case MediaPlayerWrapper.State.STOPPED:
                    stopProgressMonitor();//停止更新进度条
                    break;
                case MediaPlayerWrapper.State.PREPARING: //准备中
                    LUtils.i(TAG, "onStateChanged:PREPARING");
                    break;
                case MediaPlayerWrapper.State.PAUSED: //暂停-停止更新进度条
                    LUtils.i(TAG, "onStateChanged:PAUSED");
                    stopProgressMonitor();
                    break;
                case MediaPlayerWrapper.State.PLAYING: //播放-启动监听进度条
                    LUtils.i(TAG, "onStateChanged:PLAYING");
                    // The loading dialog from the request stays up until playback actually starts.
                    hideLoadingDialog();
                    startProgressMonitor();
                    // The video size is known once playback starts, so the frame is resized on
                    // every transition to playing.
                    resetVideoSize();
                    break;
                case MediaPlayerWrapper.State.COMPLETED: //完成
                    LUtils.i(TAG, "onStateChanged:COMPLETED");
                    stopProgressMonitor();
                    // Blocks the touch toggle for the rest of this screen once the exam flow
                    // begins.
                    isShowPracticeDialog = true;
                    Intent intent = new Intent(mContext, CourseExamActivity.class);
                    intent.putExtra("INTENT_EXTRA_1", mAlbumId);
                    intent.putExtra("INTENT_EXTRA_2", albumInfoModel.getTitle());
                    intent.putExtra("INTENT_EXTRA_3", albumInfoModel.getIsExam());
                    // Request code 1001 is matched in onActivityResult to close this screen after
                    // the exam.
                    startActivityForResult(intent, 1001);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 视频播放界面触摸监听
     */
    public class VideoSurfaceTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Only the finger-up event toggles the bar, so one tap toggles once instead of once
            // per event.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if (!isShowPracticeDialog) {
                    checkControlState();
                }
            }
            // Every touch is consumed, so the whole gesture keeps arriving at this listener.
            return true;
        }
    }

    /**
     * 请求开始学习，获取视频地址
     */
    public void getAlbumInfo(String token) {
        // With no network, the method only shows a toast and returns, so no player is built and
        // the player-guarded actions do nothing.
        if (!NetWorkUtils.isNetConnect(mActivity)) {
            TUtils.showShort(mActivity, getResources().getString(R.string.network_off));
            return;
        }
        RequestAlbumManager.getInstance().requestStartLearning(mContext, mAlbumId, token)
                .subscribe(new Observer<BaseResponseBean<StartLearningModel>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so onDestroy can cancel the request; the loading dialog closes on
                        // error, on completion or when playback starts.
                        mDisposable = d;
                        showLoadingDialog();
                    }

                    @Override
                    public void onNext(BaseResponseBean<StartLearningModel> responseBean) {
                        if (responseBean != null) {
                            StartLearningModel startLearningModel = responseBean.getData();
                            if (startLearningModel != null) {
                                try {
                                    // The address arrives encoded and is decoded with Des3Utils
                                    // before the player is built. A decode failure is caught
                                    // below, and then no player is created.
                                    mMediaUrl = Des3Utils.decode(startLearningModel.getUrl());
                                    initPlayer(); //初始化播放器
                                    initViewData();//初始化界面数据
                                    // Player, view data and playback are set up in this order.
                                    // playVideo needs the player, and initViewData sets the step
                                    // total and starts the hide countdown.
                                    playVideo(false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure, the error text is shown to the user and no player is built.
                        LUtils.e(e);
                        hideLoadingDialog();
                        TUtils.showShort(mContext, e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        hideLoadingDialog();
                    }
                });
    }
}
