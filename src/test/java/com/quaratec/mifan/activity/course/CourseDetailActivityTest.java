/*
 * Drives the course detail screen under Robolectric against the shared test backend. It opens the
 * screen for album 1001 with an entry type and waits for the album info to fill the text fields
 * and the cover. It then presses the start button twice, first logged out and then logged in, and
 * presses the VIP button once, checking the Intent each press starts. Login state lives in the
 * UserInfoHandler singleton, so the test clears it first. The second start press depends on the
 * login made between the two presses.
 */
package com.quaratec.mifan.activity.course;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaratec.mifan.R;
import com.quaratec.mifan.TestBackend;
import com.quaratec.mifan.activity.login.LoginPasswordActivity;
import com.quaratec.mifan.activity.me.BuyVipActivity;
import com.quaratec.mifan.data.UserInfoHandler;
import com.quaratec.mifan.model.AlbumInfoModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.quaratec.mifan.TestBackend.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 4: a course's detail from api/album/info; "开始学习" leads to login or the step player, "开通VIP" to the purchase. */
@RunWith(RobolectricTestRunner.class)
public class CourseDetailActivityTest {

    @BeforeClass
    public static void startServer() {
        TestBackend.server();
    }

    @Test
    public void detailShowsTheCourseAndStartLeadsToLoginThenToTheStepPlayer() throws Exception {
        // Login state is a process-wide singleton shared by all tests, so clearing it makes the
        // first start press take the logged-out path.
        UserInfoHandler.getInstance().clearLoginInfo();
        // as a home album row opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity.class);
        // The album id goes in as a long, and the player Intent is later checked to carry that
        // same long value.
        intent.putExtra("INTENT_EXTRA_1", 1001L);
        intent.putExtra("INTENT_EXTRA_2", CourseDetailActivity.ENTRY_TYPE_RECOMMON_ITEM);
        CourseDetailActivity detail = Robolectric.buildActivity(CourseDetailActivity.class, intent).setup().get();
        final TextView title = detail.findViewById(R.id.tvTitle);
        // The album info arrives asynchronously, so the test polls until the title is non-empty
        // before reading any field.
        TestBackend.waitFor(() -> title.getText().length() > 0);
        assertEquals("认识你的智能手机", title.getText().toString());
        assertEquals("开机、解锁、主屏幕，一课学会", text(detail, R.id.tvSubTitle));
        assertEquals("5 分钟", text(detail, R.id.tvTimeValue));
        assertEquals("M1难度", text(detail, R.id.tvDifficultyValue));
        // seeded counts plus the two seeded users who learnt and passed it
        assertEquals("837已完成", text(detail, R.id.tvComplate));
        assertEquals("1270人进行学习", text(detail, R.id.tvStudyNum));
        assertTrue(text(detail, R.id.tvContent).startsWith("本课从拿到新手机讲起"));
        final ImageView cover = detail.findViewById(R.id.ivBg);
        // The cover image loads apart from the text fields, so it gets a wait of its own.
        TestBackend.waitFor(() -> cover.getDrawable() != null);

        detail.findViewById(R.id.btnStartStudy).performClick();
        // Logged out, the start button opens the password login screen with true under
        // INTENT_EXTRA_1 instead of the player.
        Intent login = nextScreen(detail);
        assertEquals(LoginPasswordActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("INTENT_EXTRA_1", false));

        // After the backend login, the same button on the same screen starts the player, so login
        // is checked at click time.
        TestBackend.login("13800000003");
        detail.findViewById(R.id.btnStartStudy).performClick();
        Intent player = nextScreen(detail);
        assertEquals(Step1VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(1001L, player.getLongExtra("INTENT_EXTRA_1", -1));
        // The player receives the whole album model, and its steps string of five comma-separated
        // values is checked as it came from the server.
        assertEquals("0,40,110,190,300", ((AlbumInfoModel) player.getSerializableExtra("INTENT_EXTRA_2")).getSteps());

        detail.findViewById(R.id.btnOpenVip).performClick();
        assertEquals(BuyVipActivity.class.getName(), nextScreen(detail).getComponent().getClassName());
    }

    /**
     * Reads the text of a view by id; the cast fails if the id names a view that is not a
     * TextView.
     */
    private static String text(CourseDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }
}
