package com.quaratec.mifan.activity.course;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;

import static com.quaratec.mifan.TestBackend.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 3: all courses, one tab per category of the app config, each a CommonCategoryFragment that
 * pages api/album/list (10 a page, pages from 1) with pull to refresh and load more.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseListActivityTest {

    @BeforeClass
    public static void startServer() {
        TestBackend.server();
    }

    @Test
    public void categoryListPagesToItsEndFooterAndRefreshesFromPageOne() throws Exception {
        TestBackend.fetchAppConfig();
        // as the home's "全部课程" opens it: no category named, the first tab
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseListActivity.class);
        intent.putExtra("INTENT_EXTRA_1", "");
        CourseListActivity courses = Robolectric.buildActivity(CourseListActivity.class, intent).setup().get();
        ViewPager pager = courses.findViewById(R.id.view_pager);
        ViewGroup strip = (ViewGroup) ((ViewGroup) courses.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(3, strip.getChildCount());
        assertEquals(0, pager.getCurrentItem());

        strip.getChildAt(2).performClick();
        assertEquals("生活服务", pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString());
        View page = courses.mFragments.get(2).getView();
        final RecyclerView list = page.findViewById(R.id.can_content_view);
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 2);
        View first = row(list, 0);
        assertEquals("手机缴费不求人", ((TextView) first.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.iconImageView).getVisibility());

        // both albums fit on page 1; pulling up asks for page 2, which is empty: the end footer
        View refresh = page.findViewById(R.id.refresh);
        pull(refresh, -400);
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertNotNull(row(list, 2).findViewById(R.id.linearLayout));
        // at the end, pulling up asks for nothing more
        pull(refresh, -400);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(3, list.getAdapter().getItemCount());

        // offline a pull only says so and ends, so the next pull, online again, reloads
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        pull(refresh, 400);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_off),
                ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(online);

        // pulling down loads page 1 again in place of the list, without the footer
        pull(refresh, 400);
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertNull(row(list, 1).findViewById(R.id.linearLayout));

        // type 2 opens the album page, type 1 the course detail
        row(list, 0).performClick();
        assertEquals(1004L, opened(courses, AlbumActivity.class).getLongExtra("INTENT_EXTRA_1", -1));
        row(list, 1).performClick();
        Intent detail = opened(courses, CourseDetailActivity.class);
        assertEquals(1005L, detail.getLongExtra("INTENT_EXTRA_1", -1));
        assertEquals(3, detail.getIntExtra("INTENT_EXTRA_2", -1));
    }

    @Test
    public void aTabLeftBeforeItsAlbumsComeDropsTheReply() throws Exception {
        TestBackend.fetchAppConfig();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseListActivity.class);
        intent.putExtra("INTENT_EXTRA_1", "");
        ActivityController<CourseListActivity> left = Robolectric.buildActivity(CourseListActivity.class, intent).setup();
        View page = left.get().mFragments.get(0).getView();
        final RecyclerView list = page.findViewById(R.id.can_content_view);
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() > 0);
        // what would end the app on a device: an error thrown where Rx delivers on the main thread
        List<Throwable> crashes = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            // a pull asks again and the screen is left at once
            pull(page.findViewById(R.id.refresh), 400);
            left.destroy();
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            RxJavaPlugins.reset();
        }
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    /** A finger drags the refresh layout by dy pixels (down: refresh, up: load more) and lifts. */
    private static void pull(View refresh, int dy) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        long t = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f, y = refresh.getHeight() / 2f;
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + Integer.signum(dy) * 40, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** The row at that position, scrolled into view and laid out. */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Intent opened(CourseListActivity courses, Class<?> screen) {
        Intent next = nextScreen(courses);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }
}
