package com.quaratec.mifan.activity.course;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaratec.mifan.R;
import com.quaratec.mifan.TestBackend;
import com.quaratec.mifan.handler.OpenActivityHandler;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.quaratec.mifan.TestBackend.nextScreen;
import static com.quaratec.mifan.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The gesture exam as the app opens it: questions from album/exam, each answered by a gesture on
 * its target, the score from the answers and the rate from album/testLearning on the result panel.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseExamActivityTest {

    @BeforeClass
    public static void startServer() {
        TestBackend.server();
    }

    @Test
    public void rightGesturesScoreFullAndTheResultPanelSharesAndSaves() throws Exception {
        TestBackend.login("13800000003");
        // the promo URL of the QR code comes from the app config, as fetched at the start
        TestBackend.fetchAppConfig();
        // album 1001: tap 设置, slide right, long press 相机
        final CourseExamActivity exam = openExam(1001, "认识你的智能手机");
        assertEquals("请点击屏幕上的「设置」图标", text(exam, R.id.tipsTextView));
        exam.findViewById(R.id.startBtn).performClick();
        assertEquals(View.GONE, exam.findViewById(R.id.finishLinerLayout).getVisibility());

        View target = answerButton(exam, 0);
        exam.findViewById(R.id.tipsBtn).performClick();
        assertEquals(1f, target.getAlpha(), 0f);
        idle(3100);
        assertEquals(0f, target.getAlpha(), 0f);

        tap(target);
        nextQuestion(exam, "请向右滑动解锁屏幕");
        slide(answerButton(exam, 1), 150, 0);
        nextQuestion(exam, "请长按「相机」图标进入编辑");
        longPress(answerButton(exam, 2));
        waitFor(() -> exam.findViewById(R.id.examFinishLayout).getVisibility() == View.VISIBLE);

        assertEquals("100分", text(exam, R.id.efPointTextView));
        assertEquals("满分学霸，太厉害了！", text(exam, R.id.efTipsTextView1));
        // the others who took this test scored 100 and 66: one in two beaten
        assertEquals("您超过了50.0% 的同学", text(exam, R.id.efTipsTextView2));
        assertEquals("《认识你的智能手机》", text(exam, R.id.efCourseTextView));
        assertEquals("我是 听风", text(exam, R.id.efUsernameTextView));
        assertNotNull(((ImageView) exam.findViewById(R.id.efQrImageView)).getDrawable());

        exam.findViewById(R.id.efShareBtn).performClick();
        assertEquals(View.VISIBLE, exam.findViewById(R.id.efQrCodeLayout).getVisibility());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        exam.findViewById(R.id.efSharePanelLayout).performLongClick();
        AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(save).clickOnItem(0);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("图片已保存至："));
    }

    @Test
    public void onlyTheTargetsOwnGestureCountsAsRight() throws Exception {
        TestBackend.login("13800000001");
        // album 1002: tap, slide up, tap
        final CourseExamActivity exam = openExam(1002, "微信视频通话");
        exam.findViewById(R.id.startBtn).performClick();

        doubleTap(answerButton(exam, 0));                       // a double tap counts as a tap: right
        nextQuestion(exam, "请向上滑动查看更多功能");
        slide(answerButton(exam, 1), 0, 150);                   // down instead of up: wrong
        nextQuestion(exam, "请点击「视频通话」");
        exam.mViewList.get(2).performClick();                   // a tap beside the target: wrong
        waitFor(() -> exam.findViewById(R.id.examFinishLayout).getVisibility() == View.VISIBLE);

        assertEquals("-1-0-0-", exam.resultStr);
        assertEquals("33分", text(exam, R.id.efPointTextView));
        assertEquals("+33", text(exam, R.id.efPowerTextView));
        assertEquals("别灰心，回看课程再试一次", text(exam, R.id.efTipsTextView1));
    }

    /** The exam as the learning record's test button opens it. */
    private static CourseExamActivity openExam(long albumTid, String title) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        OpenActivityHandler.OpenCourseExamActivity(host, albumTid, title);
        final CourseExamActivity exam = Robolectric.buildActivity(CourseExamActivity.class, nextScreen(host))
                .setup().get();
        waitFor(() -> exam.myPagerAdapter != null && exam.myPagerAdapter.getCount() == exam.mList.size());
        return exam;
    }

    private static View answerButton(CourseExamActivity exam, int question) {
        return exam.mViewList.get(question).findViewById(R.id.anserBtn);
    }

    /**
     * The answer's mark shows for 1.3 s, then the pager scrolls on to the next question. The
     * scroll advances as frames are drawn: Robolectric draws none, so the test draws them (the
     * host's part, like describing the media).
     */
    private static void nextQuestion(CourseExamActivity exam, String title) throws Exception {
        idle(1400);
        View window = exam.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60 && !title.equals(text(exam, R.id.tipsTextView)); frame++) {
            idle(16);
            window.draw(canvas);
        }
        assertEquals(title, text(exam, R.id.tipsTextView));
    }

    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        touch(view, t, MotionEvent.ACTION_DOWN, 0, 0);
        touch(view, t, MotionEvent.ACTION_UP, 0, 0);
        idle(400);
    }

    private static void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        touch(view, t, MotionEvent.ACTION_DOWN, 0, 0);
        touch(view, t, MotionEvent.ACTION_UP, 0, 0);
        idle(100);
        t = SystemClock.uptimeMillis();
        touch(view, t, MotionEvent.ACTION_DOWN, 0, 0);
        touch(view, t, MotionEvent.ACTION_UP, 0, 0);
        idle(400);
    }

    private static void slide(View view, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        touch(view, t, MotionEvent.ACTION_DOWN, 0, 0);
        touch(view, t, MotionEvent.ACTION_MOVE, dx / 2, dy / 2);
        touch(view, t, MotionEvent.ACTION_UP, dx, dy);
    }

    private static void longPress(View view) {
        long t = SystemClock.uptimeMillis();
        touch(view, t, MotionEvent.ACTION_DOWN, 0, 0);
        idle(1000);
        touch(view, t, MotionEvent.ACTION_UP, 0, 0);
    }

    /** A touch at the view's centre moved by dx, dy. */
    private static void touch(View view, long downTime, int action, float dx, float dy) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
                view.getWidth() / 2f + dx, view.getHeight() / 2f + dy, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
