/*
 * Checks every configured web link. Each click must start CommonWebViewActivity, which is then
 * built from that intent so the test can read its title and the URL its WebView loaded. That URL
 * is also fetched over HTTP from the test server. The config is fetched before the links are
 * clicked, and each expected address is the server's base URL plus a web path.
 */
package com.quaratec.mifan.activity.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.quaratec.mifan.R;
import com.quaratec.mifan.TestBackend;
import com.quaratec.mifan.activity.MainActivity;
import com.quaratec.mifan.activity.common.AppProtocalActivity;
import com.quaratec.mifan.activity.login.LoginCodeActivity;
import com.quaratec.mifan.activity.login.LoginPasswordActivity;
import com.quaratec.mifan.activity.login.RegisterActivity;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.db.handler.MapDBHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static com.quaratec.mifan.TestBackend.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web pages of the config: each screen's agreement, privacy, help, feedback and about link
 * opens the page under its title, and each address is a page that the server serves.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonWebViewActivityTest {

    @BeforeClass
    public static void startServer() {
        // Starts the shared server that serves both the config and the pages.
        TestBackend.server();
    }

    @Test
    public void eachLinkOpensItsConfiguredPageUnderItsTitle() throws Exception {
        // the agreement also opens before any app config has come
        MapDBHelper.getInstance().removeItemByKey("M2");
        CacheCenter.getInstance().updateAppConfigModel(null);
        Robolectric.buildActivity(AppProtocalActivity.class).setup();
        // Loads the config that the links below depend on.
        TestBackend.fetchAppConfig();
        String base = TestBackend.server().baseUrl();

        // Each of the four screens must offer both the agreement and the privacy link, with the
        // same titles and addresses.
        for (Class<? extends Activity> screen : new Class[]{AppProtocalActivity.class,
                LoginPasswordActivity.class, LoginCodeActivity.class, RegisterActivity.class}) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            opens(activity, R.id.userEulaBtn, "用户服务协议", base + "web/eula.html");
            opens(activity, R.id.privacyBtn, "隐私协议", base + "web/privacy.html");
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.vMine).performClick();
        // Runs the tab switch's queued main-thread work, so the Mine page's views are in place
        // before they are clicked.
        shadowOf(Looper.getMainLooper()).idle();
        // Each nextScreen call takes one started intent, and the loop ends at null. This way the
        // help click's intent is the next one taken.
        while (nextScreen(main) != null) {
            // the agreement and update prompts that the tabs raise
        }
        opens(main, R.id.meHelpBtn, "帮助中心", base + "web/help.html");
        opens(main, R.id.meFeedbackBtn, "问题反馈", base + "web/feedback.html");

        // about carries the app's version at the end of its address
        opens(Robolectric.buildActivity(SettingActivity.class).setup().get(), R.id.aboutBtn, "关于我们",
                base + "web/about.html?version=1.0.0");
    }

    /** Clicks the link, opens the page screen it asks for and fetches the page it loads. */
    private static void opens(Activity from, int link, String title, String url) throws Exception {
        from.findViewById(link).performClick();
        Intent intent = nextScreen(from);
        assertEquals(CommonWebViewActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(CommonWebViewActivity.class, intent).setup().get();
        assertEquals(title, ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
        WebView web = page.findViewById(R.id.webView);
        // The WebView shadow records the last URL handed to it, so no real page load is needed for
        // this check.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // Makes a real request to the test server: the page must answer 200, with the URL as the
        // failure message, and be HTML with a title.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(url, 200, connection.getResponseCode());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        assertTrue(url, new String(body.toByteArray(), StandardCharsets.UTF_8).contains("<title>"));
    }
}
