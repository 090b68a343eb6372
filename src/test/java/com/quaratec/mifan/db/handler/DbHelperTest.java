/*
 * Exercises the two greenDAO helpers against Robolectric's SQLite, with the test backend started
 * once for the class. The first test seeds a stale key-value row and lets the app-config request
 * overwrite it. It then checks that exactly one row for the key remains, that it keeps the seeded
 * id, and that it now holds the server's JSON. The second test inserts twelve messages for one
 * user and one message for another, pages the first user's messages newest first, and rewrites one
 * of them with its read flag set. Stored config values are read through value, which clears the
 * session before each read.
 */
package com.quaratec.mifan.db.handler;

import android.database.Cursor;

import com.google.gson.Gson;
import com.quaratec.mifan.TestBackend;
import com.quaratec.mifan.db.MapBeanDao;
import com.quaratec.mifan.db.MessageBeanDao;
import com.quaratec.mifan.db.model.MapBean;
import com.quaratec.mifan.db.model.MessageBean;
import com.quaratec.mifan.manager.request.RequestCommonManager;
import com.quaratec.mifan.model.AppConfigModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The key-value rows and the messages kept through greenDAO on Robolectric's SQLite, used as the
 * app's own callers use them.
 */
@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    @BeforeClass
    public static void startServer() {
        // Brought up before any test runs; the config request in the first test depends on it
        // answering.
        TestBackend.server();
    }

    @Test
    public void appConfigFromTheServerReplacesTheStoredRowOfItsKey() throws Exception {
        final MapDBHelper helper = MapDBHelper.getInstance();
        MapBean stale = new MapBean();
        stale.key = "M2";
        stale.value = "{}";
        // The returned id is kept so the test can later show that the server's reply rewrote this
        // row rather than adding a second row for "M2".
        long id = helper.insertOrUpdate(stale);

        RequestCommonManager.getInstance().requestGetAppConfig(RuntimeEnvironment.getApplication());
        // The request completes asynchronously, so the test polls until the stored value is no
        // longer the seeded "{}".
        TestBackend.waitFor(() -> !"{}".equals(value(helper, "M2")));

        // One row with the seeded id means the reply replaced the stale row instead of inserting
        // beside it.
        List rows = helper.getListByField(MapBeanDao.Properties.Key.eq("M2"));
        assertEquals(1, rows.size());
        assertEquals(id, (long) ((MapBean) rows.get(0)).getId());
        assertEquals("1.1.0", new Gson().fromJson(value(helper, "M2"), AppConfigModel.class).getVersionAdCurVersion());
    }

    @Test
    public void messagesPageNewestFirstForTheirUserAndKeepTheReadFlag() {
        MessageDbHelper helper = MessageDbHelper.getInstance();
        // Each tid's day of the month equals the tid, so descending CreateTime is descending tid.
        // That puts tid 12 first and tid 3 tenth on page one, and tids 2 and 1 on page two.
        for (long tid = 1; tid <= 12; tid++) {
            // %02d pads the day to two digits, so the strings sort as text in time order.
            helper.insertOrUpdate(message(tid, 42L, String.format("2024-03-%02d 10:00:00", tid)));
        }
        // A message for user 43 adds a thirteenth row that the user-42 filter must leave out.
        helper.insertOrUpdate(message(100L, 43L, "2024-04-01 10:00:00"));

        // as MessageActivity pages them: 10 a page, newest first, the user's tid as a string
        List page1 = helper.getListByFieldAddPageOrder(1, 10, MessageBeanDao.Properties.CreateTime,
                MessageBeanDao.Properties.ReceiverUserTid.eq("42"));
        List page2 = helper.getListByFieldAddPageOrder(2, 10, MessageBeanDao.Properties.CreateTime,
                MessageBeanDao.Properties.ReceiverUserTid.eq("42"));
        assertEquals(10, page1.size());
        assertEquals(12L, (long) ((MessageBean) page1.get(0)).getTid());
        assertEquals(3L, (long) ((MessageBean) page1.get(9)).getTid());
        // Twelve rows at ten a page leave two on page two, oldest last, so index 1 is tid 1.
        assertEquals(2, page2.size());
        assertEquals(1L, (long) ((MessageBean) page2.get(1)).getTid());

        // as MessageAdapter marks a clicked message: the row of its tid is replaced, none added
        MessageBean clicked = (MessageBean) page1.get(0);
        clicked.setIsRead(true);
        helper.insertOrUpdate(clicked);
        // Still thirteen rows: saving the clicked entity rewrote the row of tid 12.
        assertEquals(13, helper.getAllData().size());
        // The raw query reads the column as stored, bypassing greenDAO's entity cache; the true
        // flag is stored as 1.
        Cursor cursor = helper.getDaoSession().getDatabase()
                .rawQuery("SELECT IS_READ FROM MESSAGE_BEAN WHERE TID = ?", new String[]{"12"});
        cursor.moveToFirst();
        assertEquals(1, cursor.getInt(0));
        cursor.close();
    }

    /** The stored value, read from the database rather than from greenDAO's entity cache. */
    private static String value(MapDBHelper helper, String key) {
        // Without the clear, the polling loop could be handed the seeded in-memory bean and never
        // see the server's value.
        helper.getDaoSession().clear();
        MapBean bean = helper.getItemByKey(key);
        return bean == null ? null : bean.value;
    }

    private static MessageBean message(long tid, long userTid, String createTime) {
        // Title and content carry the tid so each row differs; the sixth argument is null and
        // every message starts unread.
        return new MessageBean(tid, "标题" + tid, "内容" + tid, createTime, userTid, null, false);
    }
}
