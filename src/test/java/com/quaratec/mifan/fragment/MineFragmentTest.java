/*
 * Checks the Me tab of MainActivity as a guest and as three logged-in test users of differing
 * roles, with the app config fetched before each test. showAs logs a user in and opens or revisits
 * the tab, then waits until the cached user model has been replaced by a newer one with the same
 * tid. view resolves ids inside the MineFragment's view only. The shared
 * assertRepliesAfterTheTabHasGoneRaiseNothing, also called from FoundFragmentTest, removes a tab
 * right after opening it and collects any RxJava errors raised by replies that arrive afterwards.
 */
package com.quaratec.mifan.fragment;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.quaratec.mifan.R;
import com.quaratec.mifan.TestBackend;
import com.quaratec.mifan.activity.MainActivity;
import com.quaratec.mifan.activity.fantuan.FantuanApplyActivity;
import com.quaratec.mifan.activity.login.LoginPasswordActivity;
import com.quaratec.mifan.activity.me.BuyVipActivity;
import com.quaratec.mifan.activity.me.CommonWebViewActivity;
import com.quaratec.mifan.activity.me.InviteFriendActivity;
import com.quaratec.mifan.activity.me.SettingActivity;
import com.quaratec.mifan.activity.me.UserInfoActivity;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.model.UserModel;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;

import static com.quaratec.mifan.TestBackend.login;
import static com.quaratec.mifan.TestBackend.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Me tab of the main screen: the logged-out look, the user from api/user/info with the
 * config's tips, the rows and the VIP mark by role.
 */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @BeforeClass
    public static void startServer() {
        TestBackend.server();
    }

    @Before
    public void loadConfig() throws Exception {
        // The invite and VIP tips come from the app config, so it is fetched before every test.
        TestBackend.fetchAppConfig();
    }

    @Test
    public void showsTheUserFromTheServerAndItsRowsOpenTheirScreens() throws Exception {
        // Clearing the cache logs the user out, so the tab shows its logged-out look and the buy
        // button is invisible.
        CacheCenter.getInstance().clearnCacheData();
        MainActivity main = openMineTab();
        TextView name = view(main, R.id.usenameTextView);
        assertEquals("立即登录", name.getText().toString());
        assertEquals(View.INVISIBLE, view(main, R.id.buyVipBtn).getVisibility());
        name.performClick();
        assertEquals(LoginPasswordActivity.class.getName(), nextScreen(main).getComponent().getClassName());

        main = showAs(null, "13800000002");
        // The learn-day count is whole days since the join time, with elapsed milliseconds divided
        // by 86400000 and truncated; 10.9 days shows "10".
        long joined = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-02-15 19:20:00").getTime();
        assertEquals("" + (System.currentTimeMillis() - joined) / 86400000L, text(main, R.id.learnDayTextView));
        assertEquals("阿饭", text(main, R.id.usenameTextView));
        assertEquals("45", text(main, R.id.pointTextView));
        assertEquals("300", text(main, R.id.learnTextView));
        assertEquals("邀请好友一起学，双方各得7天会员", text(main, R.id.meInviteTips));
        assertEquals("开通会员，全部课程随心学", text(main, R.id.meVipTips));

        assertOpens(main, R.id.avatarImageView, UserInfoActivity.class);
        assertOpens(main, R.id.usenameTextView, UserInfoActivity.class);
        assertOpens(main, R.id.inviteBtnView, InviteFriendActivity.class);
        assertOpens(main, R.id.openVipBtnView, BuyVipActivity.class);
        assertOpens(main, R.id.buyVipBtn, BuyVipActivity.class);
        assertOpens(main, R.id.meSettingBtn, SettingActivity.class);
        assertOpens(main, R.id.meApplyBtn, FantuanApplyActivity.class);
        // The help and feedback pages are the backend's base URL plus a fixed page path.
        String base = TestBackend.server().baseUrl();
        assertEquals(base + "web/help.html", assertOpens(main, R.id.meHelpBtn, CommonWebViewActivity.class)
                .getStringExtra("urlString"));
        assertEquals(base + "web/feedback.html", assertOpens(main, R.id.meFeedbackBtn, CommonWebViewActivity.class)
                .getStringExtra("urlString"));
    }

    /** Roles 2 and 3 get the VIP mark and end date; only role 3 hides the buy button. */
    @Test
    public void vipMarkEndDateAndBuyButtonFollowTheRole() throws Exception {
        MainActivity main = showAs(null, "13800000002");
        // 0xFFFFC107 is the icon colour for roles 2 and 3 and 0xFFBDBDBD the colour for the third
        // user; that user also gets an empty end date.
        assertVip(main, 0xFFFFC107, "2030年12月31日到期", View.VISIBLE);
        // The same main screen is reused, so each later user is shown through the leave-and-reopen
        // path in showAs.
        showAs(main, "13800000003");
        assertVip(main, 0xFFBDBDBD, "", View.VISIBLE);
        showAs(main, "13800000001");
        assertVip(main, 0xFFFFC107, "2099年12月31日到期", View.INVISIBLE);
    }

    /** Replies that come after the tab has gone fill nothing and raise nothing. */
    @Test
    public void repliesAfterTheTabHasGoneRaiseNothing() throws Exception {
        assertRepliesAfterTheTabHasGoneRaiseNothing(R.id.vMine, MineFragment.class);
    }

    /** Opens the tab, which starts and asks, and removes it before any reply is handled. */
    public static void assertRepliesAfterTheTabHasGoneRaiseNothing(int tabId, Class<? extends Fragment> tab) throws Exception {
        login("13800000002");
        List<Throwable> errors = new ArrayList<>();
        // Errors RxJava cannot deliver go to this handler; collecting them lets the test assert
        // that none occurred.
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.findViewById(tabId).performClick();
            FragmentManager fm = main.getSupportFragmentManager();
            // Runs the pending tab transaction so the fragment is in the manager before it is
            // removed.
            fm.executePendingTransactions();
            for (Fragment f : fm.getFragments()) {
                if (tab.isInstance(f)) {
                    // commitNow removes the fragment synchronously, before the main looper handles
                    // any reply.
                    fm.beginTransaction().remove(f).commitNow();
                }
            }
            // a later request's reply: the tab's own came before it
            login("13800000002");
            // The sleep lets network replies arrive; idling then runs their main-thread callbacks
            // with the tab already gone.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            // Compared with an empty list so that a failure prints the collected errors.
            assertEquals(new ArrayList<Throwable>(), errors);
        } finally {
            // A null handler restores RxJava's default error handling for later tests.
            RxJavaPlugins.setErrorHandler(null);
        }
    }

    /** Logs the user in and opens the Me tab (or leaves and reopens it) until the server's reply is shown. */
    private static MainActivity showAs(MainActivity main, String mobile) throws Exception {
        TestBackend.login(mobile);
        // The model cached right after login is kept so the wait can tell when the tab's own reply
        // has replaced it.
        final UserModel loggedIn = CacheCenter.getInstance().getUserModel();
        if (main == null) {
            main = openMineTab();
        } else {
            // Switching to the classroom tab and back makes the Me tab load again for the new
            // user.
            main.findViewById(R.id.vClassRoom).performClick();
            main.findViewById(R.id.vMine).performClick();
        }
        // a reply to a request sent for the previous user may still arrive first
        TestBackend.waitFor(() -> CacheCenter.getInstance().getUserModel() != loggedIn
                && CacheCenter.getInstance().getUserModel().getTid() == loggedIn.getTid());
        return main;
    }

    private static MainActivity openMineTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.vMine).performClick();
        // Idling runs the posted tab switch so the fragment's views exist when the test reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static void assertVip(MainActivity main, int iconColour, String endDate, int buyVisibility) {
        GradientDrawable icon = (GradientDrawable) view(main, R.id.vipIconImageView).getBackground();
        // The icon colour is the background GradientDrawable's fill, compared as ARGB.
        assertEquals(iconColour, icon.getColor().getDefaultColor());
        assertEquals(endDate, text(main, R.id.vipTimeTextView));
        assertEquals(buyVisibility, view(main, R.id.buyVipBtn).getVisibility());
    }

    private static Intent assertOpens(MainActivity main, int rowId, Class<?> screen) {
        view(main, rowId).performClick();
        // nextScreen yields the Intent that the row's click started.
        Intent next = nextScreen(main);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) view(main, id)).getText().toString();
    }

    /** A view of the Me tab (the classroom tab beside it reuses some ids). */
    @SuppressWarnings("unchecked")
    private static <T extends View> T view(MainActivity main, int id) {
        // Fails with an AssertionError when no MineFragment is attached, so a lookup before the
        // tab is opened fails plainly.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                return (T) f.getView().findViewById(id);
            }
        }
        throw new AssertionError("no Me tab");
    }
}
