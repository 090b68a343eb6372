/*
 * Robolectric test of the area code picker, reached as a user reaches it: login guide, then
 * password login, then the area list, with each screen built from the Intent that nextScreen takes
 * from the one before. It checks the section layout of the list, jumps with the side bar,
 * searches, and hands the chosen code back. The results are passed back by hand in opening order,
 * search to list and list to login. The phone card's area label then shows the new code.
 */
package com.quaratec.mifan.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.quicksidebar.QuickSideBarView;
import com.quaratec.mifan.R;
import com.quaratec.mifan.TestBackend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static com.quaratec.mifan.TestBackend.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The area code picker as the phone card opens it: hot list and letter sections, the side bar,
 * search by name, and the chosen code back on the card.
 */
@RunWith(RobolectricTestRunner.class)
public class AreaListActivityTest {

    @BeforeClass
    public static void startServer() {
        // Started before the login screens open.
        TestBackend.server();
    }

    @Test
    public void sideBarJumpsToLetterAndSearchPickReturnsToPhoneCard() throws Exception {
        Activity guide = Robolectric.buildActivity(LoginGuideActivity.class).setup().get();
        guide.findViewById(R.id.btnLogin).performClick();
        Activity login = Robolectric.buildActivity(LoginPasswordActivity.class, nextScreen(guide)).setup().get();
        login.findViewById(R.id.tvArea).performClick();
        Intent listIntent = nextScreen(login);
        // Built from the very Intent the login screen sent, so receiveResult below can match it.
        AreaListActivity list = Robolectric.buildActivity(AreaListActivity.class, listIntent).setup().get();

        ListView listView = (ListView) list.findViewById(R.id.login_region_list_list_view);
        // Position 0 is the hot section's title, the hot entries fill positions 1 to 5, and the
        // letter sections start at 6.
        assertEquals("热门", row(listView, 0, R.id.login_section_title));
        assertEquals("中国 +86", row(listView, 1, R.id.login_region_name));
        assertEquals("新加坡 +65", row(listView, 5, R.id.login_region_name));
        assertEquals("A", row(listView, 6, R.id.login_section_title));
        assertEquals("安道尔 +376", row(listView, 7, R.id.login_region_name));

        // the finger on the side bar's last letter, Z: the list jumps to the Z section
        QuickSideBarView sideBar = (QuickSideBarView) list.findViewById(R.id.login_region_list_side_bar_view);
        // The touch lands in the middle of the last letter's band, at height × (n − 0.5) / n. For
        // example, a 260 px bar with 26 letters puts it at 255, inside the band from 250 to 260.
        String[] letters = list.getResources().getStringArray(R.array.quickSideBarLetters);
        touch(sideBar, MotionEvent.ACTION_DOWN, sideBar.getHeight() * (letters.length - 0.5f) / letters.length);
        // The tips view shows while the finger is down.
        assertEquals(View.VISIBLE, list.findViewById(R.id.login_region_list_side_bar_tips_view).getVisibility());
        touch(sideBar, MotionEvent.ACTION_UP, 0);
        // The jump is posted, so the main looper runs before the first visible position is read.
        shadowOf(Looper.getMainLooper()).idle();
        int z = listView.getFirstVisiblePosition();
        // The jump leaves the Z section's title as the first visible row.
        assertEquals("Z", row(listView, z, R.id.login_section_title));

        list.findViewById(R.id.login_region_list_search).performClick();
        Intent searchIntent = nextScreen(list);
        Activity search = Robolectric.buildActivity(AreaSearchActivity.class, searchIntent).setup().get();
        EditText keyword = (EditText) search.findViewById(R.id.login_region_search_search);
        ListView found = (ListView) search.findViewById(R.id.login_region_search_regions);
        keyword.setText("火星");
        // A query with no match empties the adapter at once.
        assertEquals(0, found.getAdapter().getCount());
        // The not-found toast comes only after a delay, so the clock is moved 2 seconds first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("找不到所搜索的国家", ShadowToast.getTextOfLatestToast());

        keyword.setText("香港");
        assertEquals(1, found.getAdapter().getCount());
        // The row is built fresh from the adapter, so the click goes to a view not attached to the
        // list.
        found.getAdapter().getView(0, null, found).findViewById(R.id.login_region_name).performClick();

        // each screen hands its result back to the one that opened it, as the system does
        ShadowActivity searchShadow = shadowOf(search);
        // The search screen's result goes back to the list, which then finishes itself.
        shadowOf(list).receiveResult(searchIntent, searchShadow.getResultCode(), searchShadow.getResultIntent());
        assertTrue(list.isFinishing());
        shadowOf(login).receiveResult(listIntent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // The login card shows the code of the entry picked in the search.
        assertEquals("+852", ((TextView) login.findViewById(R.id.tvArea)).getText().toString());
        // Picking a code does not send the login screen on to any further screen.
        assertNull(nextScreen(login));
    }

    /**
     * Builds the row with no reused view, so positions off screen work too; a hidden text view
     * fails the check before its text is returned.
     */
    private static String row(ListView listView, int position, int id) {
        ListAdapter adapter = listView.getAdapter();
        TextView text = (TextView) adapter.getView(position, null, listView).findViewById(id);
        assertEquals(View.VISIBLE, text.getVisibility());
        return text.getText().toString();
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // A single event at the view's horizontal centre and the given height, recycled once
        // dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
