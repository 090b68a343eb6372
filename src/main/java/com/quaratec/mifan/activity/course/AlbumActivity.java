/*
 * Shows one album: a list of catalog headers and acts, an intro page, and a video player above
 * them. onCreate reads the album id, initView wires the views, and getAlbumInfo flattens the
 * server's catalogs into mList, where header entries carry a CatalogModel and act entries an
 * ActModel. Tapping an act goes through addClick, which checks login and role, replaces the
 * VideoPlayer and its SurfaceView, starts playback and sends play and learning-record requests.
 * Player state changes drive the play button and a Timer whose ticks reach the seek bars through a
 * Handler. A counter in mediaControlsState makes hide timers that are out of date do nothing,
 * while touch gestures on the media area handle double taps and horizontal drag seeking.
 */
package com.quaratec.mifan.activity.course;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quaratec.base.support.BaseActivity;
import com.quaratec.base.utils.DensityUtil;
import com.quaratec.base.utils.Des3Utils;
import com.quaratec.base.utils.LUtils;
import com.quaratec.base.utils.NetWorkUtils;
import com.quaratec.base.utils.StringUtils;
import com.quaratec.base.utils.SystemUtil;
import com.quaratec.base.utils.TUtils;
import com.quaratec.base.view.TitleView;
import com.quaratec.mifan.R;
import com.quaratec.mifan.activity.course.adapter.AlbumActAdapter;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.handler.OpenActivityHandler;
import com.quaratec.mifan.manager.request.RequestAlbumManager;
import com.quaratec.mifan.media.MediaPlayerWrapper;
import com.quaratec.mifan.media.VideoPlayer;
import com.quaratec.mifan.model.ActModel;
import com.quaratec.mifan.model.CatalogModel;
import com.quaratec.mifan.model.bo.ActVo;
import com.quaratec.mifan.model.bo.AlbumActBo;
import com.quaratec.mifan.utils.ParamsUtil;
import com.quaratec.net.bean.BaseResponseBean;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The click listener serves the title view, the tab buttons and every player button. The adapter's
 * ActListener calls back into addClick with the tapped row's position.
 */
public class AlbumActivity extends BaseActivity implements View.OnClickListener, AlbumActAdapter.ActListener {
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * One flat list shared with the adapter, so list positions equal row positions. A catalog
     * entry has a null ActModel, and getFirstActIndex and getLastActIndex skip such entries.
     */
    private List<ActVo> mList;
    private AlbumActAdapter mAdapter;
    private TitleView mTitleView;
    private TextView mNameTextView;
    private TextView mTextView41;
    private TextView mCountTextView;
    private TextView mTextView51;
    private TextView mDifTextView;
    private LinearLayout mTitleLinerLayout;
    private Button mActBtn;
    private ImageView mImageView18;
    private Button mInfoBtn;
    private LinearLayout mSwitchLayout;
    private ViewPager mViewPage;
    private RelativeLayout mRootMedia;
    /**
     * Both overlays and the windowed seek bar are switched between VISIBLE and GONE only by
     * toggleFullScreen, according to the mode.
     */
    View mOverlayWindowed;
    View mOverlayFullscreen;

    private RelativeLayout mVideoPlayerLayout;
    private FrameLayout mFlMediaPlayer;
    private SurfaceView mSurfaceView;
    private TextView mTxtName;
    private ImageView mImgShare;
    private ImageView mIvBack;
    private RelativeLayout mProgressDialog;
    private TextView mTvProgress;
    private TextView mTvDuration;
    private ImageView mImgPlayerRew;
    private TextView mTxtPlayer;
    private ImageView mImgPlayerFf;
    private ImageView mIvLoading;

    private ImageView mBtnPlay;
    private ImageView mBtnPlayerFf15Windowed;
    private ImageView mBtnPlayerRew15Windowed;
    /**
     * Display-only bar: its touch listener consumes every event, and updateDisplay feeds it the
     * same max, progress and buffer values as the other two bars.
     */
    private SeekBar mSeekBarWindowedMinimized;
    private ImageView mBtnFullscreen;
    private TextView mTvProgressWindowed;
    private TextView mTvDurationWindowed;
    SeekBar mSeekBarWindowed;
    private TextView mTvProgressFullscreen;
    private TextView mTvDurationFullscreen;
    SeekBar mSeekBarFullscreen;
    private ImageView mBtnPlayerFf15Fullscreen;
    private ImageView mBtnPlayerRew15Fullscreen;


    /**
     * Null until the first act is chosen. Each addClick releases the old instance through
     * stopMedia, and initPlayer then builds a new one.
     */
    private VideoPlayer player;
    /**
     * Mirrors whether the header block is hidden, so hideView changes visibility only when the
     * requested state differs.
     */
    private boolean isHide;
    WebView mWebiew;


    /**
     * The act now loaded into the player. resetVideoSize and the fullscreen branch of
     * toggleFullScreen both return early while it is null.
     */
    private ActVo mCurrentActVo;

    /**
     * Kept across pause and resume; onResume hands it back to toggleFullScreen so the window
     * flags, orientation and sizes match the stored mode.
     */
    private boolean isFullScreen;

    /**
     * Gesture state for VideoSurfaceTouchListener: the down point of the current touch and the
     * flags that say how the drag was classified.
     */
    protected float mDownX, mDownY, mMoveY;
    /**
     * Down time of the last single tap. After a detected double tap it is not updated, so with
     * downs at t, t+300 and t+700 ms the second toggles play and the third is measured against t,
     * is 700 ms apart and starts a new pair.
     */
    private long mLastDownTime;

    private RecyclerView mCanContentView;


    View mActView;
    View mIntroView;

    // 视频播放进度刷新时间间隔1s
    private static final int PROGRESS_UPDATE_INTERVAL = 1000;
    /**
     * The what code of the tick message sent from the progress timer thread to
     * PlayerMessageHandler.
     */
    private static final int HANDLER_TYPE_PROGRESS = 0;


    /**
     * A cancelled Timer can't schedule again, so startProgressMonitor always builds a fresh one,
     * and stopProgressMonitor leaves this null.
     */
    private Timer progressMonitorTimer = new Timer();
    /**
     * The act's media URL after Des3Utils.decode; initPlayer passes it to the new VideoPlayer.
     */
    private String mMediaUrl;
    private long mAlbumId;

    /**
     * Start offset in ms for the next play or replay from STOPPED or COMPLETED; it is reset to 0
     * once used. A seek bar release while there is no player, or while the player is stopped,
     * stores its position here.
     */
    private int startPlayPosition;
    /**
     * -1 when no seek bar is being dragged, otherwise the dragged progress in ms. While it is 0 or
     * more, updateDisplay leaves every bar alone.
     */
    private int trackingProgress = -1;
    /**
     * Last known play position in ms, refreshed by each tick and moved by seekRelatively. Drag
     * seeking measures its offsets from this value.
     */
    public int currentPosition;
    protected boolean mTouchingProgressBar = false;
    protected boolean mChangePosition = false;
    protected boolean mShowVKey = false;
    protected boolean mFirstTouch = false;
    /**
     * Pixels the finger must move from the down point, on either axis, before a drag is classified
     * as horizontal or vertical.
     */
    public static final int THRESHOLE = 40;
    /**
     * Compared with the distance from the down point to the right or bottom screen edge. A
     * horizontal drag becomes a seek only when that distance is larger.
     */
    protected int mSeekEndOffset;
    /**
     * Seek offset in ms, relative to currentPosition, chosen by the current horizontal drag.
     * dismissProgressDialog applies it on finger up.
     */
    private int mTrackingProgressPosition;

    /**
     * Largest gap in ms between two finger downs that still counts as a double tap.
     */
    private static final int MIN_LONG_INTERVAL_TIME = 500;

    /**
     * Delay in ms after which a scheduled HideMediaControlsTimerTask tries to hide the controls.
     */
    private static final int MEDIA_CONTROL_DISPLAY_DURATION_DURING_PLAYING = 3 * 1000;

    private static final int HANDLER_TYPE_CONTROL = 1;
    private Timer mediaControlTimer = new Timer();
    /**
     * Bumped by every show and every hide. A hide task carries the value from its scheduling and
     * runs only if it is unchanged. Example: a show at 0 s sets 1 and schedules task(1); a second
     * show at 2 s sets 2; at 3 s task(1) sees 2 and does nothing; task(2) hides at 5 s.
     */
    private final AtomicInteger mediaControlsState = new AtomicInteger();

    /**
     * Tab indicator positions in pixels: offset is a quarter of the screen width, and one is three
     * quarters minus 10 dp; the indicator animates between these.
     */
    private int offset = 0;
    private int currIndex = 0;
    private int one;
    private ArrayList<View> pageviewList;
    /**
     * Allows one header hide or show per scroll phase; every scroll state change sets it back to
     * true.
     */
    private boolean canHide = true;

    /**
     * Running sum of vertical scroll deltas, used only in the scroll log line.
     */
    private int totalDy;
    /**
     * Whether the controls are currently shown; a tap with no seek shows them when false and hides
     * them when true.
     */
    private boolean isShowMediaControl;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: mList must exist before initView hands it to the adapter, and
        // getAlbumInfo fills that same list afterwards. The album id is -1 when the intent has no
        // extra.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        mAlbumId = getIntent().getLongExtra("INTENT_EXTRA_1", -1);
        mList = new ArrayList<>();
        initView();
        getAlbumInfo();
    }

    @Override
    protected void onDestroy() {
        // Cancels the progress timer and releases the player before the activity goes away.
        stopMedia();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the stored mode, because the layout params and window flags are set from code
        // and not from the layout file.
        toggleFullScreen(isFullScreen);
    }

    private void initView() {

        mRootMedia = (RelativeLayout) findViewById(R.id.rootMedia);

        // The windowed seek bar is looked up here and again below; both lookups resolve to the
        // same view id.
        mVideoPlayerLayout = (RelativeLayout) findViewById(R.id.videoPlayerLayout);
        mFlMediaPlayer = (FrameLayout) findViewById(R.id.mediaPlayer);
        mSeekBarWindowed = (SeekBar) findViewById(R.id.seekBarWindowed);
        mSeekBarFullscreen = (SeekBar) findViewById(R.id.seekBarFullscreen);

        mOverlayWindowed = findViewById(R.id.overlayWindowed);
        mOverlayFullscreen = findViewById(R.id.overlayFullscreen);



        mTitleView = (TitleView) findViewById(R.id.titleView);
        mTitleView.setOnTitleViewClickListener(this);
        mNameTextView = (TextView) findViewById(R.id.nameTextView);
        mTextView41 = (TextView) findViewById(R.id.textView41);
        mCountTextView = (TextView) findViewById(R.id.countTextView);
        mTextView51 = (TextView) findViewById(R.id.textView51);
        mDifTextView = (TextView) findViewById(R.id.difTextView);
        mTitleLinerLayout = (LinearLayout) findViewById(R.id.titleLinerLayout);
        mActBtn = (Button) findViewById(R.id.actBtn);
        mActBtn.setOnClickListener(this);
        mImageView18 = (ImageView) findViewById(R.id.imageView18);
        mInfoBtn = (Button) findViewById(R.id.infoBtn);
        mInfoBtn.setOnClickListener(this);
        mSwitchLayout = (LinearLayout) findViewById(R.id.switchLayout);
        mViewPage = (ViewPager) findViewById(R.id.viewPage);


        mBtnPlay = (ImageView) findViewById(R.id.btn_play);
        mBtnPlay.setOnClickListener(this);
        mBtnPlayerFf15Windowed = (ImageView) findViewById(R.id.btn_player_ff15_windowed);
        mBtnPlayerFf15Windowed.setOnClickListener(this);
        mBtnPlayerRew15Windowed = (ImageView) findViewById(R.id.btn_player_rew15_windowed);
        mBtnPlayerRew15Windowed.setOnClickListener(this);
        mBtnFullscreen = (ImageView) findViewById(R.id.btn_fullscreen);
        mBtnFullscreen.setOnClickListener(this);
        mSeekBarWindowed = (SeekBar) findViewById(R.id.seekBarWindowed);
        mSeekBarWindowed.setOnClickListener(this);
        mTvProgressWindowed = (TextView) findViewById(R.id.tv_progress_windowed);
        mTvDurationWindowed = (TextView) findViewById(R.id.tv_duration_windowed);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(this);
        mImgShare = (ImageView) findViewById(R.id.img_share);
        mTxtName = (TextView) findViewById(R.id.txt_name);
        mBtnPlayerFf15Fullscreen = (ImageView) findViewById(R.id.btn_player_ff15_fullscreen);
        mBtnPlayerFf15Fullscreen.setOnClickListener(this);
        mBtnPlayerRew15Fullscreen = (ImageView) findViewById(R.id.btn_player_rew15_fullscreen);
        mBtnPlayerRew15Fullscreen.setOnClickListener(this);
        mTvProgressFullscreen = (TextView) findViewById(R.id.tv_progress_fullscreen);
        mTvDurationFullscreen = (TextView) findViewById(R.id.tv_duration_fullscreen);
        mIvLoading = (ImageView) findViewById(R.id.iv_loading);
        mSeekBarWindowedMinimized = (SeekBar) findViewById(R.id.seekBarWindowedMinimized);
        mTvProgress = (TextView) findViewById(R.id.tv_progress);
        mTvDuration = (TextView) findViewById(R.id.tv_duration);
        mImgPlayerRew = (ImageView) findViewById(R.id.img_player_rew);
        mTxtPlayer = (TextView) findViewById(R.id.txt_player);
        mImgPlayerFf = (ImageView) findViewById(R.id.img_player_ff);

        mProgressDialog = (RelativeLayout) findViewById(R.id.progress_dialog);


        // Must run before the two lookups below, because it inflates mActView and mIntroView,
        // which contain the list and the web view.
        initViewPage();

        mCanContentView = (RecyclerView) mActView.findViewById(R.id.can_content_view);
        mWebiew = (WebView) mIntroView.findViewById(R.id.webview);


        mLayoutManager = new LinearLayoutManager(this);
        mCanContentView.setLayoutManager(mLayoutManager);
        mAdapter = new AlbumActAdapter(this);
        // The adapter receives mList itself, so entries appended later in getAlbumInfo appear
        // after notifyDataSetChanged.
        mAdapter.setmList(mList);
        mCanContentView.setAdapter(mAdapter);
        mAdapter.mListener = this;


        // Scrolling the act list down hides the header block and scrolling up shows it, at most
        // once per scroll phase, and reaching the top always shows it.
        mCanContentView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Reset on every state change (dragging, settling, idle), so the next phase may
                // again hide or show the header once.
                canHide = true;
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                    //获取第一个完全显示的ItemPosition
                    int firstCompletelyVisibleItemPosition = linearManager.findFirstCompletelyVisibleItemPosition();

                    // Whenever the first row is fully visible the list is at its top, so the
                    // header is forced visible even if a hide fired earlier in this phase.
                    if (firstCompletelyVisibleItemPosition == 0) {
                        hideView(false);
                    }


                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalDy = totalDy + dy;

                System.out.println("x==" + dx + "     ----y==" + dy + "     ---totalDy==" + totalDy);
                // A step must exceed 5 px either way. Example: dy = 12 hides the header and clears
                // canHide, so the later steps of the same phase are ignored; dy = 3 does nothing.
                if (canHide) {
                    if (dy > 5) {
                        hideView(true);
                        canHide = false;
                    }
                    if (dy < -5) {
                        hideView(false);
                        canHide = false;
                    }

                }
            }
        });


        // Returning true consumes each touch, so the minimized bar never moves under the finger.
        mSeekBarWindowedMinimized.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // One listener per bar; the flag lets each listener ignore events while its bar belongs to
        // the mode that is not showing.
        mSeekBarWindowed.setOnSeekBarChangeListener(new SeekBarChangeListener(false));
        mSeekBarFullscreen.setOnSeekBarChangeListener(new SeekBarChangeListener(true));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actBtn:
                // Selecting a tab sets only the isFullScreen flag; the window and sizes follow it
                // at the next toggleFullScreen call, such as the one in onResume.
                mViewPage.setCurrentItem(0);
                isFullScreen = false;
                break;
            case R.id.infoBtn:
                mViewPage.setCurrentItem(1);
                // The intro tab always hides the header block; the page listener does the same
                // when the pager is swiped to page 1.
                mTitleLinerLayout.setVisibility(View.GONE);
                isFullScreen = false;
                break;


            case R.id.btn_play:
                // With no player yet, the button starts the first act entry, skipping catalog
                // headers; if the list holds no act, nothing happens.
                if (player == null) {
                    if (mList.size() > 0) {
                        if (getFirstActIndex() > -1)
                            addClick(getFirstActIndex());
                    }
                    return;
                }
                // Same state rules as playVideo: STOPPED or COMPLETED start from startPlayPosition
                // (replay when completed), PAUSED resumes, and any other state pauses.
                switch (player.getPlayerState()) {
                    case MediaPlayerWrapper.State.STOPPED:
                    case MediaPlayerWrapper.State.COMPLETED:
                        try {

                            if (player.getPlayerState() == MediaPlayerWrapper.State.COMPLETED) {
                                player.replay(startPlayPosition);
                            } else {
                                player.play(startPlayPosition);
                            }
                            // The stored start offset is used once; later plays start from 0
                            // unless a seek bar release stores a new one.
                            startPlayPosition = 0;
                        } catch (Exception ex) {
                            TUtils.showShort(this, "加载视频失败，请稍后再试。");
                            Log.e("Video", "Play video failed.");
                            ex.printStackTrace();
                        }
                        if (!isFullScreen) { //小屏显示
                        } else {
                            //全屏显示
                        }
                        break;
                    case MediaPlayerWrapper.State.PAUSED:
                        player.resumePlayer();
                        if (!isFullScreen) { //小屏显示
                        } else {
                            //全屏显示
                        }
                        break;
                    default:
                        player.pausePlayer();
                        break;
                }
                break;
            case R.id.btn_player_ff15_windowed:
                // Both windowed and fullscreen skip buttons move 15000 ms relative to
                // currentPosition.
                seekRelatively(15000);
                break;
            case R.id.btn_player_rew15_windowed:
                seekRelatively(-15000);
                break;
            case R.id.btn_fullscreen:
                toggleFullScreen(!isFullScreen);
                break;
            case R.id.iv_back:
                // The back icon only leaves fullscreen; it never closes the screen.
                toggleFullScreen(false);
                break;
            case R.id.btn_player_ff15_fullscreen:
                seekRelatively(15000);
                break;
            case R.id.btn_player_rew15_fullscreen:
                seekRelatively(-15000);
                break;

        }
    }

    /**
     * The progress timer is cancelled first, so no later tick queues a message that reads the
     * player after release. The field keeps the released instance until addClick replaces it.
     */
    private void stopMedia() {
        stopProgressMonitor();
        if (player != null) {
            player.stopAndReleasePlayer();
        }
    }

    /**
     * Returns the index of the first entry with an ActModel, or -1 for an empty list or a list of
     * only headers. Example: [catalog, act, act] gives 1.
     */
    private int getFirstActIndex(){
        int index=-1;
        for (int i=0;i< mList.size();i++){
            ActVo actVo= mList.get(i);
            if(actVo.getActModel()!=null){
                index=i;
                return index;
            }
        }
        return  index;
    }
    /**
     * Scans from the end with i counting down from size to 1 and reading i - 1. Example: [catalog,
     * act, act, catalog] gives 2; a list with no act gives -1.
     */
    private int getLastActIndex(){
        int index=-1;
        for (int i= mList.size();i>0;i--){
            ActVo actVo= mList.get(i-1);
            if(actVo.getActModel()!=null){
                index=i-1;
                return index;
            }
        }
        return  index;
    }

    @Override
    public void addClick(int position) {

        // Without a login the user is sent to the login screen, and nothing is played or
        // requested.
        if (CacheCenter.getInstance().isLogin()) {
            // Users with role id 4 get a dialog instead of playback; item 0 opens the VIP purchase
            // screen and item 1 only closes the dialog.
            if (CacheCenter.getInstance().getUserModel().getFkUserRoleTid() == 4) {
                Dialog dialog = new AlertDialog.Builder(mContext)
                        .setTitle("开通VIP开始学习")
                        .setItems(new String[]{"立即开通", "取消"}, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    OpenActivityHandler.OpenBuyVipActivity(mActivity);
                                }
                            }
                        }).create();
                dialog.show();
            } else {
                // Positions past the end are ignored. The entry at the position must be an act,
                // because its ActModel is read without a check.
                if (position < mList.size()) {
                    // The old player and its timer are stopped before the new act's player is
                    // built.
                    stopMedia();
                    ActVo actVo = mList.get(position);
                    mCurrentActVo = actVo;
                    mNameTextView.setText(actVo.getActModel().name);
                    System.out.println("点击了  name" + actVo.getActModel().name);
                    try {
                        // If decoding or player setup throws, the trace is printed and the play
                        // and record requests below are still sent.
                        mMediaUrl = Des3Utils.decode(actVo.getActModel().mediaUrl);
                        initPlayer();
                        playVideo(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The play and learning records go out on every act tap; the finish record
                    // goes only when the tapped act is the last act entry in the list.
                    requestGetActPlay(actVo.getActModel().tid);
                    requestAddLearnRecord(actVo.getActModel().tid);
                    if (position==getLastActIndex()){
                        requestFinishLearnRecord(actVo.getActModel().tid);
                    }

                }
            }

        } else {
            OpenActivityHandler.OpenLoginPasswordActivity(this, true);
        }
    }

    /**
     * true hides the header block and false shows it; isHide keeps repeated calls from touching
     * visibility again.
     */
    public void hideView(boolean status) {
        if (status) {
            if (!isHide) {
                isHide = true;
                mTitleLinerLayout.setVisibility(View.GONE);
            }
        } else {
            if (isHide) {
                isHide = false;
                mTitleLinerLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @SuppressWarnings("deprecation")
    public void initPlayer() {

        if (StringUtils.isNullOrEmpty(mMediaUrl)) {
            TUtils.showShort(this, "视频地址不能为空！");
        }
        player = new VideoPlayer(mMediaUrl, this, MediaPlayerWrapper.VIDEO);
        // 监听播放状态变化
        player.setStateChangeListener(new VideoPlayerStateChangeListener());

        // The previous act's surface is taken out, so only the current act's surface stays.
        if (mSurfaceView != null) {
            mFlMediaPlayer.removeView(mSurfaceView);
        }
        mSurfaceView = new SurfaceView(this);
        // The surface first fills its frame; resetVideoSize later sets the frame itself to the
        // video's aspect ratio.
        mSurfaceView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT));
        mFlMediaPlayer.addView(mSurfaceView);

        mSurfaceView.getHolder().addCallback(new SurfaceHolderCallbackHandler());

        // The touch listener is installed only here, after a player exists, so the gesture code
        // can read player without a null check.
        mRootMedia.setOnTouchListener(new VideoSurfaceTouchListener());


        // Shows the controls and schedules their hide 3 s later.
        showMediaControls();

    }

    /**
     * Starts, resumes or pauses according to the player's state. With seekToRecordPosition true, a
     * PAUSED player restarts from 0 instead of resuming; addClick passes false.
     */
    private void playVideo(boolean seekToRecordPosition) {
        if (player == null) {
            return;
        }
        switch (player.getPlayerState()) {
            case MediaPlayerWrapper.State.STOPPED:
            case MediaPlayerWrapper.State.COMPLETED:
                try {

                    if (player.getPlayerState() == MediaPlayerWrapper.State.COMPLETED) {
                        player.replay(startPlayPosition);
                    } else {
                        player.play(startPlayPosition);
                    }
                    // The start offset is used once, the same as in the play button branch of
                    // onClick.
                    startPlayPosition = 0;
                } catch (Exception ex) {
                    TUtils.showShort(mContext, "加载视频失败，请稍后再试。");
                    LUtils.e(ex);
                    ex.printStackTrace();
                }
                break;
            case MediaPlayerWrapper.State.PAUSED:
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

    /**
     * 调整播放尺寸
     */
    public void resetVideoSize() {
        // Fits the video into mRootMedia's layout size while keeping its aspect ratio: width
        // first, then height if the first result is too tall. Example: container 1080x607 and
        // video 1280x720 give 1080*720/1280 = 607.5, above 607, so the frame becomes 607*1280/720
        // = 1079 by 607. It relies on toggleFullScreen having set concrete pixel sizes on
        // mRootMedia.
        if (player == null) {
            return;
        }
        if (mCurrentActVo == null) {
            return;
        }
        float videoWidth = player.getVideoWidth();
        float videoHeight = player.getVideoHeight();
        float videoPlayerWidth = mRootMedia.getLayoutParams().width;
        float videoPlayerHeight = mRootMedia.getLayoutParams().height;

        float realWidth = videoPlayerWidth;
        float realHeight = (videoPlayerWidth * videoHeight / videoWidth);

        if (realHeight > videoPlayerHeight) {
            realHeight = videoPlayerHeight;
            realWidth = (videoPlayerHeight * videoWidth / videoHeight);
        }
        mFlMediaPlayer.getLayoutParams().width = (int) realWidth;
        mFlMediaPlayer.getLayoutParams().height = (int) realHeight;

    }

    public void toggleFullScreen(boolean isFullScreen) {
        // The flag is stored before any early return, so onResume later applies the latest
        // requested mode.
        this.isFullScreen = isFullScreen;
        float playerVideoWidth, playerVideoLength;
        if (player == null) {

        } else {
            playerVideoWidth = player.getVideoWidth();
            playerVideoLength = player.getVideoHeight();
        }

        if (isFullScreen) {
            // Without a current act, fullscreen leaves the layout as it is and skips
            // resetVideoSize.
            if (mCurrentActVo == null) {
                return;
            }

            // Acts with stypeType 1 stay portrait: the short screen side becomes the width and the
            // long side the height. Example: on a 1080x1920 screen, with 2 dp = 6 px and a 72 px
            // status bar, the box is 1080 by 1920 - 6 + 72 = 1986.
            if (mCurrentActVo.getActModel().stypeType.intValue() == 1) {
                mRootMedia.setBackgroundColor(Color.BLACK);
                int width = SystemUtil.getScreenWidth(this);
                int height = SystemUtil.getScreenHeight(this);
                int w = width > height ? height : width;
                int h = width > height ? width : height;
                h = h - DensityUtil.dp2px(this, 2);
                h = h + SystemUtil.getStatusBarHeight(this);
                RelativeLayout.LayoutParams videoPlayerLayoutParams = new RelativeLayout.LayoutParams(w, h);
                videoPlayerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                mRootMedia.setLayoutParams(videoPlayerLayoutParams);

                mOverlayWindowed.setVisibility(View.GONE);
                mSeekBarWindowed.setVisibility(View.GONE);
                mOverlayFullscreen.setVisibility(View.VISIBLE);
                mTitleView.setVisibility(View.GONE);
            } else {
                //设置全屏
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                //设置横屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);


                mRootMedia.setBackgroundColor(Color.BLACK);
                //全屏
                int width = SystemUtil.getScreenWidth(this);
                // The orientation request may not have taken effect yet, so the larger reported
                // side is taken as the width and the smaller as the height, whichever way the
                // screen currently reports.
                int height = SystemUtil.getScreenHeight(this);
                int w = width > height ? width : height;
                int h = width > height ? height : width;

                h = h - DensityUtil.dp2px(this, 2);
                h = h + SystemUtil.getStatusBarHeight(this);
                RelativeLayout.LayoutParams videoPlayerLayoutParams = new RelativeLayout.LayoutParams(w, h);
                videoPlayerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                mRootMedia.setLayoutParams(videoPlayerLayoutParams);

                mOverlayWindowed.setVisibility(View.GONE);
                mSeekBarWindowed.setVisibility(View.GONE);
                mOverlayFullscreen.setVisibility(View.VISIBLE);
                mTitleView.setVisibility(View.GONE);

            }
        } else {
            //清除全屏
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // Windowed mode goes back to portrait with a 16:9 box across the short side. Example:
            // 1080x1920 gives 1080 by 1080*9/16 = 607 in integer division.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            mRootMedia.setBackgroundColor(Color.WHITE);
            //半屏
            int width = SystemUtil.getScreenWidth(this);
            int height = SystemUtil.getScreenHeight(this);
            //判断宽高
            int w = height > width ? width : height;
            int h = height > width ? (width * 9 / 16) : (height * 9 / 16);

            RelativeLayout.LayoutParams videoPlayerLayoutParams = new RelativeLayout.LayoutParams(w, h);
            videoPlayerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mRootMedia.setLayoutParams(videoPlayerLayoutParams);

            mOverlayWindowed.setVisibility(View.VISIBLE);
            mSeekBarWindowed.setVisibility(View.VISIBLE);
            mTitleView.setVisibility(View.VISIBLE);
            mOverlayFullscreen.setVisibility(View.GONE);

        }
        // The container has just changed size, so the video frame inside it is refitted.
        resetVideoSize();
    }

    private boolean ratioBasisHeight(int width, int height) {
        double whRatio = (double) width / height;
        double ratio = 16.0 / 9.0;
        return (whRatio >= ratio) ? true : false;
    }

    /**
     * Any running timer is stopped first, so at most one timer ticks. The first tick fires at
     * once, then every second, and only while the player is prepared. The Handler is built with
     * the task object, on the thread calling this method, and takes that thread's Looper, so the
     * timer thread only sends messages to it.
     */
    private void startProgressMonitor() {
        stopProgressMonitor();
        progressMonitorTimer = new Timer();
        progressMonitorTimer.schedule(new TimerTask() {

            private final Handler playerHandler = new PlayerMessageHandler();

            @Override
            public void run() {
                if (player != null && player.isPrepared()) {
                    playerHandler.sendEmptyMessage(HANDLER_TYPE_PROGRESS);
                }
            }
        }, 0, PROGRESS_UPDATE_INTERVAL);
    }

    /**
     * On each tick, reads the play position and refreshes the bars and time labels through
     * updateDisplay.
     */
    private class PlayerMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLER_TYPE_PROGRESS) {
                currentPosition = player.getCurrentPosition();
                updateDisplay();

            }
        }
    }

    /**
     * Pushes duration, position and buffered position into all three bars, so bar units are
     * milliseconds, and writes the formatted times to both sets of labels.
     */
    public void updateDisplay() {
        // While the user drags a seek bar, the tick leaves the bars alone, so it neither moves the
        // thumb under the finger nor ends the drag.
        if (player == null || !player.isPrepared() || trackingProgress >= 0) {
            return;
        }
        int totalTimeDuration = player.getDuration();
        currentPosition = player.getCurrentPosition();
        int bufferingPosition = player.getBufferingPosition();

        mSeekBarWindowed.setMax(totalTimeDuration);
        mSeekBarWindowed.setProgress(currentPosition);
        mSeekBarWindowed.setSecondaryProgress(bufferingPosition);

        mSeekBarWindowedMinimized.setMax(totalTimeDuration);
        mSeekBarWindowedMinimized.setProgress(currentPosition);
        mSeekBarWindowedMinimized.setSecondaryProgress(bufferingPosition);

        mSeekBarFullscreen.setMax(totalTimeDuration);
        mSeekBarFullscreen.setProgress(currentPosition);
        mSeekBarFullscreen.setSecondaryProgress(bufferingPosition);


        mTvDurationWindowed.setText(ParamsUtil.millsecondsToStr(totalTimeDuration));
        mTvDurationFullscreen.setText(ParamsUtil.millsecondsToStr(totalTimeDuration));

        mTvProgressWindowed.setText(ParamsUtil.millsecondsToStr(currentPosition));
        mTvProgressFullscreen.setText(ParamsUtil.millsecondsToStr(currentPosition));
        int remainingTimeDurationInMilliSeconds = totalTimeDuration - currentPosition;
        if (remainingTimeDurationInMilliSeconds > 0) {
            final int remainingTimeDurationInSeconds = (int) (remainingTimeDurationInMilliSeconds * 0.001);
        }

        LUtils.i("Test-Step", "currentPosition:" + currentPosition + "|duration:" + totalTimeDuration);
    }

    /**
     * Moves currentPosition by the difference and seeks there. Example: at 10000 ms a -15000
     * rewind passes -5000 to seekTo and then stores 0.
     */
    private void seekRelatively(int difference) {
        currentPosition += difference;
        if (player != null) {
            player.seekTo(currentPosition);
        }
        if (currentPosition < 0)
            currentPosition = 0;
    }

    /**
     * The sign of deltaX picks the forward or back label and the matching icon; 0 counts as back.
     * The same overlay serves finger drags and seek bar drags.
     */
    private void showProgressDialog(float deltaX, String seekTime, String totalTime, String scrollTime) {
        if (mProgressDialog.getVisibility() == View.GONE) {

            mProgressDialog.setVisibility(View.VISIBLE);
        }
        mTvProgress.setText(seekTime);
        mTvDuration.setText(totalTime);
        mTxtPlayer.setText((deltaX > 0 ? "前进" : "后退") + scrollTime);
        mImgPlayerFf.setVisibility(deltaX > 0 ? View.VISIBLE : View.GONE);
        mImgPlayerRew.setVisibility(deltaX > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Applies the drag offset only if the overlay was showing, so a tap with no drag does not
     * seek. It is reached on finger up and when a seek bar drag ends through a programmatic
     * change.
     */
    protected void dismissProgressDialog() {
        if (mProgressDialog.getVisibility() == View.VISIBLE) {
            mProgressDialog.setVisibility(View.GONE);
            seekRelatively(mTrackingProgressPosition);
        }
    }

    private void showMediaControls() {
        showMediaControls(false);
    }

    /**
     * Each call bumps the counter, shows the controls and schedules a new hide task on
     * mediaControlTimer for 3 s later; any hide task scheduled earlier then finds the counter
     * changed and does nothing.
     */
    private void showMediaControls(boolean p) {
        isShowMediaControl = true;
        boolean isPermanent = isFullScreen() || p;
        final int currentState = mediaControlsState.incrementAndGet();
        mVideoPlayerLayout.setVisibility(View.VISIBLE);

        mediaControlTimer.schedule(new HideMediaControlsTimerTask(currentState),
                MEDIA_CONTROL_DISPLAY_DURATION_DURING_PLAYING);


    }

    /**
     * The counter is bumped here too, so a hide task still pending from an earlier show will not
     * run. Visibility is set to GONE unless the controls are already gone with zero alpha.
     */
    private void hideMediaControls() {
        isShowMediaControl = false;
        boolean isShouldRemainDisplay = isFullScreen();
        final int currentState = mediaControlsState.incrementAndGet();
        if (mVideoPlayerLayout.getVisibility() != View.GONE || mVideoPlayerLayout.getAlpha() != 0f) {
            if (mVideoPlayerLayout != null)
                mVideoPlayerLayout.setVisibility(View.GONE);

        }

    }

    /**
     * Runs on the timer thread and compares the counter there, then posts the hide to the UI
     * thread, since views may only be changed on that thread.
     */
    private class HideMediaControlsTimerTask extends TimerTask {
        private final int mState;

        private HideMediaControlsTimerTask(int state) {
            mState = state;
        }

        @Override
        public void run() {
            if (mediaControlsState.get() == mState) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideMediaControls();
                    }
                });
            }
        }
    }

    public void updatePlayState(int state) {

    }

    /**
     * Safe to call repeatedly: after the first call the field is null and later calls return at
     * once.
     */
    private void stopProgressMonitor() {
        if (progressMonitorTimer != null) {
            progressMonitorTimer.cancel();
            progressMonitorTimer = null;
        }
    }

    /**
     * Maps each player state to the loading spinner, the play button icon and whether the progress
     * timer runs.
     */
    public class VideoPlayerStateChangeListener implements MediaPlayerWrapper.StateChangeListener {

        /*
         * This method is called by the MediaPlayerWrapper when its state changes.
         *
         * @see com.quaratec.mifan.media.MediaPlayerWrapper.StateChangeListener#onStateChanged(int)
         */

        @Override
        public void onStateChanged(int state) {
            updatePlayState(state);
            switch (state) {
                case MediaPlayerWrapper.State.PREPARING:
                    LUtils.i(TAG, "onStateChanged:PREPARING");
                    if (mIvLoading != null) {
                        mIvLoading.setVisibility(View.VISIBLE);
                        ((AnimationDrawable) mIvLoading.getDrawable()).start();
                    }
                    // While preparing, the button already carries the pause icon but stays hidden
                    // until playback starts.
                    mBtnPlay.setImageResource(R.drawable.player_pause);
                    mBtnPlay.setVisibility(View.GONE);
                    break;
                case MediaPlayerWrapper.State.PLAYING:
                    LUtils.i(TAG, "onStateChanged:PLAYING");
                    hideLoadingDialog();
                    // The timer starts only once playing, and the PAUSED, COMPLETED and STOPPED
                    // cases stop it, so ticks run only during playback.
                    startProgressMonitor();

                    if (mIvLoading != null) {
                        mIvLoading.setVisibility(View.GONE);
                        ((AnimationDrawable) mIvLoading.getDrawable()).stop();
                    }
                    mBtnPlay.setImageResource(R.drawable.player_pause);

                    mBtnPlay.setVisibility(View.VISIBLE);
                    // runOnUiThread runs the resize at once when already on the main thread and
                    // posts it otherwise.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            resetVideoSize();
                        }
                    });

                    break;
                case MediaPlayerWrapper.State.PAUSED:
                    LUtils.i(TAG, "onStateChanged:PAUSED");
                    stopProgressMonitor();
                    if (mIvLoading != null) {
                        mIvLoading.setVisibility(View.GONE);
                        ((AnimationDrawable) mIvLoading.getDrawable()).stop();
                    }
                    mBtnPlay.setImageResource(R.drawable.player_play);

                    mBtnPlay.setVisibility(View.VISIBLE);
                    break;
                case MediaPlayerWrapper.State.COMPLETED:
                    LUtils.i(TAG, "onStateChanged:COMPLETED");
                    stopProgressMonitor();

                    if (mIvLoading != null) {
                        mIvLoading.setVisibility(View.GONE);
                        ((AnimationDrawable) mIvLoading.getDrawable()).stop();
                    }
                    if (player.isPrepared()) {

                        int duration = player.getDuration();

                        int position = player.getCurrentPosition();
                        // The replay icon appears only when playback ended within 5 s of the end.
                        // Example: duration 60000 and position 57000 give 3000 < 5000, so replay;
                        // position 0 gives the play icon.
                        if (position > 0 && duration > 0 && (duration - position < 5000)) {
                            mBtnPlay.setImageResource(R.drawable.icon_replay);
                        } else {
                            mBtnPlay.setImageResource(R.drawable.player_play);
                        }

                    }
                    mBtnPlay.setVisibility(View.VISIBLE);
                    break;
                case MediaPlayerWrapper.State.STOPPED:
                    stopProgressMonitor();
                    if (mIvLoading != null) {
                        mIvLoading.setVisibility(View.GONE);
                        ((AnimationDrawable) mIvLoading.getDrawable()).stop();
                    }
                    mBtnPlay.setImageResource(R.drawable.player_play);
                    mBtnPlay.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Hands the current surface holder to the player on creation, change and redraw, and detaches
     * it when the surface is destroyed.
     */
    @SuppressWarnings("deprecation")
    private class SurfaceHolderCallbackHandler implements SurfaceHolder.Callback2 {

        /*
         * This method is called when the surface holder's drawing surface needs to be
         * redrawn.
         *
         * @see android.view.SurfaceHolder.Callback2#surfaceRedrawNeeded(android.view.
         * SurfaceHolder)
         */
        @Override
        public void surfaceRedrawNeeded(final SurfaceHolder holder) {
            if (holder != null) {
                // Redraw requests give the player the holder again, so it keeps drawing on the
                // current surface.
                player.setVideoDisplaySurface(holder);
            }
        }

        /*
         * This method is called immediately after the surface is first created.
         *
         * @see
         * android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder)
         */
        @Override
        public void surfaceCreated(final SurfaceHolder holder) {
            try {
                // Errors while attaching the first surface are logged and not rethrown, so surface
                // creation goes on.
                player.setVideoDisplaySurface(holder);
            } catch (Exception ex) {
                LUtils.e(ex);
            }
        }

        /*
         * This method is called immediately before the surface is about to be changed.
         *
         * @see android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder,
         * int, int, int)
         */
        @Override
        public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
            if (holder != null) {
                // The buffer is fixed to the size the surface now reports before it is given to
                // the player.
                holder.setFixedSize(width, height);
                player.setVideoDisplaySurface(holder);
            }
        }

        /*
         * This method is called immediately after the surface is destroyed.
         *
         * @see
         * android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder)
         */
        @Override
        public void surfaceDestroyed(final SurfaceHolder holder) {
            if (player == null || player == null) {
                return;
            }
            // Passing null detaches the surface from the player before the surface goes away.
            player.setVideoDisplaySurface(null);
        }
    }

    /**
     * Returns true for every event: a view receives MOVE and UP only after it consumes DOWN. A tap
     * toggles the controls, a quick second tap toggles playback, and a horizontal drag seeks.
     */
    public class VideoSurfaceTouchListener implements View.OnTouchListener {
        public boolean onTouch(View v, MotionEvent event) {
            float eventX = event.getX();
            float eventY = event.getY();

            long eventDownTime = event.getDownTime();
            final int screenWidth = SystemUtil.getScreenWidth(mContext);
            final int screenHeight = SystemUtil.getScreenHeight(mContext);
            switch (event.getAction()) {
                // A new touch clears the classification from the last gesture and checks for a
                // double tap.
                case MotionEvent.ACTION_DOWN:
                    mTouchingProgressBar = true;
                    mDownX = eventX;
                    mDownY = eventY;
                    mMoveY = 0;
                    mChangePosition = false;
                    mShowVKey = false;
                    mFirstTouch = true;
                    // 判断是否两次双击的时间小于500ms
                    if (eventDownTime - mLastDownTime <= MIN_LONG_INTERVAL_TIME) {
                        // 双击切换播放/暂停
                        onClick(mBtnPlay);
                    } else {
                        mLastDownTime = eventDownTime;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Finger up first applies any drag seek, then shows the controls after a seek,
                    // or toggles them after a plain tap.
                    mTouchingProgressBar = false;
                    dismissProgressDialog();
                    //  普通条控制模式
                    if (mChangePosition) {
                        showMediaControls();
                    } else {
                        if (!(isShowMediaControl)) {
                            if (isFullScreen) {
                                showMediaControls();
                            } else {
                                showMediaControls();
                            }
                        } else {
                            hideMediaControls();
                        }

                    }


                    break;
                case MotionEvent.ACTION_MOVE:
                    final float deltaX = eventX - mDownX;
                    final float deltaY = eventY - mDownY;
                    float absDeltaX = Math.abs(deltaX);
                    float absDeltaY = Math.abs(deltaY);
                    // A drag is classified once, when either axis first passes the threshold.
                    // Example: down at x = 100 and a move to x = 150 gives absDeltaX 50 > 40, so
                    // it is horizontal.
                    if (!mChangePosition && (absDeltaX > THRESHOLE || absDeltaY > THRESHOLE)) {
                        if (absDeltaX >= THRESHOLE) {
                            final boolean isAllowSeek;
                            // When windowed, a horizontal drag seeks only while the video plays;
                            // in fullscreen it always may.
                            if (!isFullScreen) {//非全屏
                                if (player.isPlaying()) { //播放的时候可以seek
                                    isAllowSeek = true;
                                } else {
                                    isAllowSeek = false;
                                }
                            } else {
                                isAllowSeek = true;
                            }
                            if (Math.abs(screenWidth - mDownX) > mSeekEndOffset && isAllowSeek) {
                                mChangePosition = true;
                            } else {
                                mShowVKey = true;
                            }
                        } else {
                            // For a vertical drag, mShowVKey ends up true only when the down
                            // point's distance to the bottom edge is not above mSeekEndOffset.
                            boolean noEnd = Math.abs(screenHeight - mDownY) > mSeekEndOffset;
                            if (mFirstTouch) {
                                mFirstTouch = false;
                            }
                            mShowVKey = !noEnd;
                        }
                    }
                    if (mChangePosition) {
                        int totalTimeDuration = player.getDuration();
                        // The full screen width maps to the full duration. Example: duration
                        // 600000 ms, width 1080 and deltaX 108 give +60000 ms; from 120000 that is
                        // 180000, clamped to 0..duration, and the offset 60000 is kept for finger
                        // up.
                        int seekTimePosition = (int) (currentPosition + (deltaX * totalTimeDuration / screenWidth));
                        if (seekTimePosition > totalTimeDuration) {
                            seekTimePosition = totalTimeDuration;
                        } else if (seekTimePosition <= 0) {
                            seekTimePosition = 0;
                        }
                        // 相对当前播放位置的偏移量
                        mTrackingProgressPosition = seekTimePosition - currentPosition;
                        String seekTime = ParamsUtil.millsecondsToStr(seekTimePosition);
                        String totalTime = ParamsUtil.millsecondsToStr(totalTimeDuration);

                        String scrollTime = ParamsUtil.millSecondsToChineseStr(Math.abs(mTrackingProgressPosition));

                        showProgressDialog(deltaX, seekTime, totalTime, scrollTime);
                    }
                    break;
                default:
                    break;
            }

            return true;

        }
    }

    /**
     * Read by the show and hide helpers; the field itself is the one the rest of the code reads
     * directly.
     */
    public boolean isFullScreen() {
        return isFullScreen;
    }


    /**
     * One instance per seek bar. updateDisplay sets progress on both bars, so each listener
     * returns early unless its bar belongs to the current mode, keeping the hidden bar away from
     * trackingProgress.
     */
    private class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
        private int startTime = 0;

        private final boolean mFullscreen;

        public SeekBarChangeListener(boolean fullscreen) {
            mFullscreen = fullscreen;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (mFullscreen != isFullScreen) {
                return;
            }
            // A user drag records the dragged position and shows the overlay. Example: current
            // 30000 and drag to 45000 give +15000 ms, shown as forward.
            if (fromUser) {
                trackingProgress = progress;
                int totalTimeDuration = player != null ? player.getDuration() : 0;
                int time = trackingProgress - currentPosition;
                showProgressDialog(time, ParamsUtil.millsecondsToStr(trackingProgress),
                        ParamsUtil.millsecondsToStr(totalTimeDuration),
                        ParamsUtil.millSecondsToChineseStr(Math.abs(time)));
            } else {
                // A programmatic change during a drag ends the tracking state and closes the
                // overlay through dismissProgressDialog, which also applies
                // mTrackingProgressPosition as a relative seek.
                if (trackingProgress >= 0) {
                    trackingProgress = -1;
                    dismissProgressDialog();
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (mFullscreen != isFullScreen) {
                return;
            }
            // Setting trackingProgress here stops updateDisplay from overwriting the bars while
            // the finger is down.
            startTime = seekBar.getProgress();
            trackingProgress = seekBar.getProgress();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (mFullscreen != isFullScreen) {
                return;
            }
            // Cleared first, so the next tick may again update the bars.
            trackingProgress = -1;
            // With no player yet, or in state 0, there is nothing to seek yet. The position is kept
            // as startPlayPosition for the next play.
            if (player != null && player.getPlayerState() != MediaPlayerWrapper.State.STOPPED) {
                player.seekTo(seekBar.getProgress());
            } else {
                startPlayPosition = seekBar.getProgress();
            }
            if (mProgressDialog.getVisibility() == View.VISIBLE) {
                mProgressDialog.setVisibility(View.GONE);
            }

        }

    }


    /**
     * With no network a toast is shown and no request is made. Otherwise each catalog is appended
     * to mList followed by its acts. Example: catalogs A with 2 acts and B with 1 give [A, a1, a2,
     * B, b1], so the first act index is 1 and the last is 4.
     */
    public void getAlbumInfo() {

        if (!NetWorkUtils.isNetConnect(mActivity)) { //没有连接网络
            TUtils.showShort(mActivity, getResources().getString(R.string.network_off));
        } else {
            RequestAlbumManager.getInstance().requestGetAlbumActInfo(mContext, mAlbumId)
                    .subscribe(new Observer<BaseResponseBean<AlbumActBo>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // The loading dialog opens on subscribe and is closed by onError or
                            // onComplete.
                            showLoadingDialog();
                        }

                        @Override
                        public void onNext(BaseResponseBean<AlbumActBo> response) {
                            if (response != null) {
                                AlbumActBo model = response.getData();
                                if (model != null) {
                                    for (int i = 0; i < model.getCatalogList().size(); i++) {
                                        CatalogModel catalogModel = model.getCatalogList().get(i);
                                        ActVo caActVo = new ActVo();
                                        caActVo.setCatalogModel(catalogModel);
                                        mList.add(caActVo);
                                        for (int j = 0; j < catalogModel.actList.size(); j++) {
                                            ActModel actModel = catalogModel.actList.get(j);
                                            ActVo actVo = new ActVo();
                                            actVo.setActModel(actModel);
                                            mList.add(actVo);
                                        }
                                    }

                                    mAdapter.notifyDataSetChanged();
                                    // The album intro is HTML text loaded into the intro page's
                                    // web view with no base URL.
                                    mWebiew.loadDataWithBaseURL(null, model.getAlbum().intro, "text/html", "utf-8", null);
                                    mCountTextView.setText(model.getAlbum().readCount + "人学习");
                                    mDifTextView.setText("M" + model.getAlbum().difLevel + "难度");
                                    mTitleView.setTitleText(model.getAlbum().title);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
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

    /**
     * Sent only when logged in, with the cached token, album id and act tid; the observer
     * callbacks are empty, so the outcome does not change the screen.
     */
    public void requestGetActPlay(long fkActTid) {
        if (CacheCenter.getInstance().isLogin()) {
            String token = CacheCenter.getInstance().getToken();
            RequestAlbumManager.getInstance().requestGetActPlay(mContext, mAlbumId, fkActTid, token)
                    .subscribe(new Observer<BaseResponseBean>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(BaseResponseBean baseResponseBean) {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }

    }

    /**
     * Records that the act was started; addClick sends it on every act tap, and only for a
     * logged-in user.
     */
    public void requestAddLearnRecord(long fkActTid) {
        if (CacheCenter.getInstance().isLogin()) {
            String token = CacheCenter.getInstance().getToken();

            RequestAlbumManager.getInstance().requestAddLearningRecrod(mContext, mAlbumId, fkActTid, token)
                    .subscribe(new Observer<BaseResponseBean>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(BaseResponseBean baseResponseBean) {

                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }

    }

    /**
     * Marks the act as finished; addClick sends it only for the last act entry in the list, and
     * only for a logged-in user.
     */
    public void requestFinishLearnRecord(long fkActTid) {
        if (CacheCenter.getInstance().isLogin()) {
            String token = CacheCenter.getInstance().getToken();

            RequestAlbumManager.getInstance().requestFinishLearningRecrod(mContext, mAlbumId, fkActTid, token)
                    .subscribe(new Observer<BaseResponseBean>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(BaseResponseBean baseResponseBean) {

                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }

    }


    /**
     * Builds a two-page pager from views inflated once and kept in pageviewList, then places the
     * tab indicator on the first tab.
     */
    public void initViewPage() {
        LayoutInflater mInflater = getLayoutInflater();
        mActView = mInflater.inflate(R.layout.view_album_actlist, null);
        mIntroView = mInflater.inflate(R.layout.view_album_intro, null);
        pageviewList = new ArrayList<View>();
        pageviewList.add(mActView);
        pageviewList.add(mIntroView);
        PagerAdapter mPagerAdapter = new PagerAdapter() {

            @Override
            public int getCount() {
                return pageviewList.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so a page matches its
                // key only by identity.
                return view == object;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                ((ViewPager) container).removeView(pageviewList.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ((ViewPager) container).addView(pageviewList.get(position));
                return pageviewList.get(position);
            }
        };
        mViewPage.setAdapter(mPagerAdapter);
        mViewPage.setCurrentItem(0);
        mViewPage.addOnPageChangeListener(new MyOnPageChangeListener());


        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        // Example: a 1080 px wide screen gives offset 270; at 3 px per dp, 10 dp is 30 px, so one
        // = 780 and the first animation runs from 780 to 240.
        offset = (screenW / 4);
        one = offset * 3 - DensityUtil.dp2px(this, 10);
        Animation animation = new TranslateAnimation(one, offset - DensityUtil.dp2px(this, 10), 0, 0);
        animation.setFillAfter(true);// True:图片停在动画结束位置
        animation.setDuration(100);
        mImageView18.startAnimation(animation);
    }

    /**
     * Slides the tab indicator under the selected tab; selecting the intro page also hides the
     * header block.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            Animation animation = null;
            switch (arg0) {
                case 0:
                    // Page 0 runs the same animation that initViewPage starts with, from one to
                    // offset minus 10 dp.
                    animation = new TranslateAnimation(one, offset - DensityUtil.dp2px(mContext, 10), 0, 0);
                    break;
                case 1:
                    animation = new TranslateAnimation(offset, one, 0, 0);
                    mTitleLinerLayout.setVisibility(View.GONE);
                    break;
            }
            // The index is stored; the animation setup below reads only arg0.
            currIndex = arg0;
            // setFillAfter keeps the indicator at the animation's end point, since a
            // TranslateAnimation does not move the view itself.
            animation.setFillAfter(true);// True:图片停在动画结束位置
            animation.setDuration(200);
            mImageView18.startAnimation(animation);
        }
    }


}
