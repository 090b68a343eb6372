package com.quaratec.mifan.service;

import android.app.Application;
import android.content.Intent;

import com.quaratec.mifan.TestBackend;
import com.quaratec.mifan.activity.MainActivity;
import com.quaratec.mifan.activity.login.LoginPasswordActivity;
import com.quaratec.mifan.api.UserApi;
import com.quaratec.mifan.db.CacheCenter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An expired token: the server answers 600, the response interceptor broadcasts it, and the
 * receiver of the service that MainApplication starts forgets the login and opens password login.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonServiceTest {

    @BeforeClass
    public static void startServer() {
        TestBackend.server();
    }

    @Test
    public void aReplyWithAnExpiredTokenForgetsTheLoginAndOpensPasswordLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric records the start; the host's part, creating the service, is done here
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CommonService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(CommonService.class, started).create().startCommand(0, 1);

        // the app config, as the start fetches it
        TestBackend.fetchAppConfig();
        String token = TestBackend.login("13800000002").getToken().getToken();
        // the session ends on the server while the app still holds its token
        UserApi.logout(app, token).subscribeOn(Schedulers.io()).blockingFirst();

        Robolectric.buildActivity(MainActivity.class).setup();
        TestBackend.waitFor(() -> !CacheCenter.getInstance().isLogin());
        assertNull(CacheCenter.getInstance().getUserModel());
        Intent login;
        while ((login = shadowOf(app).getNextStartedActivity()) != null
                && (login.getComponent() == null
                || !LoginPasswordActivity.class.getName().equals(login.getComponent().getClassName()))) {
        }
        assertTrue(login.getBooleanExtra("INTENT_EXTRA_1", false));
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void callbacksRemovedWhileATickIsBeingSentAllGetTheTick() throws Exception {
        CommonService service = Robolectric.buildService(CommonService.class).create().get();
        CountDownLatch ticks = new CountDownLatch(2);
        // each callback leaves after its first tick, on the timer thread, while the set is iterated
        for (int i = 0; i < 2; i++) {
            service.setCallback(new CommonService.Callback() {
                @Override
                public void onDataChange(Intent data) {
                    service.removeCallBack(this);
                    ticks.countDown();
                }
            });
        }
        service.startCountDown();
        try {
            assertTrue(ticks.await(3, TimeUnit.SECONDS));
        } finally {
            service.removeCountDown();
        }
    }
}
