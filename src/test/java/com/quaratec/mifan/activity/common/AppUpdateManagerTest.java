/*
 * Drives the main screen's update flow against the test backend. Before each test the stored
 * agreement flag, the day's skip mark and the cached config are removed, then the config is
 * fetched again and pushed into CacheCenter, so each test starts from the server's seed. One test
 * follows the chain the main screen starts: the agreement screen, then the update screen, then the
 * download through the permission answer to the file on external storage. The other test changes
 * only the three version fields in a copy of that config and calls showWindow directly. It reads
 * the extra on the next started screen to tell forced (1) from optional (2) or none.
 */
package com.quaratec.mifan.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quaratec.mifan.R;
import com.quaratec.mifan.TestBackend;
import com.quaratec.mifan.activity.MainActivity;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.db.handler.MapDBHelper;
import com.quaratec.mifan.db.model.MapBean;
import com.quaratec.mifan.manager.request.RequestCommonManager;
import com.quaratec.mifan.model.AppConfigModel;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.zip.ZipFile;

import static com.quaratec.mifan.TestBackend.answerPermissions;
import static com.quaratec.mifan.TestBackend.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The privacy agreement (M8) gates the update check; the config's versions make the update forced
 * or optional; skipping hides it for the day; updating downloads the package for the installer.
 * The installed version is the manifest's 1.0.0.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateManagerTest {

    /**
     * The config as the server stored it under M2; check copies it each time, so every version
     * case starts from the same fields.
     */
    private AppConfigModel served;

    @BeforeClass
    public static void startServer() {
        TestBackend.server();
    }

    /** The config from the server, and a device that has neither agreed nor skipped yet. */
    @Before
    public void fetchConfig() throws Exception {
        // All three removals matter: a stale M8 would skip the agreement, a stale skip date would
        // hide the optional update, and a stale M2 would let the wait below pass before the fresh
        // config arrives.
        MapDBHelper.getInstance().removeItemByKey("M8");
        MapDBHelper.getInstance().removeItemByKey(CacheCenter.ShowUpdateVersionDateKey);
        MapDBHelper.getInstance().removeItemByKey("M2");
        RequestCommonManager.getInstance().requestGetAppConfig(RuntimeEnvironment.getApplication());
        // The reply is not assumed to be stored when the request call returns, so the test polls
        // until the config row exists.
        TestBackend.waitFor(() -> MapDBHelper.getInstance().getItemByKey("M2") != null);
        served = new Gson().fromJson(MapDBHelper.getInstance().getItemByKey("M2").value, AppConfigModel.class);
        // Pushing the parsed model into CacheCenter makes the in-memory config match the stored
        // one for the screens under test.
        CacheCenter.getInstance().updateAppConfigModel(served);
    }

    @Test
    public void agreementFirstThenTheSeedsUpdateIsForcedAndDownloadsThePackage() throws Exception {
        // Mounted storage is required because the downloaded package is looked up under the
        // external storage directory further down.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // With no M8 stored, the first screen the main activity starts is the agreement, not the
        // update.
        Intent protocol = nextScreen(main);
        assertEquals(AppProtocalActivity.class.getName(), protocol.getComponent().getClassName());

        Activity agreement = Robolectric.buildActivity(AppProtocalActivity.class, protocol).setup().get();
        assertEquals(served.getPrivacyPolicy(),
                ((TextView) agreement.findViewById(R.id.contentTextView)).getText().toString());
        // Refusing only shows a toast and leaves M8 absent; agreeing writes "true" and finishes
        // the screen.
        agreement.findViewById(R.id.unAgreeBtn).performClick();
        assertEquals("您需要同意本协议，方可使用本软件", ShadowToast.getTextOfLatestToast());
        assertNull(MapDBHelper.getInstance().getItemByKey("M8"));
        agreement.findViewById(R.id.agreeBtn).performClick();
        assertTrue(agreement.isFinishing());
        assertEquals("true", MapDBHelper.getInstance().getItemByKey("M8").value);

        // back on the main screen: installed 1.0.0 is not above the minimum 1.0.0, so forced
        controller.pause().resume();
        Intent update = nextScreen(main);
        assertEquals(AppUpdateActivity.class.getName(), update.getComponent().getClassName());
        // Extra value 1 is the forced mode, which is why the skip button is hidden just below.
        assertEquals(1, update.getIntExtra("INTENT_EXTRA_1", 0));
        Activity updater = Robolectric.buildActivity(AppUpdateActivity.class, update).setup().get();
        assertEquals(View.GONE, updater.findViewById(R.id.skipBtn).getVisibility());
        assertEquals("发现新版本 1.1.0", ((TextView) updater.findViewById(R.id.titleTextView)).getText().toString());

        updater.findViewById(R.id.updateBtn).performClick();
        // The update click raises a permission request, and answerPermissions resolves it so the
        // download can go on.
        answerPermissions(updater);
        // the package comes from the config's link; the installer is handed only a package signed
        // like the installed app, which the server's placeholder is not
        TestBackend.waitFor(() -> "下载新版本失败".equals(ShadowToast.getTextOfLatestToast()));
        // The completion toast appeared before the failure one, so the file itself finished
        // downloading even though installing it did not.
        assertTrue(ShadowToast.showedToast("下载完成!"));
        // Exactly one file ending in updata.apk is expected. Opening it as a zip and finding the
        // placeholder's asset entry shows the whole package was written.
        File[] apks = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith("updata.apk"));
        assertEquals(1, apks.length);
        try (ZipFile apk = new ZipFile(apks[0])) {
            assertTrue(apk.getEntry("assets/package.txt") != null);
        }
    }

    @Test
    public void versionsDecideForcedOrOptionalAndSkippingHidesItForTheDay() throws Exception {
        // Agreeing up front keeps the agreement screen out of the way, so only update screens are
        // started below.
        agree();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains every pending start, so the assertions below see only what showWindow itself
        // raises.
        while (nextScreen(main) != null) {
            // the seed's forced update, raised by the first tab
        }
        // Installed 1.0.0 with cur 1.0.0 means nothing newer, so nothing starts. Cur 1.1.0 between
        // min 0.9.0 and max 1.1.0 gives the optional mode (2). Lowering max to 1.0.0, the
        // installed version, gives forced (1).
        assertNull("up to date", check(main, "1.0.0", "0.9.0", "1.1.0"));
        assertEquals(2, check(main, "1.1.0", "0.9.0", "1.1.0").getIntExtra("INTENT_EXTRA_1", 0));
        assertEquals("at the maximum", 1, check(main, "1.1.0", "0.9.0", "1.0.0").getIntExtra("INTENT_EXTRA_1", 0));

        Intent optional = check(main, "1.1.0", "0.9.0", "1.1.0");
        Activity updater = Robolectric.buildActivity(AppUpdateActivity.class, optional).setup().get();
        assertEquals(View.VISIBLE, updater.findViewById(R.id.skipBtn).getVisibility());
        // Skipping finishes the screen and marks the day, so the same optional versions raise
        // nothing on the next check.
        updater.findViewById(R.id.skipBtn).performClick();
        assertTrue(updater.isFinishing());
        assertNull("skipped for today", check(main, "1.1.0", "0.9.0", "1.1.0"));
    }

    /** The update screen that the version check opens for these versions, or null. */
    private Intent check(MainActivity main, String cur, String min, String max) {
        // A fresh copy of the served config each call, so cases differ only in the three version
        // fields.
        JsonObject config = new Gson().toJsonTree(served).getAsJsonObject();
        config.addProperty("versionAdCurVersion", cur);
        config.addProperty("versionAdMinVersion", min);
        config.addProperty("versionAdMaxVersion", max);
        CacheCenter.getInstance().updateAppConfigModel(new Gson().fromJson(config, AppConfigModel.class));
        // showWindow is called directly instead of through a lifecycle pass; the result is
        // whatever it started, or null if nothing.
        main.showWindow();
        return nextScreen(main);
    }

    /**
     * Stores the same M8 value that tapping agree writes, without going through the agreement
     * screen.
     */
    private static void agree() {
        MapBean bean = new MapBean();
        bean.key = "M8";
        bean.value = "true";
        MapDBHelper.getInstance().insertOrUpdate(bean);
    }
}
