package com.quaratec.mifan;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.manager.request.RequestCommonManager;
import com.quaratec.mifan.manager.request.RequestUserManager;
import com.quaratec.mifan.model.bo.RegisterBo;
import com.quaratec.net.bean.BaseResponseBean;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the replacement server once per test JVM and points the app at it (api.base.url), before
 * any app class reads its address; and waits on the paused main looper for results.
 */
public final class TestBackend {
    private static StubServer server;

    private TestBackend() {
    }

    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("api.base.url", server.baseUrl());
        }
        return server;
    }

    /**
     * Logs a user of the seed in (password 123456) through the app's own request manager and keeps
     * the user and token as the login screen does.
     */
    public static RegisterBo login(String mobile) throws Exception {
        final List<BaseResponseBean<RegisterBo>> replies = new ArrayList<>();
        Observable.wrap(RequestUserManager.getInstance().requestLogin(RuntimeEnvironment.getApplication(),
                "1", "86", mobile, "123456", "")).subscribe(replies::add);
        waitFor(() -> !replies.isEmpty());
        RegisterBo bo = replies.get(0).getData();
        CacheCenter.getInstance().updateUserModel(bo.getUser());
        CacheCenter.getInstance().updateTokenModel(bo.getToken());
        return bo;
    }

    /** Fetches the app config through the app's own manager, as the start does, and waits till it is kept. */
    public static void fetchAppConfig() throws Exception {
        RequestCommonManager.getInstance().requestGetAppConfig(RuntimeEnvironment.getApplication());
        waitFor(() -> CacheCenter.getInstance().getAppConfigModel() != null);
    }

    /** The next activity of the app that the screen started (not the system's permission dialog). */
    public static Intent nextScreen(Activity activity) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null && intent.getComponent() == null) {
        }
        return intent;
    }

    /** The user answers the screen's last permission request (granted). */
    public static void answerPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
    }

    /** Idles the main looper until the condition holds: the app's requests hop from io to main. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
