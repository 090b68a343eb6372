/*
 * Takes album 1001 from its course detail screen into the step player and through one session
 * there. ShadowMediaPlayer is told the course video lasts 300000 ms, and the Intent from the start
 * press is reused to build several player instances. The test advances time by idling the main
 * looper, so step changes, pausing and reaching the end all happen on the test's clock. Results
 * from the exit dialog are passed back by hand through returnResult. The last case turns the
 * network off and on again through the ConnectivityManager shadow.
 */
package com.quaratec.mifan.activity.course;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaratec.mifan.R;
import com.quaratec.mifan.TestBackend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static com.quaratec.mifan.TestBackend.nextScreen;
import static com.quaratec.mifan.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The step player as the course detail opens it: the decoded URL from album/startLearning plays,
 * the steps come from the album's steps, pause shows the exit dialog, and the end opens the exam.
 */
@RunWith(RobolectricTestRunner.class)
public class Step1VideoPlayerActivityTest {

    @BeforeClass
    public static void startServer() {
        TestBackend.server();
    }

    @Test
    public void playsStepsPausesForExitDialogAndOpensExamAtTheEnd() throws Exception {
        // A logged-in user is needed; logged out, the detail screen's start button would open
        // login instead of the player.
        TestBackend.login("13800000002");
        // album 1001: steps "0,40,110,190,300", 300 s of video
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TestBackend.server().baseUrl()
                + "files/media/course_1001.mp4"), new ShadowMediaPlayer.MediaInfo(300000, 0));

        // the course detail as the home opens a course (type 1), and its "开始学习"
        Intent detailIntent = new Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity.class)
                .putExtra("INTENT_EXTRA_1", 1001L).putExtra("INTENT_EXTRA_2", 1);
        final CourseDetailActivity detail = Robolectric.buildActivity(CourseDetailActivity.class, detailIntent)
                .setup().get();
        // Waiting for the album title means the start press acts on loaded album data.
        waitFor(() -> "认识你的智能手机".equals(((TextView) detail.findViewById(R.id.tvTitle)).getText().toString()));
        detail.findViewById(R.id.btnStartStudy).performClick();
        Intent start = nextScreen(detail);
        assertEquals(Step1VideoPlayerActivity.class.getName(), start.getComponent().getClassName());

        final Step1VideoPlayerActivity player = Robolectric.buildActivity(Step1VideoPlayerActivity.class, start)
                .setup().get();
        final TextView step = player.findViewById(R.id.tvStep);
        final View exit = player.findViewById(R.id.btnExit);
        // Four steps follow from the album's five step values. The label first appears after the
        // player has been set up, so the test polls for it.
        waitFor(() -> "步骤: 1/4".equals(step.getText().toString()));

        player.findViewById(R.id.btnNext).performClick();
        // The step label updates through work posted to the main looper, so the test idles briefly
        // before reading it.
        idle(Duration.ofMillis(100));
        assertEquals("步骤: 2/4", step.getText().toString());
        player.findViewById(R.id.btnPre).performClick();
        idle(Duration.ofMillis(100));
        assertEquals("步骤: 1/4", step.getText().toString());

        // pause: the exit button shows; "go on" in the exit dialog plays again
        player.findViewById(R.id.btnPlay).performClick();
        // Pausing reveals the exit button; the later GONE check shows that going on hides it
        // again.
        assertEquals(View.VISIBLE, exit.getVisibility());
        exit.performClick();
        Intent exitIntent = nextScreen(player);
        assertEquals(CourseExitActivity.class.getName(), exitIntent.getComponent().getClassName());
        // The dialog is built from the exact Intent the player started, so it sees the same
        // extras.
        CourseExitActivity exitDialog = Robolectric.buildActivity(CourseExitActivity.class, exitIntent).setup().get();
        assertEquals("王丽老师", ((TextView) exitDialog.findViewById(R.id.tvAuthName)).getText().toString());
        exitDialog.findViewById(R.id.ibGoon).performClick();
        // Robolectric does not route activity results by itself, so the dialog's result code and
        // data are fed into the player by hand.
        returnResult(player, exitIntent, exitDialog);
        assertEquals(View.GONE, exit.getVisibility());

        // played to the end: the exam opens for this album
        idle(Duration.ofSeconds(310));
        Intent exam = nextScreen(player);
        assertEquals(CourseExamActivity.class.getName(), exam.getComponent().getClassName());
        assertEquals(1001L, exam.getLongExtra("INTENT_EXTRA_1", 0));
        // Besides the album id, the exam Intent carries 2 under INTENT_EXTRA_3.
        assertEquals(2, exam.getIntExtra("INTENT_EXTRA_3", -1));

        // paused again, "leave" closes the player
        player.findViewById(R.id.btnPlay).performClick();
        // Two presses bring the player back to paused, the state in which the exit button is shown
        // and pressed next.
        player.findViewById(R.id.btnPlay).performClick();
        exit.performClick();
        exitIntent = nextScreen(player);
        exitDialog = Robolectric.buildActivity(CourseExitActivity.class, exitIntent).setup().get();
        exitDialog.findViewById(R.id.ibExit).performClick();
        returnResult(player, exitIntent, exitDialog);
        // Choosing leave in the dialog makes the player finish once the result is delivered.
        assertTrue(player.isFinishing());

        // left before album/startLearning answers: no player is made for the closed screen
        ActivityController<Step1VideoPlayerActivity> left = Robolectric.buildActivity(Step1VideoPlayerActivity.class, start)
                .create();
        // Only create runs before destroy, so any reply to album/startLearning arrives after the
        // screen is gone.
        left.destroy();
        // The real sleep gives the backend reply time to arrive off the main thread. The idle then
        // runs whatever that reply posted to the main looper.
        Thread.sleep(1000);
        idle(Duration.ofMillis(100));
        // An empty rootMedia shows that the late reply attached no player view to the destroyed
        // screen.
        assertEquals(0, ((ViewGroup) left.get().findViewById(R.id.rootMedia)).getChildCount());

        // offline there is no player: play, next and previous do nothing
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Built with the network off, this instance gets no player. The presses below pass if they
        // do not throw, since nothing about them is asserted.
        Step1VideoPlayerActivity offline = Robolectric.buildActivity(Step1VideoPlayerActivity.class, start).setup().get();
        offline.findViewById(R.id.btnPlay).performClick();
        offline.findViewById(R.id.btnNext).performClick();
        offline.findViewById(R.id.btnPre).performClick();
        // Restoring the saved network info keeps later tests in the same process online.
        shadowOf(cm).setActiveNetworkInfo(online);
    }

    private static void returnResult(Activity caller, Intent sent, Activity callee) {
        assertTrue(callee.isFinishing());
        // The callee's result code and result Intent are handed to the caller against the Intent
        // it started, as a real return would.
        shadowOf(caller).receiveResult(sent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    private static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }
}
