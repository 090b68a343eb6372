/*
 * Exercises registration and login through the request managers against the TestBackend server,
 * unwrapping each Observable with two helpers. await returns the first reply and turns an error
 * into an AssertionError, while refusal expects an error and returns it as a StatusErrorException.
 * One test registers a new number with the issued SMS code after one refused attempt, then logs
 * in. Another checks a wrong password's refusal. A third logs out a token and checks that the next
 * call with it answers code 600 and sends the token-expired broadcast.
 */
package com.quaratec.mifan.manager.request;

import android.app.Application;
import android.content.Intent;

import com.quaratec.mifan.TestBackend;
import com.quaratec.mifan.model.UserModel;
import com.quaratec.mifan.model.bo.RegisterBo;
import com.quaratec.net.bean.BaseResponseBean;
import com.quaratec.net.support.retrofit.StatusErrorException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registration, login and refusals through the request managers as the screens call them, against
 * the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestUserManagerTest {
    /**
     * The registration test's number; the other tests log in with separate numbers.
     */
    private static final String MOBILE = "13900000009";

    @BeforeClass
    public static void startServer() {
        TestBackend.server();
    }

    @Test
    public void registerWithTheIssuedCodeThenLogInByPassword() throws Exception {
        Application c = RuntimeEnvironment.getApplication();
        assertEquals("0", await(RequestSmsManager.getInstance().sendSms(c, "86", MOBILE, "1")).getCode());
        // Reads back the code the server issued for this country code, number and type, so no SMS
        // is needed.
        String code = TestBackend.server().smsCode("86", MOBILE, "1");

        StatusErrorException refused = refusal(RequestUserManager.getInstance()
                .requestRegister(c, "86", MOBILE, "abc123", "0000".equals(code) ? "1111" : "0000"));
        assertEquals(10010, refused.getStatusCode());
        assertEquals("验证码错误或已过期", refused.getMessage());

        UserModel user = await(RequestUserManager.getInstance()
                .requestRegister(c, "86", MOBILE, "abc123", code)).getData().getUser();
        // A freshly registered user gets role 4.
        assertEquals(4, user.getFkUserRoleTid());

        RegisterBo login = await(RequestUserManager.getInstance()
                .requestLogin(c, "1", "86", MOBILE, "abc123", "")).getData();
        // Login must return the same user id that registration created, plus a non-null token.
        assertEquals(user.getTid(), login.getUser().getTid());
        assertNotNull(login.getToken().getToken());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        StatusErrorException refused = refusal(RequestUserManager.getInstance()
                .requestLogin(RuntimeEnvironment.getApplication(), "1", "86", "13800000001", "654321", ""));
        assertEquals(10001, refused.getStatusCode());
        assertEquals("错误的用户名或密码", refused.getMessage());
    }

    @Test
    public void loggedOutTokenGets600AndTheTokenExpiredBroadcast() throws Exception {
        Application c = RuntimeEnvironment.getApplication();
        // The token from this login goes straight into the calls below, without depending on any
        // cached login.
        String token = TestBackend.login("13800000003").getToken().getToken();
        assertEquals("0", await(RequestUserManager.getInstance().requestInfo(c, token)).getCode());
        assertEquals("0", await(RequestUserManager.getInstance().requestLogout(c, token)).getCode());

        // After logout the same token comes back as a normal reply with code 600, not an error.
        // The broadcast is looked for among every intent the application sent.
        assertEquals("600", await(RequestUserManager.getInstance().requestInfo(c, token)).getCode());
        boolean broadcast = false;
        for (Intent intent : shadowOf(c).getBroadcastIntents()) {
            broadcast |= "BROADCAST_TOKEN_EXPIRED".equals(intent.getAction());
        }
        assertTrue(broadcast);
    }

    private static <T> T await(ObservableSource<T> source) throws Exception {
        final List<T> replies = new ArrayList<>();
        final List<Throwable> errors = new ArrayList<>();
        Observable.wrap(source).subscribe(replies::add, errors::add);
        // Either a reply or an error ends the wait, and only the first of each is used.
        TestBackend.waitFor(() -> !replies.isEmpty() || !errors.isEmpty());
        if (!errors.isEmpty()) {
            throw new AssertionError(errors.get(0));
        }
        return replies.get(0);
    }

    private static StatusErrorException refusal(ObservableSource<?> source) throws Exception {
        final List<Throwable> errors = new ArrayList<>();
        Observable.wrap(source).subscribe(reply -> { }, errors::add);
        TestBackend.waitFor(() -> !errors.isEmpty());
        // The cast assumes the error is a StatusErrorException; any other kind raises
        // ClassCastException here.
        return (StatusErrorException) errors.get(0);
    }
}
