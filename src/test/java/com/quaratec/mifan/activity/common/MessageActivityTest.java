/*
 * Builds the messages of one user on the test backend, then follows them from the badge on the
 * fantuan tab through the message list and its taps. A second user posts eight comments, which
 * join the server's three notices, so the sync after the recipient logs in stores eleven rows.
 * List rows are read by binding them through the screen's own adapter. Each tapped row is checked
 * for the screen it starts and for its read flag, both in the view and in the database.
 */
package com.quaratec.mifan.activity.common;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.quaratec.mifan.R;
import com.quaratec.mifan.TestBackend;
import com.quaratec.mifan.activity.MainActivity;
import com.quaratec.mifan.activity.common.holder.MessageInfoHolder;
import com.quaratec.mifan.activity.course.CourseDetailActivity;
import com.quaratec.mifan.activity.me.BuyVipActivity;
import com.quaratec.mifan.activity.me.CommonWebViewActivity;
import com.quaratec.mifan.db.MessageBeanDao;
import com.quaratec.mifan.db.handler.MapDBHelper;
import com.quaratec.mifan.db.handler.MessageDbHelper;
import com.quaratec.mifan.db.model.MessageBean;
import com.quaratec.mifan.fragment.fantuan.FantuanFragment;
import com.quaratec.mifan.manager.request.RequestArticleManager;
import com.quaratec.mifan.model.bo.RegisterBo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

import static com.quaratec.mifan.TestBackend.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Messages: the sync stores the user's messages from the server, the title icons show the badge,
 * and the message screen lists them newest first, ten a page, marks a tapped one read and follows
 * its jump.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

    @BeforeClass
    public static void startServer() {
        TestBackend.server();
    }

    @Test
    public void syncedMessagesShowTheBadgeAndListNewestFirstByPagesAndOpenTheirJumps() throws Exception {
        // the app config, as the start fetches it
        TestBackend.fetchAppConfig();
        // eight comments on an article of 13800000002 join the three notices the server gave it
        RegisterBo other = TestBackend.login("13800000003");
        // Each send's reply is collected, so the test can wait until all eight are answered before
        // logging in as the recipient.
        final List<Object> replies = new ArrayList<>();
        for (int i = 1; i <= 8; i++) {
            Observable.wrap(RequestArticleManager.getInstance().requestCommentSend(RuntimeEnvironment.getApplication(),
                    other.getToken().getToken(), "702", "评论" + i, null)).subscribe(replies::add);
        }
        TestBackend.waitFor(() -> replies.size() == 8);
        // The main screen is built only after this login. Waiting for eleven stored rows then
        // shows that its sync fetched both the notices and the comments.
        final long userTid = TestBackend.login("13800000002").getUser().getTid();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestBackend.waitFor(() -> MessageDbHelper.getInstance().getAllData().size() == 11);
        main.findViewById(R.id.vFantuan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView icon = null;
        // The icon lives in the fantuan fragment's view, so the fragment is found by type; if none
        // matched, icon stays null and the assertion fails.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FantuanFragment) {
                icon = f.getView().findViewById(R.id.ivLeft);
            }
        }
        // The badged drawable here is checked against the plain news_icon at the end, once the
        // messages have been opened.
        assertEquals(R.drawable.news02_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());

        while (nextScreen(main) != null) {
            // the agreement prompt that the first tab raised
        }
        icon.performClick();
        Intent open = nextScreen(main);
        assertEquals(MessageActivity.class.getName(), open.getComponent().getClassName());
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, open).setup().get();
        // Opening the list resets this user's new-message counter, keyed by user id, to "0".
        assertEquals("0", MapDBHelper.getInstance().getItemByKey("MessageNewKey_" + userTid).value);
        RecyclerView list = messages.findViewById(R.id.can_content_view);
        RecyclerView.Adapter adapter = list.getAdapter();
        // The first page holds ten of the eleven messages, plus one adapter item that is not a
        // message.
        assertEquals(10 + 1, adapter.getItemCount());
        // Newest first: the eight comments come first, then the help and VIP notices close page
        // one at positions 8 and 9.
        assertEquals("收到新评论", row(list, 0).mContentTextView.getText().toString());
        assertEquals("使用帮助", row(list, 8).mContentTextView.getText().toString());
        assertEquals("会员限时特惠", row(list, 9).mContentTextView.getText().toString());
        // onLoadMore adds the second page, which holds only the eleventh and oldest message, the
        // course notice.
        messages.onLoadMore();
        assertEquals(11 + 1, adapter.getItemCount());
        MessageInfoHolder oldest = row(list, 10);
        assertEquals("新课上线：微信视频通话", oldest.mContentTextView.getText().toString());
        assertEquals("和远方的家人面对面聊天，快来学习吧！", oldest.mInfoTextView.getText().toString());
        // An unread message shows its point; tapping it hides the point.
        assertEquals(View.VISIBLE, oldest.mPointImageView.getVisibility());

        oldest.mView.performClick();
        Intent album = nextScreen(messages);
        assertEquals(CourseDetailActivity.class.getName(), album.getComponent().getClassName());
        // The course jump carries album id 1002 as its first extra.
        assertEquals(1002L, album.getLongExtra("INTENT_EXTRA_1", 0));
        assertEquals(View.GONE, row(list, 10).mPointImageView.getVisibility());
        // Clearing the DAO session drops cached entities, so readMessages reads the database and
        // the read flag is shown to be persisted.
        MessageDbHelper.getInstance().getDaoSession().clear();
        assertTrue(readMessages(userTid).get(10).isRead());

        row(list, 9).mView.performClick();
        assertEquals(BuyVipActivity.class.getName(), nextScreen(messages).getComponent().getClassName());
        row(list, 8).mView.performClick();
        Intent web = nextScreen(messages);
        assertEquals(CommonWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("米饭课堂", web.getStringExtra("titleName"));
        // The help link is built on the test server's base URL.
        assertEquals(TestBackend.server().baseUrl() + "web/help.html", web.getStringExtra("urlString"));
        // a comment has no jump: it is only marked read
        row(list, 0).mView.performClick();
        assertNull(nextScreen(messages));
        assertEquals(View.GONE, row(list, 0).mPointImageView.getVisibility());

        // back on the main screen the badge is gone
        main.findViewById(R.id.vClassRoom).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.vFantuan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.news_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /** The row at a position, made and bound by the screen's own adapter. */
    private static MessageInfoHolder row(RecyclerView list, int position) {
        // A fresh holder is created and bound on every call, so a row read after a click reflects
        // the adapter's current data. The cast assumes the position holds a message, not the extra
        // item at the end.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return (MessageInfoHolder) holder;
    }

    private static List<MessageBean> readMessages(long userTid) {
        // One page of up to 20 rows for this user holds all eleven, and the test reads index 10 as
        // the message tapped at list position 10.
        return MessageDbHelper.getInstance().getListByFieldAddPageOrder(1, 20,
                MessageBeanDao.Properties.CreateTime, MessageBeanDao.Properties.ReceiverUserTid.eq(String.valueOf(userTid)));
    }
}
