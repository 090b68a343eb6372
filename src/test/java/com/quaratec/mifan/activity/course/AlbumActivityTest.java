/*
 * Exercises the album page against the test backend and Robolectric's shadow media player, which
 * is given a duration for each act's media URL before the page plays it. Each test logs in, opens
 * the page through OpenActivityHandler from a bare host activity, and waits until the act list has
 * rows. Server-side effects are read back by calling the album requests directly and taking their
 * first reply: an act's play count and the user's learning record for the album. One test follows
 * a user through the player controls; the other follows a role-4 user through the VIP gate, a role
 * change and a media load failure.
 */
package com.quaratec.mifan.activity.course;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quaratec.mifan.R;
import com.quaratec.mifan.TestBackend;
import com.quaratec.mifan.activity.me.BuyVipActivity;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.handler.OpenActivityHandler;
import com.quaratec.mifan.manager.request.RequestAlbumManager;
import com.quaratec.mifan.model.ActModel;
import com.quaratec.mifan.model.CatalogModel;
import com.quaratec.mifan.model.bo.LearnAlbumBo;
import com.quaratec.mifan.utils.ParamsUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import static com.quaratec.mifan.TestBackend.nextScreen;
import static com.quaratec.mifan.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The album page of album 1003 (two catalogs, six acts): catalogs, acts and intro from album/info;
 * an act plays its decoded media with the player controls and is reported to the server; role 4
 * gets the VIP dialog instead.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {
    /**
     * The album every test opens, and whose record and play counts are read back.
     */
    private static final long ALBUM = 1003;

    @BeforeClass
    public static void startServer() {
        TestBackend.server();
    }

    @Test
    public void actsPlayWithControlsAndAreReported() throws Exception {
        TestBackend.login("13800000002");
        // Durations are in milliseconds: 245000 is shown as 04:05 below.
        media("act_2001.mp4", 245000);
        media("act_2006.wav", 290000);
        // Play counts are compared with this baseline, not with zero.
        int played = playCount(2001);
        AlbumActivity album = openAlbum();
        assertEquals("M2难度", text(album, R.id.difTextView));
        WebView intro = album.mIntroView.findViewById(R.id.webview);
        assertTrue(shadowOf(intro).getLastLoadDataWithBaseURL().data.contains("微信支付"));
        RecyclerView acts = album.mActView.findViewById(R.id.can_content_view);
        assertEquals(8, acts.getAdapter().getItemCount());            // 2 catalogs, 6 acts
        assertEquals("第一章 基础功能", ((TextView) acts.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.nameTextView)).getText().toString());
        // a drag on the bar before any act has a player only keeps its place for the first play
        SeekBar bar = album.findViewById(R.id.seekBarWindowed);
        touch(bar, MotionEvent.ACTION_DOWN, 0.2f);
        touch(bar, MotionEvent.ACTION_MOVE, 0f);
        touch(bar, MotionEvent.ACTION_UP, 0f);

        tapAct(acts, 1);
        assertEquals("注册微信账号", text(album, R.id.nameTextView));
        // The duration label appears only once the media is prepared, so it is polled for: 245000
        // ms is 4 min 5 s.
        waitFor(() -> "04:05".equals(text(album, R.id.tv_duration_windowed)));

        // Forward 15 s from 00:00 gives 00:15; back 15 s returns to 00:00.
        album.findViewById(R.id.btn_player_ff15_windowed).performClick();
        waitFor(() -> "00:15".equals(text(album, R.id.tv_progress_windowed)));
        album.findViewById(R.id.btn_player_rew15_windowed).performClick();
        waitFor(() -> "00:00".equals(text(album, R.id.tv_progress_windowed)));
        // Calling start and stop tracking around setProgress mirrors a drag, and the seek to
        // 120000 ms shows as 02:00.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(120000);
        drag.onStopTrackingTouch(bar);
        waitFor(() -> "02:00".equals(text(album, R.id.tv_progress_windowed)));
        // on the intro tab the windowed bar still seeks, and a drag held over a progress tick
        // keeps its preview and lands where the finger lifts
        album.findViewById(R.id.infoBtn).performClick();
        touch(bar, MotionEvent.ACTION_DOWN, 0.4f);
        touch(bar, MotionEvent.ACTION_MOVE, 0.5f);
        // Real time passes before the main looper runs what the held touch posted; after that the
        // preview is visible.
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, album.findViewById(R.id.progress_dialog).getVisibility());
        touch(bar, MotionEvent.ACTION_UP, 0.5f);
        // The expected label is taken from the bar after the lift, not computed from half the
        // duration, because the bar's width and padding decide the exact position.
        final String lifted = ParamsUtil.millsecondsToStr(bar.getProgress());
        waitFor(() -> lifted.equals(text(album, R.id.tv_progress_windowed)));
        album.findViewById(R.id.actBtn).performClick();

        ImageView play = album.findViewById(R.id.btn_play);
        // The first tap pauses and shows the play icon; the second resumes and shows pause.
        play.performClick();
        assertEquals(R.drawable.player_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertEquals(R.drawable.player_pause, shadowOf(play.getDrawable()).getCreatedFromResId());

        // Fullscreen shows its overlay and hides the title; back restores the windowed overlay.
        album.findViewById(R.id.btn_fullscreen).performClick();
        assertEquals(View.VISIBLE, album.mOverlayFullscreen.getVisibility());
        assertEquals(View.GONE, album.findViewById(R.id.titleView).getVisibility());
        album.findViewById(R.id.iv_back).performClick();
        assertEquals(View.VISIBLE, album.mOverlayWindowed.getVisibility());

        // the last act also finishes the record: learning (2) becomes to test (3)
        tapAct(acts, 7);
        assertEquals("安全使用微信支付", text(album, R.id.nameTextView));
        // After switching acts only one player view sits in the media container, so the earlier
        // one was replaced, not stacked.
        assertEquals(1, ((ViewGroup) album.findViewById(R.id.mediaPlayer)).getChildCount());
        // The reports reach the server asynchronously, so the play counts and the learning status
        // are polled together until all hold.
        waitFor(() -> playCount(2001) == played + 1 && playCount(2006) > 198 && record(ALBUM).getLearnStatus() == 3);
        // With the last act played, the record counts six.
        assertEquals(6, record(ALBUM).getLearningCount());
    }

    @Test
    public void role4GetsTheVipDialogInsteadOfPlaybackUntilTheRoleChanges() throws Exception {
        TestBackend.login("13800000003");
        media("act_2001.mp4", 245000);
        int played = playCount(2001);
        AlbumActivity album = openAlbum();
        RecyclerView acts = album.mActView.findViewById(R.id.can_content_view);

        // The tap opens the dialog instead of switching acts, so the act name is unchanged and no
        // play is reported.
        tapAct(acts, 1);
        AlertDialog vip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("开通VIP开始学习", shadowOf(vip).getTitle().toString());
        assertNotEquals("注册微信账号", text(album, R.id.nameTextView));
        // The dialog's first item leads to the VIP purchase screen.
        shadowOf(vip).clickOnItem(0);
        assertEquals(BuyVipActivity.class.getName(), nextScreen(album).getComponent().getClassName());
        assertEquals(played, playCount(2001));

        // the gate follows the role: once the server makes this user VIP (role 2), acts play
        TestBackend.server().setUserRole("86", "13800000003", 2, "2030-12-31 23:59:59");
        // Logging in again fetches the new role; the album page, still open, then plays the act.
        TestBackend.login("13800000003");
        tapAct(acts, 1);
        assertEquals("注册微信账号", text(album, R.id.nameTextView));
        waitFor(() -> playCount(2001) == played + 1);
        // an act whose media cannot be opened says so
        ShadowMediaPlayer.addException(DataSource.toDataSource(TestBackend.server().baseUrl()
                + "files/media/act_2002.mp4"), new IOException("bad address"));
        tapAct(acts, 2);
        assertEquals("加载视频失败，请稍后再试。", ShadowToast.getTextOfLatestToast());
        // Puts back role 4 with no expiry on the shared backend, the role this test started with.
        TestBackend.server().setUserRole("86", "13800000003", 4, "");
    }

    /** The album page as the app opens it for an album that is not a course (type 2). */
    private static AlbumActivity openAlbum() throws Exception {
        // A plain activity hosts the call, so the intent it starts can be taken and built into the
        // album page.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        OpenActivityHandler.OpenAlbumActivity(host, ALBUM, 3);
        final AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, nextScreen(host)).setup().get();
        // The catalogs and acts load asynchronously; once the list has rows, idling lets the
        // posted UI updates finish.
        waitFor(() -> album.mActView.<RecyclerView>findViewById(R.id.can_content_view).getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        return album;
    }

    private static void tapAct(RecyclerView acts, int position) {
        // Scrolling and idling first lays out the row; findViewHolderForAdapterPosition returns
        // null for a row that is not laid out.
        acts.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        acts.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** A finger on the bar at that share of its track. */
    private static void touch(SeekBar bar, int action, float at) {
        // x is the left padding plus the share of the track width. For example, with 10 px padding
        // each side and a width of 220, a share of 0.5 touches x = 110. y is the bar's vertical
        // middle.
        float x = bar.getPaddingLeft() + at * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, bar.getHeight() / 2f, 0);
        bar.dispatchTouchEvent(event);
        // Returned to the pool that MotionEvent.obtain takes from.
        event.recycle();
    }

    private static void media(String file, int durationMs) {
        // Registers a duration for the exact media URL the page will request, so the shadow player
        // can prepare that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TestBackend.server().baseUrl() + "files/media/" + file),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int playCount(long actTid) throws Exception {
        // Fetches the album's acts fresh from the server each time; an unknown act id fails the
        // test instead of returning 0.
        for (CatalogModel catalog : reply(RequestAlbumManager.getInstance()
                .requestGetAlbumActInfo(RuntimeEnvironment.getApplication(), ALBUM)).getData().getCatalogList()) {
            for (ActModel act : catalog.actList) {
                if (act.tid == actTid) {
                    return act.playCount;
                }
            }
        }
        throw new AssertionError("no act " + actTid);
    }

    private static LearnAlbumBo record(long albumTid) throws Exception {
        // Reads the user's learning records with the cached token and picks this album's; a
        // missing record fails the test.
        for (LearnAlbumBo bo : reply(RequestAlbumManager.getInstance().requestLearningRecord(
                RuntimeEnvironment.getApplication(), CacheCenter.getInstance().getToken(), "20", "1")).getData()) {
            if (bo.getTid() == albumTid) {
                return bo;
            }
        }
        throw new AssertionError("no record of " + albumTid);
    }

    /**
     * Subscribes, waits for the first emitted value and returns it; any later values are ignored.
     */
    private static <T> T reply(ObservableSource<T> request) throws Exception {
        final List<T> replies = new ArrayList<>();
        Observable.wrap(request).subscribe(replies::add);
        waitFor(() -> !replies.isEmpty());
        return replies.get(0);
    }
}
