/*
 * Exercises a group's articles end to end against the test backend: posting with picked images,
 * listing comments, commenting and replying, failed sends and uploads, and delete rights. Helpers
 * build screens as the app does. groupPage fetches the group through RequestFantuanManager and
 * passes it as the FantuanModel extra, and openArticle taps a row and builds the screen from the
 * Intent it started. Results between screens are handed back with receiveResult. Server state
 * changed by a test, such as an uploaded image or a posted article, is read back through the
 * request managers.
 */
package com.quaratec.mifan.activity.fantuan;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quaratec.mifan.R;
import com.quaratec.mifan.TestBackend;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.manager.request.RequestArticleManager;
import com.quaratec.mifan.manager.request.RequestFantuanManager;
import com.quaratec.mifan.model.ArticleModel;
import com.quaratec.mifan.model.FantuanModel;
import com.quaratec.mifan.opensource.pickview.ImageShowPickerView;
import com.quaratec.net.bean.BaseResponseArrayBean;
import com.quaratec.net.bean.BaseResponseBean;
import com.quaratec.net.support.retrofit.StatusErrorException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

import static com.quaratec.mifan.TestBackend.login;
import static com.quaratec.mifan.TestBackend.nextScreen;
import static com.quaratec.mifan.TestBackend.waitFor;
import static com.quaratec.mifan.activity.fantuan.FantuanInfoActivityTest.online;
import static com.quaratec.mifan.activity.fantuan.FantuanInfoActivityTest.pull;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Articles of a group: posting one with images from the group page, its comments and replies, and
 * deleting it (author only).
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    @BeforeClass
    public static void startServer() {
        TestBackend.server();
    }

    @Test
    public void postWithImagesUploadsThemInOrderAndTheGroupPageShowsIt() throws Exception {
        // This user posts in group 602, and the posted article is later read back from the server.
        login("13800000002");
        FantuanInfoActivity group = groupPage(602);
        RecyclerView articles = group.findViewById(R.id.can_content_view);
        // Row 0 of the group list is the header, which holds the send button.
        row(articles, 0).findViewById(R.id.sendTextView).performClick();
        ArticleSendActivity send = Robolectric.buildActivity(ArticleSendActivity.class, nextScreen(group)).setup().get();

        // With no text yet, sending is refused with a toast.
        send.findViewById(R.id.tvRight).performClick();
        assertEquals("请输入文章内容", ShadowToast.getTextOfLatestToast());

        // the add tile opens the picker; two images come back
        ImageShowPickerView picker = send.findViewById(R.id.it_picker_view);
        // The last child of the picker view is the add tile.
        picker.getChildAt(picker.getChildCount() - 1).performClick();
        // Taking the picker request off the queue gives the Intent that receiveResult answers.
        Intent pick = shadowOf(send).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // a pick that has no file path to upload is left out
        shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs.example/1")));
        assertEquals(0, picker.getDataList().size());
        // Two 8 by 8 PNGs in different colours make the uploaded bytes tell the two files apart.
        File[] files = {image(Color.RED), image(Color.BLUE)};
        Intent picked = new Intent();
        // A multiple pick comes back as ClipData: newRawUri holds the first file and addItem
        // appends the second, which fixes the pick order.
        picked.setClipData(ClipData.newRawUri("", Uri.fromFile(files[0])));
        picked.getClipData().addItem(new ClipData.Item(Uri.fromFile(files[1])));
        shadowOf(send).receiveResult(pick, Activity.RESULT_OK, picked);
        assertEquals(2, picker.getDataList().size());

        ((EditText) send.findViewById(R.id.articleText)).setText("周末拍的两张");
        // a second tap while sending posts nothing more
        send.findViewById(R.id.tvRight).performClick();
        send.findViewById(R.id.tvRight).performClick();
        // The send screen finishes only after the uploads and the post succeed, so the test polls
        // for that.
        waitFor(send::isFinishing);
        assertEquals("文章发布成功", ShadowToast.getTextOfLatestToast());
        // Handing the send result to the group page by hand is what makes the page reload.
        shadowOf(group).receiveResult(send.getIntent(), Activity.RESULT_OK, shadowOf(send).getResultIntent());
        // header, the new article and the seeded one, footer
        waitFor(() -> articles.getAdapter().getItemCount() == 4);
        // The row is found by its text rather than its position, and its author is the logged-in
        // user.
        assertEquals("阿饭", text(findRow(articles, "周末拍的两张"), R.id.usernameTextView));

        // the images went up one by one, in pick order, to the server the app points at
        ArticleModel posted = latestArticle(602);
        assertEquals(2, posted.getUrlList().size());
        for (int i = 0; i < files.length; i++) {
            assertTrue(posted.getUrlList().get(i).startsWith(TestBackend.server().baseUrl()));
            // Each stored URL is downloaded and compared byte for byte with the file picked at
            // that index, which checks both order and content.
            assertArrayEquals(Files.readAllBytes(files[i].toPath()), fetch(posted.getUrlList().get(i)));
        }
    }

    @Test
    public void commentsAreListedAndCommentAndReplyAreSent() throws Exception {
        login("13800000003");
        // The article is found on group 601's page by the start of its text.
        ArticleInfoActivity info = openArticle(groupPage(601), "今天学会了微信视频通话");
        RecyclerView list = info.findViewById(R.id.can_content_view);
        // header, separator, the two seeded comments, footer
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        // Row 0 is the article itself and row 1 a separator, so comments start at row 2.
        assertEquals("阿饭", text(row(list, 0), R.id.usernameTextView));
        View first = row(list, 2);
        assertEquals("王丽老师", text(first, R.id.usernameTextView));
        assertEquals("恭喜！下一步可以试试发朋友圈。", text(first, R.id.contentTextView));

        // a comment: empty text is refused, then it is sent and the list reloads
        info.findViewById(R.id.commentBtn).performClick();
        // With empty text the helper returns before waiting, so the toast and the still-open
        // screen can be checked.
        CommentActivity comment = send(info, "");
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        assertFalse(comment.isFinishing());
        send(info, "我也学会了");
        // A sent comment reloads the list with one more row, 5 becoming 6. The new comment sits at
        // row 4, just before the footer.
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        assertEquals("我也学会了", text(row(list, 4), R.id.contentTextView));

        // a reply: tapping a comment names its author
        row(list, 2).performClick();
        // The reply screen comes from the Intent the comment tap started, and its input's hint
        // names that comment's author.
        comment = send(info, "谢谢老师");
        assertEquals("王丽老师", ((EditText) comment.findViewById(R.id.articleText)).getHint().toString());
        waitFor(() -> list.getAdapter().getItemCount() == 7);
        // The reply's text is shown with a prefix naming the author it answers, and it appears at
        // row 5 out of 7.
        assertEquals("回复@王丽老师谢谢老师", text(row(list, 5), R.id.contentTextView));
        assertEquals("听风", text(row(list, 5), R.id.usernameTextView));

        // a pull down offline says so and ends; back online the next pull reloads
        online(false);
        // This pull goes down by 600 px, so it asks for a refresh rather than more rows.
        pull(info.findViewById(R.id.refresh), 600);
        assertEquals(info.getString(R.string.network_off), ShadowToast.getTextOfLatestToast());
        // header, separator and footer are left
        assertEquals(3, FantuanAddActivityTest.rows(list));
        online(true);
        pull(info.findViewById(R.id.refresh), 600);
        // Back online, the reload brings the count back to 7.
        waitFor(() -> list.getAdapter().getItemCount() == 7);
    }

    @Test
    public void failedUploadOrSendIsShownAndTheScreenStays() throws Exception {
        // 听风 is not in 健康生活圈: the server refuses his post
        login("13800000003");
        // The send screen is opened directly with group 603's model from
        // FantuanAddActivityTest.info, and the server's refusal text comes back as the toast.
        ArticleSendActivity send = Robolectric.buildActivity(ArticleSendActivity.class,
                new Intent().putExtra("FantuanModel", FantuanAddActivityTest.info(603))).setup().get();
        ((EditText) send.findViewById(R.id.articleText)).setText("大家好");
        send.findViewById(R.id.tvRight).performClick();
        waitFor(() -> "您还不是该饭团成员".equals(ShadowToast.getTextOfLatestToast()));

        // an image gone before its upload: the upload fails, and says so
        ImageShowPickerView picker = send.findViewById(R.id.it_picker_view);
        picker.getChildAt(picker.getChildCount() - 1).performClick();
        File gone = image(Color.GREEN);
        shadowOf(send).receiveResult(shadowOf(send).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(gone)));
        // Deleting the picked file before sending makes the upload itself fail.
        assertTrue(gone.delete());
        send.findViewById(R.id.tvRight).performClick();
        waitFor(() -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()));
        // Neither failure finishes the screen.
        assertFalse(send.isFinishing());
    }

    @Test
    public void onlyTheAuthorDeletesAnArticle() throws Exception {
        // 王丽老师 owns the group but did not write article 702: the screen refuses her
        login("13800000001");
        FantuanInfoActivity group = groupPage(601);
        ArticleInfoActivity info = openArticle(group, "今天学会了微信视频通话");
        // The refusal shows as a toast, and the article screen stays open.
        info.findViewById(R.id.tvRight).performClick();
        assertEquals("只能删除自己发布的文章", ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());
        // and the server refuses her too
        List<Throwable> errors = new ArrayList<>();
        // The delete request goes straight through RequestArticleManager with the cached token,
        // skipping the screen's check, to show that the server refuses it too.
        Observable.wrap(RequestArticleManager.getInstance().requestDelete(RuntimeEnvironment.getApplication(),
                CacheCenter.getInstance().getToken(), "702")).subscribe(r -> { }, errors::add);
        waitFor(() -> !errors.isEmpty());
        // The refusal reaches onError as a StatusErrorException carrying the server status, here
        // 5006.
        assertEquals(5006, ((StatusErrorException) errors.get(0)).getStatusCode());

        // her own article goes, and the group page reloads without it
        info = openArticle(group, "欢迎大家加入互助团");
        info.findViewById(R.id.tvRight).performClick();
        // This holds the screen being deleted so the wait polls that same instance.
        ArticleInfoActivity deleting = info;
        waitFor(deleting::isFinishing);
        assertEquals("文章删除成功", ShadowToast.getTextOfLatestToast());
        shadowOf(group).receiveResult(info.getIntent(), Activity.RESULT_OK, shadowOf(info).getResultIntent());
        RecyclerView articles = group.findViewById(R.id.can_content_view);
        // What remains is the header, the other seeded article and the footer: 3 rows.
        waitFor(() -> articles.getAdapter().getItemCount() == 3);
        assertNull(findRow(articles, "欢迎大家加入互助团"));
    }

    /** The group page as the app opens it, with the group from api/fantuan/info, its articles loaded. */
    static FantuanInfoActivity groupPage(long tid) throws Exception {
        // The group is fetched from the server so the screen gets the same model the app would
        // pass, not one built in the test.
        List<BaseResponseBean<FantuanModel>> replies = new ArrayList<>();
        RequestFantuanManager.requestInfo(RuntimeEnvironment.getApplication(),
                CacheCenter.getInstance().getToken(), "" + tid).subscribe(replies::add);
        waitFor(() -> !replies.isEmpty());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FantuanInfoActivity.class);
        intent.putExtra("FantuanModel", replies.get(0).getData());
        FantuanInfoActivity page = Robolectric.buildActivity(FantuanInfoActivity.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.can_content_view);
        // More than two rows means at least one article has loaded besides the header and footer.
        waitFor(() -> list.getAdapter().getItemCount() > 2);
        return page;
    }

    /** Taps the group page's article that starts with the text and opens the screen it asks for. */
    static ArticleInfoActivity openArticle(FantuanInfoActivity group, String start) throws Exception {
        // findRow returns null when no row matches, and the click then throws
        // NullPointerException, which fails the test here.
        findRow(group.findViewById(R.id.can_content_view), start).performClick();
        Intent intent = nextScreen(group);
        assertEquals(ArticleInfoActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ArticleInfoActivity.class, intent).setup().get();
    }

    /** Opens the comment screen that the article screen asked for, types and sends; hands its result back. */
    private static CommentActivity send(ArticleInfoActivity info, String text) throws Exception {
        // Peeking leaves the Intent queued, so a second call after an empty send finds it again.
        // getNextStartedActivity further down removes it only after a successful send.
        Intent intent = shadowOf(info).peekNextStartedActivity();
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        ((EditText) comment.findViewById(R.id.articleText)).setText(text);
        comment.findViewById(R.id.tvRight).performClick();
        // An empty send is refused on the screen, which stays open, so there is no result to hand
        // back.
        if (text.isEmpty()) {
            return comment;
        }
        waitFor(comment::isFinishing);
        assertEquals("评论发布成功", ShadowToast.getTextOfLatestToast());
        shadowOf(info).getNextStartedActivity();
        shadowOf(info).receiveResult(intent, Activity.RESULT_OK, shadowOf(comment).getResultIntent());
        return comment;
    }

    private static File image(int colour) throws Exception {
        // The temp file goes in the app's cache dir, and each call creates a new, uniquely named
        // file.
        File file = File.createTempFile("pick", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Asks for page 1 with a page size of 10 and returns its first entry; get(0) throws if the
     * list is empty.
     */
    private static ArticleModel latestArticle(long groupTid) throws Exception {
        List<BaseResponseArrayBean<ArticleModel>> replies = new ArrayList<>();
        Observable.wrap(RequestArticleManager.getInstance().requestList(RuntimeEnvironment.getApplication(),
                CacheCenter.getInstance().getToken(), "" + groupTid, "10", "1")).subscribe(replies::add);
        waitFor(() -> !replies.isEmpty());
        return replies.get(0).getData().get(0);
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop; 4 KB is read at a
            // time.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    static View row(RecyclerView list, int position) {
        // The list has no window that lays it out, so each call measures and lays it out at 1080
        // by 20000 px. The tall height lets rows get view holders, because
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static View findRow(RecyclerView list, String start) {
        // Rows without a contentTextView, such as headers and footers, are skipped. The first row
        // whose text starts with the prefix is returned, and null if none does.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView content = row(list, i).findViewById(R.id.contentTextView);
            if (content != null && content.getText().toString().startsWith(start)) {
                return row(list, i);
            }
        }
        return null;
    }

    static String text(View row, int id) {
        // The cast fails if the id names a view that is not a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
