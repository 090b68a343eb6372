/*
 * Tests joining a group from both sides, switching logins between the applicant and the group
 * owners. The applicant reaches the apply page through a ranking row and applies, and a second try
 * is turned away while the first is pending. The owner opens the application list from the Me tab
 * and agrees or refuses. Results are checked both on screen and through the member list API.
 * Offline behaviour and conflicting handling are covered with the network and pull helpers from
 * FantuanInfoActivityTest, plus row and text from ArticleTest.
 */
package com.quaratec.mifan.activity.fantuan;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quaratec.mifan.R;
import com.quaratec.mifan.TestBackend;
import com.quaratec.mifan.activity.MainActivity;
import com.quaratec.mifan.activity.found.FantuanApplyInfoActivity;
import com.quaratec.mifan.activity.found.RankActivity;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.fragment.FoundFragmentTest;
import com.quaratec.mifan.manager.request.RequestFantuanManager;
import com.quaratec.mifan.model.MemberModel;
import com.quaratec.net.bean.BaseResponseArrayBean;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import static com.quaratec.mifan.TestBackend.login;
import static com.quaratec.mifan.TestBackend.nextScreen;
import static com.quaratec.mifan.TestBackend.waitFor;
import static com.quaratec.mifan.activity.fantuan.ArticleTest.row;
import static com.quaratec.mifan.activity.fantuan.ArticleTest.text;
import static com.quaratec.mifan.activity.fantuan.FantuanAddActivityTest.one;
import static com.quaratec.mifan.activity.fantuan.FantuanInfoActivityTest.online;
import static com.quaratec.mifan.activity.fantuan.FantuanInfoActivityTest.pull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Joining a group: the apply page (from a ranking row), one pending application at a time, and
 * the owner's list of applications (from the Me tab) with agree and refuse.
 */
@RunWith(RobolectricTestRunner.class)
public class FantuanApplyTest {

    /**
     * Runs once before any test of the class, so the backend exists before the first login or
     * request.
     */
    @BeforeClass
    public static void startServer() {
        TestBackend.server();
    }

    @Test
    public void applyThenOwnerAgreesAndApplicantBecomesMember() throws Exception {
        // 听风 opens 摄影爱好者 (owner 阿饭, member 王丽老师) and applies; a second try is refused
        login("13800000003");
        FantuanApplyInfoActivity apply = applyPage("摄影爱好者");
        waitFor(() -> shown(apply, R.id.ftIdTextView).equals("饭团ID:602"));
        assertEquals("摄影爱好者", shown(apply, R.id.ftTitleTextView));
        assertEquals("成员:2+", shown(apply, R.id.ftMemberTextView));
        assertEquals("用手机拍出好照片，每周分享作品和技巧。", shown(apply, R.id.ftIntroTextView));
        assertEquals("阿饭", shown(apply, R.id.usernameTextView));
        // Whole days since the group was created, with the creation time parsed in the default
        // time zone. Integer division floors, so 36 hours gives 1, matching the screen's count.
        long days = (System.currentTimeMillis()
                - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-04-12 20:00:00").getTime()) / 86400000L;
        assertEquals("创建" + days + "天", shown(apply, R.id.timeTextView));
        applyAndExpect(apply, "饭团申请成功");
        // ShadowToast is reset inside the helper, so this second message must come from the second
        // tap itself.
        applyAndExpect(apply, "您已经申请了饭团，请耐心等待");

        // the owner agrees from the Me tab's row; 听风 becomes a member
        login("13800000002");
        RecyclerView list = applyList();
        View row = row(list, 0);
        assertEquals("听风", text(row, R.id.usernameTextView));
        assertEquals("摄影爱好者", text(row, R.id.ftTitleTextView));
        assertEquals("申请中", text(row, R.id.statusTextView));
        assertEquals(View.VISIBLE, row.findViewById(R.id.agreeBtn).getVisibility());
        row.findViewById(R.id.agreeBtn).performClick();
        waitFor(() -> text(row(list, 0), R.id.statusTextView).equals("申请通过"));
        // Handled rows hide both buttons with INVISIBLE rather than GONE, so the row keeps its
        // layout.
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.agreeBtn).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.refuseBtn).getVisibility());
        assertTrue(memberNames(602).contains("听风"));
    }

    @Test
    public void refusedApplicationKeepsItsStatusAndAllowsANewOne() throws Exception {
        login("13800000003");
        applyAndExpect(applyPage("健康生活圈"), "饭团申请成功");

        login("13800000001");
        RecyclerView list = applyList();
        row(list, 0).findViewById(R.id.refuseBtn).performClick();
        waitFor(() -> text(row(list, 0), R.id.statusTextView).equals("申请拒绝"));
        // A refusal must not add the applicant as a member.
        assertFalse(memberNames(603).contains("听风"));

        // after a refusal a new application is pending again, listed first; the old one stays refused
        login("13800000003");
        applyAndExpect(applyPage("健康生活圈"), "饭团申请成功");
        login("13800000001");
        RecyclerView again = applyList();
        // The list shows the newest application first: the new pending one at row 0 and the
        // refused one below it.
        assertEquals("申请中", text(row(again, 0), R.id.statusTextView));
        assertEquals("申请拒绝", text(row(again, 1), R.id.statusTextView));
        assertEquals(View.INVISIBLE, row(again, 1).findViewById(R.id.agreeBtn).getVisibility());

        // agreeing offline changes nothing; refused meanwhile elsewhere, agreeing here says so
        online(false);
        // The agree tap is made while offline and must leave the application pending.
        row(again, 0).findViewById(R.id.agreeBtn).performClick();
        online(true);
        // The pending application's id is read through the API and then handled directly, outside
        // the screen. The screen's next agree then meets an application that was already handled.
        long pending = one(RequestFantuanManager.requestApplyList(again.getContext(),
                CacheCenter.getInstance().getToken(), "10", "1")).getData().get(0).getTid();
        one(RequestFantuanManager.requestHandleApply(again.getContext(), CacheCenter.getInstance().getToken(), "" + pending, "3"));
        row(again, 0).findViewById(R.id.agreeBtn).performClick();
        waitFor(() -> "该申请已处理".equals(ShadowToast.getTextOfLatestToast()));
        again.getAdapter().notifyDataSetChanged();
        // After a forced rebind the row still reads pending, so the failed agree did not change
        // the screen's data.
        assertEquals("申请中", text(row(again, 0), R.id.statusTextView));

        // a pull down offline says so and ends; back online the next pull shows the refusal
        online(false);
        pull((View) again.getParent(), 600);
        assertEquals(again.getContext().getString(R.string.network_off), ShadowToast.getTextOfLatestToast());
        // After an offline pull, exactly one row is laid out.
        assertEquals(1, FantuanAddActivityTest.rows(again));
        online(true);
        pull((View) again.getParent(), 600);
        // The online pull reloads from page one: three items, with the external handling now shown
        // on row 0.
        waitFor(() -> again.getAdapter().getItemCount() == 3 && text(row(again, 0), R.id.statusTextView).equals("申请拒绝"));
    }

    /** The ranking's row of the group opens the apply page, as the app does. */
    private static FantuanApplyInfoActivity applyPage(String title) throws Exception {
        RankActivity rank = Robolectric.buildActivity(RankActivity.class).setup().get();
        RecyclerView list = rank.findViewById(R.id.can_content_view);
        // The test waits for more than one item so that real rows have loaded, not just the single
        // item present before the load.
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        // The loop stops before the last adapter item, so that final item is never checked. Every
        // row whose title matches is clicked, and nextScreen then returns the started intent.
        for (int i = 0; i < list.getAdapter().getItemCount() - 1; i++) {
            if (text(row(list, i), R.id.ftTitleTextView).equals(title)) {
                row(list, i).performClick();
            }
        }
        Intent intent = nextScreen(rank);
        FantuanApplyInfoActivity apply = Robolectric.buildActivity(FantuanApplyInfoActivity.class, intent).setup().get();
        waitFor(() -> shown(apply, R.id.ftTitleTextView).equals(title));
        return apply;
    }

    private static void applyAndExpect(FantuanApplyInfoActivity apply, String toast) throws Exception {
        // Clearing earlier toasts keeps a matching message from a previous step from satisfying
        // the wait.
        ShadowToast.reset();
        apply.findViewById(R.id.applyBtn).performClick();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The Me tab's applications row opens the list; its rows once loaded. */
    private static RecyclerView applyList() throws Exception {
        MainActivity main = FoundFragmentTest.mainScreen();
        main.findViewById(R.id.vMine).performClick();
        // The Me tab is shown only after the looper runs, so meApplyBtn is looked up after idling.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.meApplyBtn).performClick();
        Intent intent = nextScreen(main);
        FantuanApplyActivity screen = Robolectric.buildActivity(FantuanApplyActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.can_content_view);
        // Returns only after the applications have loaded, so callers can read row 0 at once.
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        return list;
    }

    private static List<String> memberNames(long groupTid) throws Exception {
        List<BaseResponseArrayBean<MemberModel>> replies = new ArrayList<>();
        // Subscribes with no error handler, unlike one(). The size and page arguments of 50 and 1
        // bound the names returned.
        RequestFantuanManager.requestMemberList(RuntimeEnvironment.getApplication(),
                CacheCenter.getInstance().getToken(), "" + groupTid, "50", "1").subscribe(replies::add);
        waitFor(() -> !replies.isEmpty());
        List<String> names = new ArrayList<>();
        for (MemberModel m : replies.get(0).getData()) {
            names.add(m.getFkUserName());
        }
        return names;
    }

    private static String shown(android.app.Activity activity, int id) {
        // Assumes the view with this id is a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
