/*
 * Tests the group page and its manager screen against the test backend. The first test adds ten
 * articles so the group has more than one page. It then checks the header, the pictures in the
 * article rows, loading more by pulling up, the intents behind the header actions, and an offline
 * then online pull down. The second test opens the manager from the page, checks share and
 * members, and leaves the group. The manager's result is forwarded back to the page, and the page
 * must close too. online and pull are public so FantuanApplyTest can reuse them.
 */
package com.quaratec.mifan.activity.fantuan;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quaratec.mifan.R;
import com.quaratec.mifan.TestBackend;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.manager.request.RequestArticleManager;
import com.quaratec.mifan.manager.request.RequestFantuanManager;
import com.quaratec.mifan.model.FantuanModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static com.quaratec.mifan.TestBackend.nextScreen;
import static com.quaratec.mifan.activity.fantuan.FantuanAddActivityTest.info;
import static com.quaratec.mifan.activity.fantuan.FantuanAddActivityTest.item;
import static com.quaratec.mifan.activity.fantuan.FantuanAddActivityTest.one;
import static com.quaratec.mifan.activity.fantuan.FantuanAddActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4 and 5: the group page (header, paged articles with their pictures, actions) and its manager. */
@RunWith(RobolectricTestRunner.class)
public class FantuanInfoActivityTest {

    @BeforeClass
    public static void startServer() {
        TestBackend.server();
    }

    @Test
    public void pageShowsHeaderAndArticlesInPagesWithPictures() throws Exception {
        TestBackend.login("13800000001");
        // 601 has two articles in the seed; ten more make a second page
        for (int i = 1; i <= 10; i++) {
            // Posts ten articles to group 601. Only the tenth carries four file paths, so only the
            // newest row should show pictures.
            one(RequestArticleManager.getInstance().requestSend(RuntimeEnvironment.getApplication(), CacheCenter.getInstance().getToken(), "601",
                    "第" + i + "篇", i == 10 ? Arrays.asList("files/a1.png", "files/a2.png", "files/a3.png", "files/a4.png")
                            : Collections.<String>emptyList()));
        }
        FantuanInfoActivity page = open(601);
        final RecyclerView list = page.findViewById(R.id.can_content_view);
        // the header, ten articles and the footer
        TestBackend.waitFor(() -> rows(list) > 1 && list.getAdapter().getItemCount() == 12);
        View header = item(list, 0);
        assertEquals("手机学习互助团", ((TextView) header.findViewById(R.id.titleTextView)).getText().toString());
        // the owner's own avatar is not shown twice
        assertEquals(View.INVISIBLE, header.findViewById(R.id.avatarImageView).getVisibility());
        View newest = item(list, 1);
        assertEquals("第10篇", ((TextView) newest.findViewById(R.id.contentTextView)).getText().toString());
        assertEquals("王丽老师", ((TextView) newest.findViewById(R.id.usernameTextView)).getText().toString());
        // The nine-grid has one child per picture: four for the tenth article.
        assertEquals(4, ((NineGridTestLayout) newest.findViewById(R.id.layout_nine_grid)).getChildCount());
        // The footer's content is hidden while more pages may follow.
        assertFalse(item(list, 11).findViewById(R.id.linearLayout).isShown());

        // the end of the list pulled up loads page two, then the footer says there is no more
        list.scrollBy(0, 100000);
        pull(page.findViewById(R.id.refresh), -600);
        // The two remaining articles make 14 items, and the footer now shows that there is no
        // more.
        TestBackend.waitFor(() -> rows(list) > 0 && list.getAdapter().getItemCount() == 14);
        assertTrue(item(list, 13).findViewById(R.id.linearLayout).isShown());
        // the seed's article 702 with its two pictures
        assertEquals(2, ((NineGridTestLayout) item(list, 11).findViewById(R.id.layout_nine_grid)).getChildCount());

        // send and invite carry the group; the title icon opens the manager
        item(list, 0).findViewById(R.id.sendTextView).performClick();
        // The send screen is started for a result, while the invite screen is started plainly.
        // Both must carry group 601.
        ShadowActivity.IntentForResult send = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(ArticleSendActivity.class.getName(), send.intent.getComponent().getClassName());
        assertEquals(601, ((FantuanModel) send.intent.getSerializableExtra("FantuanModel")).getTid());
        item(list, 0).findViewById(R.id.inviteTextView).performClick();
        Intent invite = nextScreen(page);
        assertEquals(InviteFantuanActivity.class.getName(), invite.getComponent().getClassName());
        assertEquals(601, ((FantuanModel) invite.getSerializableExtra("FantuanModel")).getTid());
        page.findViewById(R.id.ivRight).performClick();
        ShadowActivity.IntentForResult manager = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(FantuanManagerActivity.class.getName(), manager.intent.getComponent().getClassName());
        // The manager is started for a result with request code 1001, and that result is what can
        // close this page.
        assertEquals(1001, manager.requestCode);

        // a pull down offline says so and ends; back online the next pull loads page one again
        online(false);
        pull(page.findViewById(R.id.refresh), 600);
        assertEquals(page.getString(R.string.network_off), ShadowToast.getTextOfLatestToast());
        // the rows shown are those the list holds: the header and the footer
        assertEquals(2, rows(list));
        // The view type of the second laid-out row matches the adapter's type at position 1, so
        // the rows on screen reflect the emptied data.
        assertEquals(list.getAdapter().getItemViewType(1), list.getChildViewHolder(list.getChildAt(1)).getItemViewType());
        online(true);
        pull(page.findViewById(R.id.refresh), 600);
        // Back online, the pull down reloads the first page only: 12 items again.
        TestBackend.waitFor(() -> rows(list) > 0 && list.getAdapter().getItemCount() == 12);
    }

    @Test
    public void managerSharesListsMembersAndLeaves() throws Exception {
        TestBackend.login("13800000003");
        FantuanInfoActivity page = open(601);
        page.findViewById(R.id.ivRight).performClick();
        // The manager is built from the intent the page started for a result, so its result can be
        // handed back to the page.
        ShadowActivity.IntentForResult opened = shadowOf(page).getNextStartedActivityForResult();
        FantuanManagerActivity manager = Robolectric.buildActivity(FantuanManagerActivity.class, opened.intent).setup().get();

        manager.findViewById(R.id.shareBtn).performClick();
        assertEquals(InviteFantuanActivity.class.getName(), nextScreen(manager).getComponent().getClassName());
        manager.findViewById(R.id.memberBtn).performClick();
        Intent members = nextScreen(manager);
        assertEquals(FantuanMemberActivity.class.getName(), members.getComponent().getClassName());
        assertEquals(601, ((FantuanModel) members.getSerializableExtra("FantuanModel")).getTid());

        // leaving closes the manager and the group page, back to the tab
        manager.findViewById(R.id.outBtn).performClick();
        TestBackend.waitFor(manager::isFinishing);
        // Forwarding the manager's result to the page stands in for the system delivering it, and
        // the page must finish on receipt.
        shadowOf(page).receiveResult(opened.intent, shadowOf(manager).getResultCode(), shadowOf(manager).getResultIntent());
        assertTrue(page.isFinishing());
        // The user's group list must no longer contain 601.
        for (FantuanModel m : one(RequestFantuanManager.requestList(page, CacheCenter.getInstance().getToken(), "200", "1")).getData()) {
            assertFalse(m.getTid() == 601);
        }
    }

    private static FantuanInfoActivity open(long tid) throws Exception {
        // The group is fetched fresh and passed as the serializable "FantuanModel" extra, the same
        // key the page's own intents use.
        return Robolectric.buildActivity(FantuanInfoActivity.class, new Intent().putExtra("FantuanModel", info(tid)))
                .setup().get();
    }

    /** Takes the device off the network, or puts it back on. */
    public static void online(boolean on) {
        // A null active network means no connection, which the screens report with the network_off
        // toast. Otherwise a connected Wi-Fi network is installed.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** A finger drags down (dy > 0) or up across a refresh layout and lets go. */
    public static void pull(View refresh, int dy) {
        long t = SystemClock.uptimeMillis();
        // A pull down starts 10 px below the top edge, and a pull up starts 10 px above the bottom
        // edge, so the drag stays inside the view.
        float x = refresh.getWidth() / 2f, y = dy > 0 ? 10 : refresh.getHeight() - 10;
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, 10 ms apart, each add a tenth of dy. For dy = 600 from y = 10, they run
            // 70, 130, up to 610, and the release lands at the full distance.
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
