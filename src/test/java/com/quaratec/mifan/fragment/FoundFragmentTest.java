/*
 * Drives the discovery tab of MainActivity and the RankActivity screen against the test backend,
 * asserting what the server's fixture data becomes on screen. foundTab builds the main screen
 * through mainScreen, which caches the app config first, then clicks the tab and waits until the
 * ranking section has rows beyond its title. Each section container holds a title row at index 0,
 * followed by one row per item. Clicks are checked through nextScreen, which yields the Intent the
 * click started. The ranking test also switches the shadow ConnectivityManager between no active
 * network and the saved one, and drives pulls with synthetic touch events through pullDown.
 */
package com.quaratec.mifan.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaratec.mifan.R;
import com.quaratec.mifan.TestBackend;
import com.quaratec.mifan.activity.MainActivity;
import com.quaratec.mifan.activity.found.FantuanApplyInfoActivity;
import com.quaratec.mifan.activity.found.RankActivity;
import com.quaratec.mifan.activity.login.LoginPasswordActivity;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.view.YouthBannerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static com.quaratec.mifan.TestBackend.login;
import static com.quaratec.mifan.TestBackend.nextScreen;
import static com.quaratec.mifan.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The discovery tab (banner, recommendations, hot articles, ranking from api/found/home; section
 * titles reload or open the full ranking; rows open the apply page, or login for a guest) and the
 * ranking screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FoundFragmentTest {

    @BeforeClass
    public static void startServer() {
        // Started once for the class; every section is filled from its replies.
        TestBackend.server();
    }

    @Test
    public void sectionsFromHomeAndRowsOpenTheApplyPage() throws Exception {
        // The recommendations depend on who is logged in, so the user is set before the tab loads.
        login("13800000003");
        MainActivity main = foundTab();
        ViewGroup banner = main.findViewById(R.id.bannerController);
        ViewGroup rec = main.findViewById(R.id.recController);
        ViewGroup articles = main.findViewById(R.id.articleController);
        ViewGroup rank = main.findViewById(R.id.rankController);
        assertTrue(banner.getChildAt(0) instanceof YouthBannerView);
        // 听风 is in 手机学习互助团: the two other groups are recommended, most members first
        assertEquals("您可能感兴趣", text(rec.getChildAt(0), R.id.mainTextView));
        // Three children: the section title and two recommended groups.
        assertEquals(3, rec.getChildCount());
        assertEquals("摄影爱好者", text(rec.getChildAt(1), R.id.nameTextView));
        assertEquals("成员2+", text(rec.getChildAt(1), R.id.memberTextView));
        // hot articles: most comments first
        assertEquals("精华文章", text(articles.getChildAt(0), R.id.mainTextView));
        // Four children: the section title and three articles.
        assertEquals(4, articles.getChildCount());
        assertTrue(text(articles.getChildAt(1), R.id.contextTextView).startsWith("今天学会了微信视频通话"));
        assertEquals("阿饭", text(articles.getChildAt(1), R.id.nameTextView));
        // ranking by activity (articles and their comments)
        assertEquals("饭团活跃排名", text(rank.getChildAt(0), R.id.mainTextView));
        // The title plus three ranked groups; index 3 is the last group, ranked "3".
        assertEquals(4, rank.getChildCount());
        assertEquals("1", text(rank.getChildAt(1), R.id.rankTextView));
        assertEquals("手机学习互助团", text(rank.getChildAt(1), R.id.ftTitleTextView));
        assertEquals("3", text(rank.getChildAt(3), R.id.rankTextView));

        // a row opens the group's apply page
        rec.getChildAt(1).performClick();
        // The apply page receives the group's tid as a string extra.
        Intent intent = nextScreen(main);
        assertEquals(FantuanApplyInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("602", intent.getStringExtra("fkFantuanTid"));

        // the section titles reload the full lists in place
        View recRow = rec.getChildAt(1);
        rec.getChildAt(0).performClick();
        waitFor(() -> rec.getChildAt(1) != recRow);
        assertEquals("摄影爱好者", text(rec.getChildAt(1), R.id.nameTextView));
        View articleRow = articles.getChildAt(1);
        articles.getChildAt(0).performClick();
        waitFor(() -> articles.getChildAt(1) != articleRow);
        assertEquals(4, articles.getChildCount());
    }

    @Test
    public void guestIsSentToLogin() throws Exception {
        // Clearing the cache drops the logged-in user, so the tab loads as a guest.
        CacheCenter.getInstance().clearnCacheData();
        MainActivity main = foundTab();
        ViewGroup rank = main.findViewById(R.id.rankController);
        // Row 1 is the top-ranked group; for a guest its click leads to the login screen instead
        // of the apply page.
        rank.getChildAt(1).performClick();
        assertEquals(LoginPasswordActivity.class.getName(), nextScreen(main).getComponent().getClassName());
    }

    @Test
    public void rankingTitleOpensNumberedRanking() throws Exception {
        login("13800000002");
        MainActivity main = foundTab();
        ViewGroup rank = main.findViewById(R.id.rankController);
        // The ranking section's title button is the entry to the full ranking.
        assertEquals("全部排名", text(rank.getChildAt(0), R.id.titleBtn));
        rank.getChildAt(0).performClick();
        Intent intent = nextScreen(main);
        assertEquals(RankActivity.class.getName(), intent.getComponent().getClassName());

        // RankActivity is built from the intent the click produced, so it starts with the same
        // extras the app would pass.
        RankActivity screen = Robolectric.buildActivity(RankActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.can_content_view);
        // three groups and the footer
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        String[] titles = {"手机学习互助团", "摄影爱好者", "健康生活圈"};
        for (int i = 0; i < titles.length; i++) {
            View row = row(list, i);
            // Ranks are shown 1-based, so position 0 reads "1".
            assertEquals("" + (i + 1), text(row, R.id.rankTextView));
            assertEquals(titles[i], text(row, R.id.ftTitleTextView));
        }
        row(list, 2).performClick();
        // The third-ranked group opens its apply page with tid "603".
        assertEquals("603", nextScreen(screen).getStringExtra("fkFantuanTid"));

        // offline, a pull ends at once and the emptied list shows its footer alone; online again,
        // the next pull fills it
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved so it can be restored after the offline pull.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network info the app sees itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        View refresh = screen.findViewById(R.id.refresh);
        pullDown(refresh);
        // row() is called here for its measure and layout, so that getChildCount reflects the
        // emptied adapter; position 0 is then the footer.
        row(list, 0);
        assertEquals(1, list.getChildCount());
        shadowOf(cm).setActiveNetworkInfo(online);
        pullDown(refresh);
        // Back online, the second pull refills the list to three groups plus the footer.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
    }

    /** Replies that come after the tab has gone fill nothing and raise nothing. */
    @Test
    public void repliesAfterTheTabHasGoneRaiseNothing() throws Exception {
        MineFragmentTest.assertRepliesAfterTheTabHasGoneRaiseNothing(R.id.vFound, FoundFragment.class);
    }

    /** The main screen with the discovery tab chosen and its sections loaded. */
    private static MainActivity foundTab() throws Exception {
        MainActivity main = mainScreen();
        main.findViewById(R.id.vFound).performClick();
        // The tab switch posts work to the main looper; idling runs that work before the wait on
        // the backend starts.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup rank = main.findViewById(R.id.rankController);
        // More than one child means the ranking rows have arrived after the title.
        waitFor(() -> rank.getChildCount() > 1);
        return main;
    }

    /** The main screen, after the app config that the splash fetches is cached. */
    public static MainActivity mainScreen() throws Exception {
        // The config that the splash would normally leave cached is fetched directly before the
        // activity starts.
        TestBackend.fetchAppConfig();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A finger drags the refresh layout down by 400 pixels and lifts. */
    private static void pullDown(View refresh) {
        // Half a second of main-looper time passes first, so work already posted to the layout
        // runs before the gesture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        long t = SystemClock.uptimeMillis();
        float x = refresh.getWidth() / 2f, y = refresh.getHeight() / 2f;
        // All four events share the down time t, so they form one gesture: a down at the centre,
        // moves 40 and then 400 pixels below it, and an up at the last position.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + 40, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + 400, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + 400, 0));
    }

    private static View row(RecyclerView list, int position) {
        // Measuring exactly 1080 by 20000 pixels lays out every item at once, so any position has
        // a view holder; without a layout, findViewHolderForAdapterPosition can return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        // The id is looked up inside the given row, so the same id in different rows yields each
        // row's own text.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
