package com.quaratec.mifan.activity;

import android.support.v4.app.Fragment;
import android.os.Looper;
import android.view.KeyEvent;

import com.quaratec.base.support.BaseFragment;
import com.quaratec.mifan.R;
import com.quaratec.mifan.TestBackend;
import com.quaratec.mifan.db.handler.MapDBHelper;
import com.quaratec.mifan.db.handler.MessageDbHelper;
import com.quaratec.mifan.db.model.MapBean;
import com.quaratec.mifan.fragment.FoundFragment;
import com.quaratec.mifan.fragment.MineFragment;
import com.quaratec.mifan.fragment.classroom.ClassRoomFragment;
import com.quaratec.mifan.fragment.fantuan.FantuanFragment;
import com.quaratec.mifan.manager.request.RequestArticleManager;
import com.quaratec.mifan.model.bo.RegisterBo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import io.reactivex.Observable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main shell: four bottom tabs, each fragment made once and then only shown or hidden, the
 * message sync on each switch, and back twice within 2 s to leave.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void startServer() {
        TestBackend.server();
    }

    @Test
    public void tabsSwitchFragmentsMadeOnceSyncMessagesOnEachSwitchAndBackTwiceExits() throws Exception {
        // the app config, as the start fetches it
        TestBackend.fetchAppConfig();
        RegisterBo user = TestBackend.login("13800000002");
        final String newKey = "MessageNewKey_" + user.getUser().getTid();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // opening the first tab synced the messages that the server holds for this user
        TestBackend.waitFor(() -> "1".equals(value(newKey)));
        assertTrue(visible(main) instanceof ClassRoomFragment);
        Fragment classRoom = visible(main);

        main.findViewById(R.id.vFantuan).performClick();
        assertTrue(visible(main) instanceof FantuanFragment);
        main.findViewById(R.id.vFound).performClick();
        assertTrue(visible(main) instanceof FoundFragment);

        // someone comments on the user's article; once the sync's 60 s window has passed, the next
        // switch fetches it
        final int before = MessageDbHelper.getInstance().getAllData().size();
        commentAsOtherUser();
        MapBean requested = MapDBHelper.getInstance().getItemByKey("messageReqTimeKey_" + user.getUser().getTid());
        requested.value = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(new Date().getTime() - 61000));
        MapDBHelper.getInstance().insertOrUpdate(requested);
        main.findViewById(R.id.vMine).performClick();
        assertTrue(visible(main) instanceof MineFragment);
        TestBackend.waitFor(() -> MessageDbHelper.getInstance().getAllData().size() == before + 1);

        main.findViewById(R.id.vClassRoom).performClick();
        assertSame(classRoom, visible(main));
        assertEquals(4, tabs(main).size());
        // recreated (say, turned) on the Me tab: the restored tabs are kept and none is added again
        main.findViewById(R.id.vMine).performClick();
        main = controller.recreate().get();
        assertTrue(visible(main) instanceof ClassRoomFragment);
        assertEquals(4, tabs(main).size());

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(main.getString(R.string.exit_message), ShadowToast.getTextOfLatestToast());
        // the second press ends the process (System.exit); a security manager stops it here
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
        assertTrue(main.isFinishing());
    }

    /** User 13800000003 comments on article 702 of user 13800000002 through the app's own request. */
    private static void commentAsOtherUser() throws Exception {
        RegisterBo other = TestBackend.login("13800000003");
        final List<Object> replies = new ArrayList<>();
        Observable.wrap(RequestArticleManager.getInstance().requestCommentSend(RuntimeEnvironment.getApplication(),
                other.getToken().getToken(), "702", "讲得真好", null)).subscribe(replies::add);
        TestBackend.waitFor(() -> !replies.isEmpty());
        TestBackend.login("13800000002");
    }

    /** The tab shown, once the switch's transaction has run. */
    private static BaseFragment visible(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        BaseFragment shown = null;
        for (Fragment f : tabs(main)) {
            if (!f.isHidden()) {
                assertTrue("one tab shown", shown == null);
                shown = (BaseFragment) f;
            }
        }
        return shown;
    }

    /** The four tab fragments (Glide adds a fragment of its own). */
    private static List<Fragment> tabs(MainActivity main) {
        List<Fragment> tabs = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseFragment) {
                tabs.add(f);
            }
        }
        return tabs;
    }

    private static String value(String key) {
        MapBean bean = MapDBHelper.getInstance().getItemByKey(key);
        return bean == null ? null : bean.value;
    }
}
