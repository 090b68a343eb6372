/*
 * Robolectric tests of the member list screen against the test server, for seeded groups 601 and
 * 602. Each test logs in by phone number through TestBackend, which stores the token in
 * CacheCenter. It then opens FantuanMemberActivity with a group model from info(tid) and checks
 * rows, dialogs and toasts. It also calls RequestFantuanManager directly through one(...) to see
 * what the server holds or refuses. The helpers share group 601 by default. The paging test
 * changes the static Keys.DEFAULT_PAGE and restores it in a finally block, so later tests see the
 * old page size.
 */
package com.quaratec.mifan.activity.fantuan;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quaratec.mifan.R;
import com.quaratec.mifan.TestBackend;
import com.quaratec.mifan.data.Keys;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.manager.request.RequestFantuanManager;
import com.quaratec.mifan.model.MemberModel;
import com.quaratec.net.support.retrofit.StatusErrorException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.quaratec.mifan.activity.fantuan.FantuanAddActivityTest.info;
import static com.quaratec.mifan.activity.fantuan.FantuanAddActivityTest.one;
import static com.quaratec.mifan.activity.fantuan.FantuanAddActivityTest.rows;
import static com.quaratec.mifan.activity.fantuan.FantuanInfoActivityTest.online;
import static com.quaratec.mifan.activity.fantuan.FantuanInfoActivityTest.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: the members of a group, the owner marked; only the owner removes, never himself. */
@RunWith(RobolectricTestRunner.class)
public class FantuanMemberActivityTest {

    /**
     * JUnit requires the method to be static; the server must be up before any login or request in
     * the class.
     */
    @BeforeClass
    public static void startServer() {
        TestBackend.server();
    }

    @Test
    public void ownerIsMarkedAndRemovesOthersAfterConfirming() throws Exception {
        // The owner's login; members() and every later request use the token this stores.
        TestBackend.login("13800000001");
        final RecyclerView list = open().findViewById(R.id.can_content_view);
        // A second screen, loaded before any removal, keeps the old list so a later click can
        // target a member already gone.
        final RecyclerView earlier = open().findViewById(R.id.can_content_view);
        // seed 601: 王丽老师 (owner), 阿饭, 听风, and the footer
        TestBackend.waitFor(() -> rows(list) == 4 && rows(earlier) == 4);
        // The owner is expected in the first row, which the removal requests later in this file
        // rely on.
        assertEquals("王丽老师", name(list, 0));
        // Only the owner's row shows the role label; the others keep it INVISIBLE, so the row
        // layout does not shift.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.roleTextView).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(R.id.roleTextView).getVisibility());

        // not himself, even after confirming
        list.getChildAt(0).performClick();
        // The refusal comes only after the dialog is confirmed, so confirm() still finds the
        // dialog and its title.
        confirm();
        assertEquals("不能移除自己", ShadowToast.getTextOfLatestToast());
        // The server still lists three members, so nothing was removed.
        assertEquals(3, members().size());

        list.getChildAt(1).performClick();
        // The name is read after the click; the row keeps it because removal waits for
        // confirmation.
        assertEquals("阿饭", name(list, 1));
        confirm();
        // Four rows (three members plus the footer) drop to three, and the server now returns two
        // members.
        TestBackend.waitFor(() -> rows(list) == 3 && members().size() == 2);
        // The remaining member moves up into the second row.
        assertEquals("听风", name(list, 1));
        // a screen opened before still lists 阿饭: removing him again says why it fails
        earlier.getChildAt(1).performClick();
        confirm();
        // This toast carries the server's refusal, so it needs the wait rather than a direct
        // assert.
        TestBackend.waitFor(() -> "成员不存在".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void othersCannotRemoveAndTheServerAgrees() throws Exception {
        TestBackend.login("13800000001");
        List<MemberModel> members = members();
        // The first entry is the owner and the last is a plain member; both ids are read while the
        // owner's token is current.
        long ownerRow = members.get(0).getTid();
        long lastRow = members.get(members.size() - 1).getTid();
        try {
            // The ids go as strings; a refusal surfaces as StatusErrorException carrying the
            // server's message.
            one(RequestFantuanManager.requestRemove(RuntimeEnvironment.getApplication(), CacheCenter.getInstance().getToken(), ownerRow + ""));
            fail("the owner removed himself");
        } catch (StatusErrorException e) {
            assertEquals("团主不能移除自己", e.getMessage());
        }

        TestBackend.login("13800000003");
        final RecyclerView list = open().findViewById(R.id.can_content_view);
        // More than one row means at least one member row above the footer.
        TestBackend.waitFor(() -> rows(list) > 1);
        list.getChildAt(0).performClick();
        assertEquals("只有团主能管理成员", ShadowToast.getTextOfLatestToast());
        // No dialog was shown during this test, so the screen stopped at the owner check.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        try {
            // The last row id was taken under the owner's login and is now sent with the member's
            // token.
            one(RequestFantuanManager.requestRemove(RuntimeEnvironment.getApplication(), CacheCenter.getInstance().getToken(), lastRow + ""));
            fail("a member removed another");
        } catch (StatusErrorException e) {
            assertEquals("只有团主能移除成员", e.getMessage());
        }
    }

    @Test
    public void refreshEndsOfflineAndLoadsMoreAgainAfterTheLastPage() throws Exception {
        TestBackend.login("13800000002");
        // Kept so the finally block can restore the shared static.
        int pageSize = Keys.DEFAULT_PAGE;
        // pages as long as 602's member list: the second page is the empty last one
        Keys.DEFAULT_PAGE = one(RequestFantuanManager.requestMemberList(RuntimeEnvironment.getApplication(),
                CacheCenter.getInstance().getToken(), "602", "10", "1")).getData().size();
        try {
            FantuanMemberActivity screen = open(602);
            final RecyclerView list = screen.findViewById(R.id.can_content_view);
            View refresh = screen.findViewById(R.id.refresh);
            // One full page plus the footer.
            TestBackend.waitFor(() -> rows(list) == Keys.DEFAULT_PAGE + 1);
            // A negative distance pulls up and asks for the next page; the empty page makes the
            // footer show the end.
            pull(refresh, -600);
            TestBackend.waitFor(() -> atEnd(list));

            // a pull down offline says so and ends; back online the next pull loads page one again
            online(false);
            pull(refresh, 600);
            assertEquals(screen.getString(R.string.network_off), ShadowToast.getTextOfLatestToast());
            // Only the footer is left: the offline pull clears the rows.
            assertEquals(1, rows(list));
            online(true);
            pull(refresh, 600);
            // A full first page again, with the footer no longer at the end, because paging
            // restarted.
            TestBackend.waitFor(() -> rows(list) == Keys.DEFAULT_PAGE + 1 && !atEnd(list));
            // and pulling up asks for page two again
            pull(refresh, -600);
            TestBackend.waitFor(() -> atEnd(list));
        } finally {
            // Restores the page size even when an assertion above fails.
            Keys.DEFAULT_PAGE = pageSize;
        }
    }

    private static FantuanMemberActivity open() throws Exception {
        return open(601);
    }

    /**
     * setup() drives the activity through create, start and resume, so the list starts loading at
     * once.
     */
    private static FantuanMemberActivity open(long tid) throws Exception {
        return Robolectric.buildActivity(FantuanMemberActivity.class, new Intent().putExtra("FantuanModel", info(tid)))
                .setup().get();
    }

    /** The footer says the whole list is shown. */
    private static boolean atEnd(RecyclerView list) {
        // The footer is the last child, so this needs every row laid out as a child; isShown also
        // needs each parent visible.
        return list.getChildAt(rows(list) - 1).findViewById(R.id.linearLayout).isShown();
    }

    /**
     * Needs a dialog opened by the click before it; the title check makes sure it is the removal
     * dialog.
     */
    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否确定要移除成员", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted to the main looper before the caller checks
        // results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String name(RecyclerView list, int i) {
        // Reads the user name shown in the i-th laid-out row.
        return ((TextView) list.getChildAt(i).findViewById(R.id.usernameTextView)).getText().toString();
    }

    private static List<MemberModel> members() throws Exception {
        // Only the first page, of up to 10 members, of group 601, as seen with the current login.
        return one(RequestFantuanManager.requestMemberList(RuntimeEnvironment.getApplication(),
                CacheCenter.getInstance().getToken(), "601", "10", "1")).getData();
    }
}
