/*
 * Exercises the settings and profile screens against the test server. It moves between screens by
 * taking each started intent and building the target activity from it, and sends results back with
 * receiveResult. The avatar flow runs three steps in order: the source dialog and its permission
 * answer, then the album or camera result, then Crop's own activity, whose output is uploaded and
 * becomes the cached user's avatar URL. Name, email and password changes go through their edit
 * screens and are checked both on screen and against the server. Every test except the first logs
 * in before opening a screen.
 */
package com.quaratec.mifan.activity.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.quaratec.mifan.R;
import com.quaratec.mifan.TestBackend;
import com.quaratec.mifan.activity.login.LoginPasswordActivity;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.manager.request.RequestUserManager;
import com.quaratec.mifan.model.bo.RegisterBo;
import com.quaratec.net.bean.BaseResponseBean;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import io.reactivex.Observable;

import static com.quaratec.mifan.TestBackend.answerPermissions;
import static com.quaratec.mifan.TestBackend.nextScreen;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings and the profile reached from them: name and email, the avatar by album or camera through
 * Crop and the Qiniu upload, the password checks and the logout.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {

    @BeforeClass
    public static void startServer() {
        // Starts the shared server once for all tests in the class.
        TestBackend.server();
    }

    @Before
    public void loadConfig() throws Exception {
        // Runs before every test, because the first test clears the cache and later screens read
        // their links from the config.
        TestBackend.fetchAppConfig();
    }

    @Test
    public void settingsLeadToTheProfileWhichShowsTheUserAndLogsOut() throws Exception {
        // Without a token, the profile button leads to the login screen instead of the profile.
        CacheCenter.getInstance().clearnCacheData();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.userinfoBtn).performClick();
        assertEquals(LoginPasswordActivity.class.getName(), nextScreen(settings).getComponent().getClassName());

        TestBackend.login("13800000002");
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("阿饭", text(settings, R.id.usernameTextView));
        settings.findViewById(R.id.aboutBtn).performClick();
        // Only the started intent's urlString extra is checked here: the about address with the
        // app version in its query.
        assertEquals(TestBackend.server().baseUrl() + "web/about.html?version=1.0.0",
                nextScreen(settings).getStringExtra("urlString"));
        settings.findViewById(R.id.userinfoBtn).performClick();
        Intent profile = nextScreen(settings);

        final UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class, profile).setup().get();
        assertEquals("阿饭", text(info, R.id.usenameTextView));
        assertEquals("afan@mifan.example", text(info, R.id.emainTextView));
        // Kept so the ended session can be tried again after logout.
        String token = CacheCenter.getInstance().getToken();
        info.findViewById(R.id.logoutBtn).performClick();
        // Logout completes asynchronously, so the test polls before checking that the cache lost
        // both token and user.
        TestBackend.waitFor(info::isFinishing);
        assertNull(CacheCenter.getInstance().getToken());
        assertNull(CacheCenter.getInstance().getUserModel());
        // the server has ended the session too: its token has expired (600)
        final List<String> codes = new ArrayList<>();
        // Observable.wrap adapts the returned source so it can be subscribed with a lambda. The
        // code arrives on whatever thread delivers it, so the test polls the list.
        Observable.wrap(RequestUserManager.getInstance().requestInfo(info, token))
                .subscribe(bean -> codes.add(bean.getCode()));
        TestBackend.waitFor(() -> !codes.isEmpty());
        assertEquals("600", codes.get(0));
    }

    @Test
    public void albumImageIsCroppedUploadedAndBecomesTheAvatar() throws Exception {
        TestBackend.login("13800000003");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // Item 1 of the source dialog is the album.
        chooseSource(info, 1);
        // Answers the permission request that the choice raised, after which the album pick is
        // started for a result.
        answerPermissions(info);
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // the album (the host's part) answers with a real image file
        File picked = jpeg(new File(info.getCacheDir(), "picked.jpg"));
        // A file Uri to a real JPEG is enough for the activity to pass the image on to Crop.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());

        // Crop's own activity crops it square
        final CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // Lets the crop screen finish its queued image loading on the main thread before done is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
        // The crop screen closes only after saving, so the test polls for it.
        TestBackend.waitFor(cropper::isFinishing);
        ShadowActivity cropped = shadowOf(cropper);
        assertEquals(Activity.RESULT_OK, cropped.getResultCode());
        // Crop.getOutput reads the output Uri from the result intent; that file's bytes are what
        // the server must end up holding.
        byte[] square = Files.readAllBytes(new File(Crop.getOutput(cropped.getResultIntent()).getPath()).toPath());

        // Delivering the crop result to the profile starts the upload.
        shadowOf(info).receiveResult(crop, cropped.getResultCode(), cropped.getResultIntent());
        final String before = CacheCenter.getInstance().getUserModel().getAvatarUrl();
        // The cached avatar URL changes only after the upload answers, so the test polls until it
        // differs.
        TestBackend.waitFor(() -> !before.equals(CacheCenter.getInstance().getUserModel().getAvatarUrl()));
        String avatar = CacheCenter.getInstance().getUserModel().getAvatarUrl();
        assertTrue(avatar, avatar.startsWith(TestBackend.server().baseUrl()));
        try (InputStream in = new URL(avatar).openStream()) {
            // The downloaded avatar must match the cropped file byte for byte, so the upload
            // stores it unaltered.
            assertArrayEquals(square, readAll(in));
        }
    }

    @Test
    public void cameraPermissionAnswerLeadsToTheCameraAndItsPhotoToTheCrop() throws Exception {
        TestBackend.login("13800000003");
        // a device with a camera (the host's part)
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // Item 0 is the camera, and the only permission it requests is CAMERA.
        chooseSource(info, 0);
        assertEquals(Arrays.asList(android.Manifest.permission.CAMERA),
                Arrays.asList(shadowOf(info).getLastRequestedPermission().requestedPermissions));
        answerPermissions(info);
        Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // the camera writes its photo where the FileProvider Uri points
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo is written under the cache dir's photos folder, named after the Uri's last
        // segment. The crop intent's file Uri must point to this location.
        File photo = jpeg(new File(info.getCacheDir(), "photos/" + output.getLastPathSegment()));
        // The result carries no data intent, so the activity has to use the location it chose
        // before starting the camera.
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // Crop receives a file Uri to the photo, not the Uri that was given to the camera.
        assertEquals(Uri.fromFile(photo), crop.getData());
    }

    @Test
    public void nameAndEmailAreRequiredSavedAndShownOnTheProfile() throws Exception {
        TestBackend.login("13800000003");
        ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class).setup();
        UserInfoActivity info = controller.get();

        info.findViewById(R.id.nameBtn).performClick();
        UpdateUserinfoActivity name = open(UpdateUserinfoActivity.class, info);
        assertEquals("听风", text(name, R.id.editText));
        // A single space is refused like an empty name: the toast shows and the screen stays open.
        save(name, " ");
        assertEquals("请输入名字", ShadowToast.getTextOfLatestToast());
        assertFalse(name.isFinishing());
        save(name, "听风同学");
        // A valid name is saved to the server, and the screen closes once the server answers.
        TestBackend.waitFor(name::isFinishing);

        // "完善资料" opens the email
        info.findViewById(R.id.improveBtn).performClick();
        UpdateUserinfoActivity email = open(UpdateUserinfoActivity.class, info);
        // An empty email is refused in the same way.
        save(email, "");
        assertEquals("请输入邮箱", ShadowToast.getTextOfLatestToast());
        save(email, "tingfeng@mifan.example");
        TestBackend.waitFor(email::isFinishing);

        // Pausing and resuming reloads the profile views from the cached user.
        controller.pause().resume();
        assertEquals("听风同学", text(info, R.id.usenameTextView));
        assertEquals("tingfeng@mifan.example", text(info, R.id.emainTextView));
        // the server kept both
        assertEquals("听风同学", TestBackend.login("13800000003").getUser().getUsername());
        assertEquals("tingfeng@mifan.example", CacheCenter.getInstance().getUserModel().getEmail());
    }

    @Test
    public void passwordIsCheckedHereThenTheOldOneByTheServer() throws Exception {
        TestBackend.login("13800000001");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.passwordBtn).performClick();
        final UserPasswordActivity password = open(UserPasswordActivity.class, info);

        // These three checks happen locally, each shown as a toast while the screen stays open: an
        // empty new password, one shorter than 6 characters (5 here), and a repeat that differs.
        assertRefused(password, "123456", "", "", "密码不能为空");
        assertRefused(password, "123456", "12345", "12345", "密码不能少于6位");
        assertRefused(password, "123456", "654321", "654320", "两次输入的密码不一致");

        // a wrong old password: the server refuses and the screen stays open
        ShadowLog.clear();
        enter(password, "000000", "654321", "654321");
        // The server's refusal shows only in the log, so the test polls the log for its message.
        TestBackend.waitFor(() -> ShadowLog.getLogs().stream()
                .anyMatch(l -> String.valueOf(l.msg).contains("原密码错误")));
        assertFalse(password.isFinishing());

        enter(password, "123456", "654321", "654321");
        TestBackend.waitFor(password::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // Logging in with the new password must return code 0. From here on, this account keeps
        // the new password on the server.
        assertEquals("0", login("13800000001", "654321").getCode());
    }

    /** The screen that the activity started next. */
    private static <T extends Activity> T open(Class<T> screen, Activity from) {
        // Builds the next started screen from its own intent, so the screen receives the extras it
        // was started with.
        return Robolectric.buildActivity(screen, nextScreen(from)).setup().get();
    }

    private static void chooseSource(UserInfoActivity info, int item) {
        info.findViewById(R.id.avatarBtn).performClick();
        // Clicks an item of the latest dialog, which is the avatar source chooser.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(item);
    }

    private static void save(UpdateUserinfoActivity screen, String value) {
        ((EditText) screen.findViewById(R.id.editText)).setText(value);
        // The title bar's right button triggers the save.
        screen.findViewById(R.id.tvRight).performClick();
    }

    private static void enter(UserPasswordActivity screen, String old, String fresh, String again) {
        ((EditText) screen.findViewById(R.id.oldPassword)).setText(old);
        ((EditText) screen.findViewById(R.id.newPassword)).setText(fresh);
        ((EditText) screen.findViewById(R.id.reNewPassword)).setText(again);
        // The title bar's right button submits all three fields together.
        screen.findViewById(R.id.tvRight).performClick();
    }

    private static void assertRefused(UserPasswordActivity screen, String old, String fresh, String again,
                                      String message) {
        // Each refused attempt must leave its own toast and keep the screen open.
        enter(screen, old, fresh, again);
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    private static BaseResponseBean<RegisterBo> login(String mobile, String password) throws Exception {
        final List<BaseResponseBean<RegisterBo>> replies = new ArrayList<>();
        Observable.wrap(RequestUserManager.getInstance().requestLogin(RuntimeEnvironment.getApplication(),
                "1", "86", mobile, password, "")).subscribe(replies::add, e -> { });
        TestBackend.waitFor(() -> !replies.isEmpty());
        return replies.get(0);
    }

    /** A real JPEG, 300 x 200 with a gradient. */
    private static File jpeg(File file) throws Exception {
        // A 300 by 200 RGB image where red grows with x and green with y, and blue is always 0.
        // For example, pixel (150, 100) has red 127 (150*255/300 truncated) and green 127.
        BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 200; y++) {
                image.setRGB(x, y, (x * 255 / 300) << 16 | (y * 255 / 200) << 8);
            }
        }
        // Creates the photos folder that the camera test writes into.
        file.getParentFile().mkdirs();
        ImageIO.write(image, "jpg", file);
        return file;
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
