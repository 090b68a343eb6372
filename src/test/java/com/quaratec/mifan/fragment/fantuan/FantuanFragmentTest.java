/*
 * Opens the groups tab of MainActivity as a logged-in user and checks its grid: three group tiles
 * with titles and badge dots, then a last add tile with no title or image. Clicks on a group tile
 * and on the add tile are read back as started intents. A group created through
 * RequestFantuanManager then shows after a pull, ahead of the add tile. An offline pull shows the
 * network_off toast and leaves no rows until a pull back online. The grid helpers and the pull and
 * online switches come from the group screens' own tests.
 */
package com.quaratec.mifan.fragment.fantuan;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quaratec.mifan.R;
import com.quaratec.mifan.TestBackend;
import com.quaratec.mifan.activity.MainActivity;
import com.quaratec.mifan.activity.fantuan.FantuanAddActivity;
import com.quaratec.mifan.activity.fantuan.FantuanAddActivityTest;
import com.quaratec.mifan.activity.fantuan.FantuanInfoActivity;
import com.quaratec.mifan.activity.fantuan.FantuanInfoActivityTest;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.manager.request.RequestFantuanManager;
import com.quaratec.mifan.model.FantuanModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.quaratec.mifan.TestBackend.nextScreen;
import static com.quaratec.mifan.activity.fantuan.FantuanAddActivityTest.item;
import static com.quaratec.mifan.activity.fantuan.FantuanAddActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the user's groups in a grid with their badges, the trailing add tile, pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class FantuanFragmentTest {

    @BeforeClass
    public static void startServer() {
        TestBackend.server();
    }

    @Test
    public void gridShowsGroupsBadgesAndAddTileAndRefreshes() throws Exception {
        TestBackend.login("13800000001");
        TestBackend.fetchAppConfig();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking the bottom menu item and idling the looper lets the fragment transaction show
        // the groups tab before it is looked up.
        main.findViewById(R.id.vFantuan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View tab = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FantuanFragment) tab = f.getView();
        }
        final RecyclerView grid = tab.findViewById(R.id.can_content_view);
        // seed: 王丽老师 owns 601 and 603 and is in 602; others wrote in 601 and 602 since she joined
        TestBackend.waitFor(() -> rows(grid) == 4 && grid.getChildAt(0).findViewById(R.id.notifyView).isShown());
        // The empty fourth title and the hidden image checked below mark the add tile.
        String[] titles = {"手机学习互助团", "摄影爱好者", "健康生活圈", ""};
        boolean[] badges = {true, true, false, false};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], ((TextView) grid.getChildAt(i).findViewById(R.id.name)).getText().toString());
            assertEquals(badges[i], grid.getChildAt(i).findViewById(R.id.notifyView).isShown());
        }
        assertEquals(View.GONE, grid.getChildAt(3).findViewById(R.id.imageView).getVisibility());

        grid.getChildAt(1).performClick();
        Intent open = nextScreen(main);
        assertEquals(FantuanInfoActivity.class.getName(), open.getComponent().getClassName());
        // The info screen receives the whole group as a serializable extra; tile 1 carries tid
        // 602.
        assertEquals(602, ((FantuanModel) open.getSerializableExtra("FantuanModel")).getTid());
        grid.getChildAt(3).performClick();
        assertEquals(FantuanAddActivity.class.getName(), nextScreen(main).getComponent().getClassName());

        // a group made elsewhere shows after a pull down, before the add tile
        FantuanAddActivityTest.one(RequestFantuanManager.requestCreate(main, CacheCenter.getInstance().getToken(),
                "files/img/fantuan_601_300x300.png", "书法小组", "1", "练字", "282", "兴趣爱好"));
        FantuanInfoActivityTest.pull(tab.findViewById(R.id.refresh), 600);
        // rows counts laid-out children while getItemCount counts adapter items; five items are
        // four groups plus the add tile.
        TestBackend.waitFor(() -> rows(grid) > 0 && grid.getAdapter().getItemCount() == 5);
        // item is given adapter positions: the new group sits at 3, just before the add tile at 4
        // with its name hidden.
        assertEquals("书法小组", ((TextView) item(grid, 3).findViewById(R.id.name)).getText().toString());
        assertEquals(View.GONE, item(grid, 4).findViewById(R.id.name).getVisibility());

        // a pull down offline says so and ends; back online the next pull fills the grid again
        item(grid, 0);
        FantuanInfoActivityTest.online(false);
        FantuanInfoActivityTest.pull(tab.findViewById(R.id.refresh), 600);
        // Offline, the pull produces the network_off toast and the grid ends with no laid-out
        // rows.
        assertEquals(main.getString(R.string.network_off), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows(grid));
        FantuanInfoActivityTest.online(true);
        FantuanInfoActivityTest.pull(tab.findViewById(R.id.refresh), 600);
        // The same wait as after the create shows the grid refilled to five items.
        TestBackend.waitFor(() -> rows(grid) > 0 && grid.getAdapter().getItemCount() == 5);
    }
}
