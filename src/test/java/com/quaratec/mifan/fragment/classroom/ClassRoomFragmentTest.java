/*
 * Checks the classroom tab of MainActivity against the test backend. It covers the category tabs
 * fetched online and rebuilt from the cache offline, the message icon's badge and login gate, the
 * home list's banner, shortcuts and album rows, and the daily check-in. start caches the app
 * config when it is missing, builds MainActivity and drains the activities its start opened.
 * classRoom waits until the tab's pager has an adapter, and homeList waits until the home list
 * holds more than one item. row scrolls a position into view before fetching its holder. Pull
 * gestures are synthesized as touch-event sequences, and offline runs are made by clearing the
 * shadow ConnectivityManager's active network.
 */
package com.quaratec.mifan.fragment.classroom;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaratec.mifan.R;
import com.quaratec.mifan.TestBackend;
import com.quaratec.mifan.activity.MainActivity;
import com.quaratec.mifan.activity.common.MessageActivity;
import com.quaratec.mifan.activity.course.AlbumActivity;
import com.quaratec.mifan.activity.course.CourseDetailActivity;
import com.quaratec.mifan.activity.course.CourseListActivity;
import com.quaratec.mifan.activity.me.BuyVipActivity;
import com.quaratec.mifan.activity.me.InviteFriendActivity;
import com.quaratec.mifan.data.UserInfoHandler;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.db.handler.MapDBHelper;
import com.quaratec.mifan.db.model.MapBean;
import com.quaratec.mifan.model.bo.RegisterBo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.quaratec.mifan.TestBackend.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * The classroom tab as MainActivity shows it: its category tabs (job 1), the home sections with
 * banner and shortcuts (job 2) and the check-in shortcut (job 9).
 */
@RunWith(RobolectricTestRunner.class)
public class ClassRoomFragmentTest {

    @BeforeClass
    public static void startServer() {
        // Started once for the class; the tabs, the home list and the check-in all depend on its
        // replies.
        TestBackend.server();
    }

    @Test
    public void tabsComeFromServerAndFromTheCacheOnTheNextStart() throws Exception {
        ClassRoomFragment classRoom = classRoom(start().get());
        // Titles are joined by single spaces by tabTitles; the pager opens on index 1, the 首页 tab,
        // not on the first.
        assertEquals("学习记录 首页 手机入门 微信课堂 生活服务", tabTitles(classRoom));
        assertEquals(1, classRoom.mViewPager.getCurrentItem());

        // next start without a connection: the cached categories build the tabs again
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The next activity starts with no active network, so the categories can only come from
        // what the first start stored.
        shadowOf(cm).setActiveNetworkInfo(null);
        final ClassRoomFragment again = classRoom(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals("学习记录 首页 手机入门 微信课堂 生活服务", tabTitles(again));
        // The offline start shows the network_off toast, yet the tabs still appear.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_off),
                ShadowToast.getTextOfLatestToast());

        // a pull on the home list offline fails, and the pull ends; a pull up ends as well
        TestBackend.waitFor(() -> again.homeFragment != null && again.homeFragment.getView() != null);
        View refresh = again.homeFragment.getView().findViewById(R.id.refresh);
        // A dy of 50 drags down to pull the header; -50 drags up to pull the footer.
        assertPullEnds(refresh, refresh.findViewById(R.id.can_refresh_header), 50);
        assertPullEnds(refresh, refresh.findViewById(R.id.can_refresh_footer), -50);
    }

    /** A finger drags the refresh layout six steps of dy and lifts; the header or footer goes back. */
    private static void assertPullEnds(View refresh, final View headerOrFooter, int dy) throws Exception {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 6; i++) {
            // All events share the down time t. Steps 0 to 6 are a down and six moves, and the up
            // follows at step 7, so with a dy of 50 the finger ends 350 pixels below where it
            // started.
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(),
                    i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, 400 + i * dy, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 400 + 7 * dy, 0));
        // Each poll advances the main looper by 50 ms so the layout's return animation can run; a
        // translation of 0 means the header or footer is back in place.
        TestBackend.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return headerOrFooter.getTranslationY() == 0f;
        });
    }

    @Test
    public void messageIconShowsTheBadgeAndOpensMessagesOnlyWhenLoggedIn() throws Exception {
        // Clearing the login info makes a guest, whose click on the icon must start no activity.
        UserInfoHandler.getInstance().clearLoginInfo();
        MainActivity main = start().get();
        ClassRoomFragment classRoom = classRoom(main);
        classRoom.titleView.ivLeft.performClick();
        // nextScreen returns null when the click started nothing.
        assertNull(nextScreen(main));

        RegisterBo user = TestBackend.login("13800000002");
        ActivityController<MainActivity> controller = start();
        main = controller.get();
        classRoom = classRoom(main);
        // The new-message flag is stored under a per-user key: the prefix followed by the user's
        // tid.
        final String key = "MessageNewKey_" + user.getUser().getTid();
        TestBackend.waitFor(() -> MapDBHelper.getInstance().getItemByKey(key) != null);
        // The stored value "1" is what the badge is expected to reflect.
        assertEquals("1", ((MapBean) MapDBHelper.getInstance().getItemByKey(key)).getValue());
        controller.pause().resume();
        // Drawables from the same resource share one ConstantState, so assertSame shows which icon
        // is set.
        assertSame(drawable(R.drawable.news02_icon), classRoom.titleView.ivLeft.getDrawable().getConstantState());
        classRoom.titleView.ivLeft.performClick();
        assertEquals(MessageActivity.class.getName(), nextScreen(main).getComponent().getClassName());
    }

    @Test
    public void homeShowsSectionsBannerShortcutsAndOpensAlbums() throws Exception {
        MainActivity main = start().get();
        final RecyclerView list = homeList(classRoom(main));
        // banner row, then per category its title and its albums
        assertEquals(9, list.getAdapter().getItemCount());
        ViewPager banner = findPager(row(list, 0));
        // The banner holds two pages.
        assertEquals(2, banner.getAdapter().getCount());

        View top = row(list, 0);
        assertOpens(main, top.findViewById(R.id.inviteBtn), InviteFriendActivity.class);
        assertOpens(main, top.findViewById(R.id.openvipBtn), BuyVipActivity.class);
        // The all-courses shortcut passes an empty category extra.
        assertEquals("", assertOpens(main, top.findViewById(R.id.allclassBtn), CourseListActivity.class)
                .getStringExtra("INTENT_EXTRA_1"));

        View first = row(list, 1);
        assertEquals("手机入门", ((TextView) first.findViewById(R.id.titleTextView)).getText().toString());
        // The first category hides its show-all button, while the second category's button opens
        // the course list.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.showAllBtn).getVisibility());
        View album = row(list, 2);
        assertEquals("认识你的智能手机", ((TextView) album.findViewById(R.id.titleTextView)).getText().toString());
        Intent detail = assertOpens(main, album, CourseDetailActivity.class);
        // An album row passes the album id as a long; the default of -1 would show a missing
        // extra.
        assertEquals(1001L, detail.getLongExtra("INTENT_EXTRA_1", -1));

        View second = row(list, 3);
        assertEquals("微信课堂", ((TextView) second.findViewById(R.id.titleTextView)).getText().toString());
        Intent all = assertOpens(main, second.findViewById(R.id.showAllBtn), CourseListActivity.class);
        // Building CourseListActivity from the intent checks that it opens on the page of the
        // chosen category.
        CourseListActivity courses = Robolectric.buildActivity(CourseListActivity.class, all).setup().get();
        ViewPager pager = courses.findViewById(R.id.view_pager);
        assertEquals("微信课堂", pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString());

        // album 1003 is of type 2: the album page
        Intent albumPage = assertOpens(main, row(list, 5), AlbumActivity.class);
        assertEquals(1003L, albumPage.getLongExtra("INTENT_EXTRA_1", -1));
    }

    @Test
    public void checkinShortcutChecksInOnceADayAndTheIconFollowsTheServer() throws Exception {
        TestBackend.login("13800000003");
        RecyclerView list = homeList(classRoom(start().get()));
        final ImageView icon = row(list, 0).findViewById(R.id.checkinImageView);
        // The icon starts unchecked for a user who has not checked in.
        assertSame(drawable(R.drawable.uncheckin_40_40), icon.getBackground().getConstantState());

        row(list, 0).findViewById(R.id.checkinBtn).performClick();
        // The success toast follows the server's reply, and by then the icon has switched.
        TestBackend.waitFor(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
        assertSame(drawable(R.drawable.checkin_40_4), icon.getBackground().getConstantState());
        row(list, 0).findViewById(R.id.checkinBtn).performClick();
        // A second click on the same day gets the refusal toast instead of a second check-in.
        TestBackend.waitFor(() -> "您今日已签到，请明日再来".equals(ShadowToast.getTextOfLatestToast()));

        // a fresh process knows nothing of it; api/checkin/check sets the icon when the tab shows
        CacheCenter.getInstance().checkinStatus = false;
        list = homeList(classRoom(start().get()));
        // The flag turning true shows that the check request made when the tab shows restored it
        // from the server.
        TestBackend.waitFor(() -> CacheCenter.getInstance().checkinStatus);
        assertSame(drawable(R.drawable.checkin_40_4), row(list, 0).findViewById(R.id.checkinImageView)
                .getBackground().getConstantState());

        // once a day per user: another user has not checked in today
        TestBackend.login("13800000002");
        list = homeList(classRoom(start().get()));
        // After switching users, the flag goes false again, since the check now answers for the
        // new user.
        TestBackend.waitFor(() -> !CacheCenter.getInstance().checkinStatus);
        assertSame(drawable(R.drawable.uncheckin_40_40), row(list, 0).findViewById(R.id.checkinImageView)
                .getBackground().getConstantState());
        row(list, 0).findViewById(R.id.checkinBtn).performClick();
        TestBackend.waitFor(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Starts the main screen once the app config is cached, as the splash leaves it. */
    private static ActivityController<MainActivity> start() throws Exception {
        // The config is fetched only while the cache lacks it, so it is fetched once across the
        // tests.
        if (CacheCenter.getInstance().getAppConfigModel() == null) {
            TestBackend.fetchAppConfig();
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // what the start itself opens (the privacy agreement) is not the tab's
        while (shadowOf(controller.get()).getNextStartedActivity() != null) {
        }
        // Each getNextStartedActivity call consumes one started intent, so the loop empties them,
        // and later nextScreen calls see only what the test's clicks start.
        return controller;
    }

    private static ClassRoomFragment classRoom(MainActivity main) throws Exception {
        final ClassRoomFragment classRoom = (ClassRoomFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.main_content_container);
        // An adapter on the pager means the categories have been applied to the tabs.
        TestBackend.waitFor(() -> classRoom.mViewPager.getAdapter() != null);
        return classRoom;
    }

    private static String tabTitles(ClassRoomFragment classRoom) {
        // The tab layout's first child is the strip holding one TextView per tab.
        ViewGroup strip = (ViewGroup) classRoom.mTabs.getChildAt(0);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles.append(i == 0 ? "" : " ").append(((TextView) strip.getChildAt(i)).getText());
        }
        return titles.toString();
    }

    private static RecyclerView homeList(ClassRoomFragment classRoom) throws Exception {
        final RecyclerView list = classRoom.homeFragment.getView().findViewById(R.id.can_content_view);
        // More than one item means the sections have arrived after the banner row.
        TestBackend.waitFor(() -> list.getAdapter().getItemCount() > 1);
        return list;
    }

    /** The row at that position, scrolled into view and laid out. */
    private static View row(RecyclerView list, int position) {
        // Scrolling and then idling 100 ms lets the list lay out that position; otherwise an
        // off-screen position has no holder and the lookup returns null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static ViewPager findPager(View view) {
        // A depth-first search that returns the first ViewPager found, or null when the tree holds
        // none.
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager pager = findPager(((ViewGroup) view).getChildAt(i));
                if (pager != null) {
                    return pager;
                }
            }
        }
        return null;
    }

    private static Intent assertOpens(MainActivity main, View view, Class<?> screen) {
        view.performClick();
        Intent next = nextScreen(main);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static Object drawable(int id) {
        // The ConstantState is returned so callers can compare it by identity with a view's
        // current drawable.
        return RuntimeEnvironment.getApplication().getDrawable(id).getConstantState();
    }
}
