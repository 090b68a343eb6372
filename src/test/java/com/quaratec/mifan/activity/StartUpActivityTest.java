package com.quaratec.mifan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.quaratec.base.utils.DateUtils;
import com.quaratec.mifan.R;
import com.quaratec.mifan.TestBackend;
import com.quaratec.mifan.activity.login.LoginGuideActivity;
import com.quaratec.mifan.activity.login.LoginPasswordActivity;
import com.quaratec.mifan.activity.login.RegisterActivity;
import com.quaratec.mifan.db.handler.MapDBHelper;
import com.quaratec.mifan.db.model.MapBean;
import com.quaratec.mifan.manager.AdManager;
import com.quaratec.mifan.manager.request.RequestCommonManager;
import com.quaratec.mifan.service.CommonService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import static com.quaratec.mifan.TestBackend.answerPermissions;
import static com.quaratec.mifan.TestBackend.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start as the manifest joins it: the splash waits for the permission answer and its 2 s
 * timer, shows the ad once the config and its image are cached, then the login guide on a first
 * launch and the main screen once the guide was skipped. Plus the ad's time window and interval.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpActivityTest {

    @BeforeClass
    public static void startServer() {
        TestBackend.server();
    }

    /** A device whose external storage is mounted, where AdManager caches the ad image. */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void firstLaunchShowsAdThenGuideThenSkippingItLeadsStraightToMain() throws Exception {
        forget("M3", "M4");
        // MainApplication started the service that listens for an expired token
        assertEquals(CommonService.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService().getComponent().getClassName());

        final StartUpActivity splash = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        TestBackend.waitFor(() -> AdManager.checkCanShowAd(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull("the timer alone does not jump", nextScreen(splash));
        answerPermissions(splash);
        Intent ad = nextScreen(splash);
        assertEquals(AdActivity.class.getName(), ad.getComponent().getClassName());

        Activity adActivity = Robolectric.buildActivity(AdActivity.class, ad).setup().get();
        TextView skip = adActivity.findViewById(R.id.btnSkip);
        assertEquals("跳过\n5s", skip.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("跳过\n4s", skip.getText().toString());
        skip.performClick();
        Intent next = nextScreen(adActivity);
        assertEquals(LoginGuideActivity.class.getName(), next.getComponent().getClassName());

        Activity guide = Robolectric.buildActivity(LoginGuideActivity.class, next).setup().get();
        TextView tip = guide.findViewById(R.id.tvTipShow);
        assertEquals("开启学习之门", tip.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("用学习连接世界", tip.getText().toString());
        guide.findViewById(R.id.btnLogin).performClick();
        assertEquals(LoginPasswordActivity.class.getName(), nextScreen(guide).getComponent().getClassName());
        guide.findViewById(R.id.btnRegister).performClick();
        assertEquals(RegisterActivity.class.getName(), nextScreen(guide).getComponent().getClassName());
        guide.findViewById(R.id.btnSkip).performClick();
        Intent main = nextScreen(guide);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // the choice is remembered (M4), and an ad shown within its 5 s interval waits: the next
        // start goes straight to the main screen
        put("M3", String.valueOf(DateUtils.getCurrentTime()));
        assertEquals(MainActivity.class.getName(), nextScreen(startSplash()).getComponent().getClassName());

        // an ad left to count down goes on by itself, to the main screen now that the guide is done
        Activity counted = Robolectric.buildActivity(AdActivity.class, ad).setup().get();
        for (int second = 1; second <= 4; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("跳过\n1s", ((TextView) counted.findViewById(R.id.btnSkip)).getText().toString());
        assertNull(nextScreen(counted));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(), nextScreen(counted).getComponent().getClassName());
    }

    @Test
    public void adShowsOnlyInsideItsWindowOnceItsIntervalPassedAndWithItsImageCached() throws Exception {
        forget("M3");
        RequestCommonManager.getInstance().requestGetAppConfig(RuntimeEnvironment.getApplication());
        TestBackend.waitFor(() -> AdManager.checkCanShowAd(RuntimeEnvironment.getApplication()));
        JsonObject config = new Gson().toJsonTree(AdManager.getAdInfo()).getAsJsonObject();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = DateUtils.getCurrentTime();
        String past = format.format(new Date(now - 60000));
        String future = format.format(new Date(now + 60000));

        assertFalse("not started", canShow(config, future, "2099-12-31 23:59:59"));
        assertFalse("ended", canShow(config, "2024-01-01 00:00:00", past));
        assertTrue(canShow(config, past, future));

        // interval "5": shown 1 s ago waits, 6 s ago shows again
        put("M3", String.valueOf(DateUtils.getCurrentTime() - 1000));
        assertFalse(canShow(config, past, future));
        put("M3", String.valueOf(DateUtils.getCurrentTime() - 6000));
        assertTrue(canShow(config, past, future));

        config.addProperty("adImageUrl", config.get("adImageUrl").getAsString().replace("ad_splash", "not_cached"));
        assertFalse("image not cached", canShow(config, past, future));
        forget("M2", "M3");
    }

    private static boolean canShow(JsonObject config, String start, String end) {
        config.addProperty("adStartTime", start);
        config.addProperty("adEndTime", end);
        put("M2", config.toString());
        return AdManager.checkCanShowAd(RuntimeEnvironment.getApplication());
    }

    private static void put(String key, String value) {
        MapBean bean = MapDBHelper.getInstance().getItemByKey(key);
        if (bean == null) {
            bean = new MapBean();
        }
        bean.key = key;
        bean.value = value;
        MapDBHelper.getInstance().insertOrUpdate(bean);
    }

    /** The app's database outlives a test in this JVM: each test starts from the keys it needs. */
    private static void forget(String... keys) {
        for (String key : keys) {
            MapDBHelper.getInstance().removeItemByKey(key);
        }
    }

    /** Starts the splash, answers its permission request and lets its 2 s timer run. */
    private static StartUpActivity startSplash() {
        StartUpActivity splash = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        answerPermissions(splash);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return splash;
    }

}
