/*
 * Drives the group create and edit screens in Robolectric against the shared test backend, then
 * reads the results back through the same request layer the app uses. The create test fills the
 * form field by field and checks that each save is blocked with a toast until the picture, name,
 * type and intro are all set. It also walks both picture sources: the album pick into a cancelled
 * square crop, and the camera capture into a finished crop whose upload lands on the backend. The
 * edit test checks that the owner rule holds both on the manager screen and at the server. Static
 * helpers for frame layout, rows, chips and one-shot requests are shared with the other group
 * tests.
 */
package com.quaratec.mifan.activity.fantuan;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quaratec.mifan.R;
import com.quaratec.mifan.TestBackend;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.manager.request.RequestFantuanManager;
import com.quaratec.mifan.model.FantuanModel;
import com.quaratec.net.support.retrofit.StatusErrorException;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import static com.quaratec.mifan.TestBackend.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2 and 3: create a group (types, picture, checks) and edit it from the manager, owner only. */
@RunWith(RobolectricTestRunner.class)
public class FantuanAddActivityTest {

    /**
     * Runs once before any test of the class, so the backend exists before the first login or
     * request.
     */
    @BeforeClass
    public static void startServer() {
        TestBackend.server();
    }

    @Test
    public void createWithTypePictureAndChecks() throws Exception {
        TestBackend.login("13800000003");
        final FantuanAddActivity add = Robolectric.buildActivity(FantuanAddActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FantuanAddActivity.class)).setup().get();
        final RecyclerView types = add.findViewById(R.id.rvRoot);
        // The type chips load asynchronously, so the test waits until the grid has laid out all
        // four before reading one.
        TestBackend.waitFor(() -> rows(types) == 4);
        assertEquals("学习交流", chip(types, 0).getText().toString());

        // With nothing filled in, the picture check fires first, which shows that the picture is
        // validated before the name, type and intro.
        save(add);
        assertEquals("请上传饭团图片", ShadowToast.getTextOfLatestToast());

        // the album after the storage permission: a square crop of the picked picture, cancelled
        add.findViewById(R.id.fantuanImageView).performClick();
        // Dialog item 1 is the album and item 0 is the camera, as the intent actions asserted
        // after each choice show.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        TestBackend.answerPermissions(add);
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture("album.png")));
        ShadowActivity.IntentForResult crop = shadowOf(add).getNextStartedActivityForResult();
        // The crop intent asks for a 1:1 aspect. Cancelling it must leave no image, because the
        // next save still fails on the name rather than the picture.
        assertEquals(1, crop.intent.getIntExtra("aspect_x", 0));
        assertEquals(1, crop.intent.getIntExtra("aspect_y", 0));
        shadowOf(add).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);

        // the camera after its permission, then the crop screen's done
        shadowOf(add.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        add.findViewById(R.id.fantuanImageView).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        TestBackend.answerPermissions(add);
        ShadowActivity.IntentForResult capture = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri photo = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture result comes back with no data, so the screen must read the photo from the
        // file it named in EXTRA_OUTPUT. The test writes a 300 px PNG under cache/photos with that
        // Uri's last segment, which is where the file is expected to be.
        writePicture(new File(add.getCacheDir(), "photos/" + photo.getLastPathSegment()), 300);
        shadowOf(add).receiveResult(capture.intent, Activity.RESULT_OK, null);
        crop = shadowOf(add).getNextStartedActivityForResult();
        // The real crop screen is run on the crop intent. Its result code and intent are then
        // handed back to the group screen, as the system would do.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        cropper.findViewById(R.id.btn_done).performClick();
        TestBackend.waitFor(cropper::isFinishing);
        shadowOf(add).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        // The cropped image is uploaded in the background. mImageUrl is filled only on success,
        // and it must point at the test backend.
        TestBackend.waitFor(() -> add.mImageUrl != null);
        assertTrue(add.mImageUrl, add.mImageUrl.startsWith(TestBackend.server().baseUrl()));

        save(add);
        assertEquals("请输入饭团名称", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.fantuanTitle)).setText("晚饭后散步团");
        save(add);
        assertEquals("请选择饭团类型", ShadowToast.getTextOfLatestToast());
        tap(types, 2);
        assertTrue(selected(chip(types, 2)));
        tap(types, 1);
        // Type selection is single: tapping chip 1 after chip 2 moves the highlight rather than
        // adding a second one.
        assertTrue(selected(chip(types, 1)) && !selected(chip(types, 2)));
        save(add);
        assertEquals("请输入饭团介绍", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.fantuanIntro)).setText("每天晚饭后一起走走。");
        save(add);
        TestBackend.waitFor(add::isFinishing);

        // the user owns the new group and is its member; its picture is the upload
        FantuanModel made = null;
        // The group list is fetched with the new user's token, and the new group is found by its
        // title.
        for (FantuanModel m : one(RequestFantuanManager.requestList(add, CacheCenter.getInstance().getToken(), "200", "1")).getData()) {
            if ("晚饭后散步团".equals(m.getTitle())) made = m;
        }
        assertEquals(CacheCenter.getInstance().getUserTid(), made.getFkUserTid().longValue());
        // Chip 1 is expected to map to dictionary id 282, the same way the edit test expects chip
        // 0 to map to 281.
        assertEquals(282L, made.getFkDictTid().longValue());
        assertEquals(add.mImageUrl, made.getImageUrl());
    }

    @Test
    public void ownerEditsFromTheManagerOthersAreRefused() throws Exception {
        TestBackend.login("13800000002");
        FantuanModel group = info(603);
        FantuanManagerActivity manager = Robolectric.buildActivity(FantuanManagerActivity.class,
                new Intent().putExtra("FantuanModel", group)).setup().get();
        manager.findViewById(R.id.editBtn).performClick();
        assertEquals("只有团主能编辑饭团", ShadowToast.getTextOfLatestToast());
        // A refused edit opens no screen at all.
        assertNull(nextScreen(manager));
        // the server keeps the rule too
        try {
            // The same update is sent straight to the API to prove the server enforces the owner
            // rule too. The AssertionError below is not a StatusErrorException, so it escapes the
            // catch and fails the test if the update goes through.
            one(RequestFantuanManager.requestUpdate(manager, CacheCenter.getInstance().getToken(), "603",
                    group.getImageUrl(), "改名", "1", group.getIntro(), "281", "学习交流"));
            throw new AssertionError("update by a member went through");
        } catch (StatusErrorException e) {
            assertEquals("只有团主能编辑饭团", e.getMessage());
        }

        TestBackend.login("13800000001");
        manager = Robolectric.buildActivity(FantuanManagerActivity.class,
                new Intent().putExtra("FantuanModel", info(603))).setup().get();
        manager.findViewById(R.id.editBtn).performClick();
        final FantuanAddActivity edit = Robolectric.buildActivity(FantuanAddActivity.class, nextScreen(manager)).setup().get();
        final RecyclerView types = edit.findViewById(R.id.rvRoot);
        TestBackend.waitFor(() -> rows(types) == 4);
        EditText title = edit.findViewById(R.id.fantuanTitle);
        assertEquals("健康生活圈", title.getText().toString());
        // The edit form is prefilled from the group, including the highlighted chip 3.
        assertTrue(selected(chip(types, 3)));
        title.setText("健康生活圈2");
        tap(types, 0);
        save(edit);
        TestBackend.waitFor(edit::isFinishing);
        FantuanModel saved = info(603);
        assertEquals("健康生活圈2", saved.getTitle());
        assertEquals(281L, saved.getFkDictTid().longValue());
        // The edit was saved without choosing a picture, so the stored image URL must stay
        // unchanged.
        assertEquals(group.getImageUrl(), saved.getImageUrl());
    }

    private static void save(Activity activity) {
        // tvRight is the title bar action, the only save trigger the tests use.
        activity.findViewById(R.id.tvRight).performClick();
    }

    /** Taps a type chip; the grid redraws on the next frame. */
    private static void tap(RecyclerView types, int i) {
        types.getChildAt(i).performClick();
        // Idling the looper lets the redraw run, so a following selected() check sees the new
        // background.
        rows(types);
    }

    /** The rows a list shows once the next frame has laid it out. */
    public static int rows(RecyclerView list) {
        // Advancing the main looper clock by 20 ms runs posted layout and frame callbacks. The
        // result is therefore the count of laid-out child views, not the adapter's item count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return list.getChildCount();
    }

    /** The row at a position, scrolled into view. */
    public static View item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        rows(list);
        // Without the layout pass from rows(), findViewByPosition could return null for a position
        // that was just scrolled to.
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static TextView chip(RecyclerView types, int i) {
        // Child index i equals the adapter position only while the grid shows every chip from the
        // first one, as it does with four types.
        return types.getChildAt(i).findViewById(R.id.typeName);
    }

    private static boolean selected(TextView chip) {
        // A chip counts as selected when its background was inflated from bg_round_black_yellow.
        return shadowOf(chip.getBackground()).getCreatedFromResId() == R.drawable.bg_round_black_yellow;
    }

    private static Uri picture(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        writePicture(f, 300);
        return Uri.fromFile(f);
    }

    private static void writePicture(File f, int size) throws Exception {
        // The parent is created first because the camera path writes into a photos subdirectory
        // that may not exist yet.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Writes a blank square size×size ARGB bitmap as a PNG. The quality of 100 makes no
            // difference to a PNG.
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public static FantuanModel info(long tid) throws Exception {
        // Fetches one group by id with the current user's token, so what it returns depends on who
        // is logged in.
        return one(RequestFantuanManager.requestInfo(RuntimeEnvironment.getApplication(),
                CacheCenter.getInstance().getToken(), tid + "")).getData();
    }

    /** The one reply of a request (its error thrown). */
    public static <T> T one(ObservableSource<T> request) throws Exception {
        final List<Object> replies = new ArrayList<>();
        // Both the value and the error handler add to the same list. Whichever arrives first
        // becomes replies.get(0), and any later emissions are ignored.
        Observable.wrap(request).subscribe(replies::add, replies::add);
        TestBackend.waitFor(() -> !replies.isEmpty());
        // An error reply is rethrown as is, so a caller can catch a specific type such as
        // StatusErrorException.
        if (replies.get(0) instanceof Exception) throw (Exception) replies.get(0);
        @SuppressWarnings("unchecked") T reply = (T) replies.get(0);
        return reply;
    }
}
