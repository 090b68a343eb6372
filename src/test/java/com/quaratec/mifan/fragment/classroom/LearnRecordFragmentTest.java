/*
 * Drives the classroom's learning-record list inside a real MainActivity under Robolectric and
 * checks each row against what the backend records. Each test first finds the list fragment among
 * the classroom's child fragments (learnRecord). It then refreshes with a synthetic drag gesture
 * (pull) and polls with waitFor until the adapter count or the first row's status text matches.
 * Backend state is changed by subscribing directly to RequestAlbumManager calls (reply) with the
 * cached token, so each assertStatus sees the record the latest request produced. The app config
 * is fetched before every test, while the server is started once for the whole class.
 */
package com.quaratec.mifan.fragment.classroom;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quaratec.mifan.R;
import com.quaratec.mifan.TestBackend;
import com.quaratec.mifan.activity.MainActivity;
import com.quaratec.mifan.activity.course.CourseExamActivity;
import com.quaratec.mifan.data.UserInfoHandler;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.manager.request.RequestAlbumManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import static com.quaratec.mifan.TestBackend.nextScreen;
import static com.quaratec.mifan.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The learning record tab of the classroom: album/learningRecord with each album's status, times
 * learnt and score; the test button opens the exam; logged out the list stays empty.
 */
@RunWith(RobolectricTestRunner.class)
public class LearnRecordFragmentTest {

    /**
     * Runs once before the class's tests; every request below goes to whatever
     * TestBackend.server() brings up.
     */
    @BeforeClass
    public static void startServer() {
        TestBackend.server();
    }

    /** The app config, which the start fetches before the main screen (its home tab reads it). */
    @Before
    public void fetchConfig() throws Exception {
        TestBackend.fetchAppConfig();
    }

    @Test
    public void loggedOutStaysEmptyThenListsRecordsWhoseTestButtonOpensTheExam() throws Exception {
        // Clearing the login first means the screen is built with no session, whatever an earlier
        // test left in the handler.
        UserInfoHandler.getInstance().clearLoginInfo();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LearnRecordFragment records = learnRecord(main);
        RecyclerView list = records.getView().findViewById(R.id.can_content_view);
        View header = records.getView().findViewById(R.id.can_refresh_header);
        // Logged out, the adapter holds a single item, and the same count after a pull shows the
        // refresh loaded nothing.
        assertEquals(1, list.getAdapter().getItemCount());          // the footer only
        pull(records);
        assertEquals(1, list.getAdapter().getItemCount());
        // pull idles the main looper for 300 ms, so by now the header must be back at rest rather
        // than left dragged down.
        assertEquals(0f, header.getTranslationY(), 0f);             // the refresh ended

        // 听风 is in the middle of the test of album 1002
        TestBackend.login("13800000003");
        // After the login a pull reloads the list; two items means the one record plus the footer.
        pull(records);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // Position 0 is the only record row; the footer follows at position 1.
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("微信视频通话", text(row, R.id.titleTextView));
        assertEquals("测验中", text(row, R.id.statusTextView));
        assertEquals("我学了1次", text(row, R.id.infoTextView));
        assertEquals(View.VISIBLE, row.findViewById(R.id.examBtn).getVisibility());

        row.findViewById(R.id.examBtn).performClick();
        // Robolectric records the start without creating the activity, so the exam screen is built
        // by hand from the recorded intent.
        Intent examIntent = nextScreen(main);
        assertEquals(CourseExamActivity.class.getName(), examIntent.getComponent().getClassName());
        final CourseExamActivity exam = Robolectric.buildActivity(CourseExamActivity.class, examIntent).setup().get();
        // The exam screen fills its tip after it starts, so the test polls for the first tip text
        // instead of asserting at once.
        waitFor(() -> "请点击聊天窗口右下角的「+」".equals(((TextView) exam.findViewById(R.id.tipsTextView)).getText().toString()));
    }

    @Test
    public void statusFollowsTheServerFromStartedToDone() throws Exception {
        TestBackend.login("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LearnRecordFragment records = learnRecord(main);
        RecyclerView list = records.getView().findViewById(R.id.can_content_view);
        RequestAlbumManager api = RequestAlbumManager.getInstance();
        // The direct calls below use the token the login left in CacheCenter, so they change the
        // same user's records that the fragment lists.
        String token = CacheCenter.getInstance().getToken();

        // an album of acts (1004), as the album page reports its acts and the last one
        reply(api.requestAddLearningRecrod(RuntimeEnvironment.getApplication(), 1004, 2011, token));
        // Three calls move album 1004 through three statuses, and only after the finishing call
        // does the exam button turn visible.
        assertStatus(records, list, "手机缴费不求人", "已开始", View.INVISIBLE);
        reply(api.requestAddLearningRecrod(RuntimeEnvironment.getApplication(), 1004, 2012, token));
        assertStatus(records, list, "手机缴费不求人", "学习中", View.INVISIBLE);
        reply(api.requestFinishLearningRecrod(RuntimeEnvironment.getApplication(), 1004, 2014, token));
        View row = assertStatus(records, list, "手机缴费不求人", "待测验", View.VISIBLE);
        // After two add calls and one finish call, the info text reports two times learnt for this
        // album.
        assertEquals("我学了2次", text(row, R.id.infoTextView));

        // a course with an exam (1005): the questions start the test, the answers end it
        reply(api.requestExam(RuntimeEnvironment.getApplication(), 1005, token));
        // Album 1005 becomes the first row, being the latest record, and fetching its questions
        // already shows the exam button.
        assertStatus(records, list, "用手机挂号看病", "测验中", View.VISIBLE);
        // The answers string is sent unchanged; with it the album ends in the done status and the
        // point text shows 50.
        reply(api.requestTestLearning(RuntimeEnvironment.getApplication(), 1005, "-1-0-", token));
        row = assertStatus(records, list, "用手机挂号看病", "已学完", View.INVISIBLE);
        assertEquals("测验的分:50", text(row, R.id.pointTextView));
    }

    /** After a pull, the latest record (first row) shows its album, status and test button so. */
    private static View assertStatus(LearnRecordFragment records, RecyclerView list, String title, String status,
                                     int examButton) throws Exception {
        // The pull comes first and the wait follows, because the first row can still show the
        // previous status until the reload lands. Waiting on the status text rather than the count
        // covers rows that keep their position.
        pull(records);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null
                && status.equals(text(list.findViewHolderForAdapterPosition(0).itemView, R.id.statusTextView)));
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(title, text(row, R.id.titleTextView));
        assertEquals(examButton, row.findViewById(R.id.examBtn).getVisibility());
        return row;
    }

    /** The classroom's first tab. */
    private static LearnRecordFragment learnRecord(MainActivity main) throws Exception {
        // The classroom is the fragment in the main container. Its child fragments appear after
        // the screen starts, so waitFor repeats the loop below until one is found.
        final Fragment classRoom = main.getSupportFragmentManager().findFragmentById(R.id.main_content_container);
        final List<LearnRecordFragment> found = new ArrayList<>();
        waitFor(() -> {
            for (Fragment f : classRoom.getChildFragmentManager().getFragments()) {
                // Only a fragment with a view counts, because getView is null before the view is
                // created and the test reads views from it at once.
                if (f instanceof LearnRecordFragment && f.getView() != null) {
                    found.add((LearnRecordFragment) f);
                }
            }
            return !found.isEmpty();
        });
        // Draining the main looper lets pending work from the fragment's start run before the test
        // touches its views.
        shadowOf(Looper.getMainLooper()).idle();
        return found.get(0);
    }

    /** Pulls the list down from its top by 300 px and lets go. */
    private static void pull(LearnRecordFragment records) {
        View layout = records.getView().findViewById(R.id.refresh);
        // All events share the down time t, so the layout treats them as one gesture; each event
        // time advances with uptime.
        long t = SystemClock.uptimeMillis();
        // y runs 0, 50 … 300, giving one DOWN at (100, 100) and six MOVEs ending at (100, 400),
        // where UP lifts the finger.
        for (int y = 0; y <= 300; y += 50) {
            MotionEvent event = MotionEvent.obtain(t, SystemClock.uptimeMillis(),
                    y == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, 100 + y, 0);
            layout.dispatchTouchEvent(event);
            // Obtained events come from a pool and go back to it once dispatched.
            event.recycle();
        }
        MotionEvent up = MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 400, 0);
        layout.dispatchTouchEvent(up);
        up.recycle();
        // 300 ms of idle time lets the release animation and any refresh work queued on the main
        // looper run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * The cast assumes the id names a TextView inside row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Subscribes once and returns the first reply. Errors are not collected here, so a failed
     * request leaves the list empty and the wait ends only through waitFor.
     */
    private static <T> T reply(ObservableSource<T> request) throws Exception {
        final List<T> replies = new ArrayList<>();
        Observable.wrap(request).subscribe(replies::add);
        waitFor(() -> !replies.isEmpty());
        return replies.get(0);
    }
}
