/*
 * Robolectric tests of password login, opened as a first start shows it through the login guide's
 * button. The first test logs in with a correct phone and password, then checks the main screen
 * Intent and the user and token kept in CacheCenter. The second test presses the button step by
 * step with missing or wrong input. Phone, password and the agreement tick are checked in that
 * order on the screen before the server is asked. The server's refusal then arrives as a toast
 * with no next screen.
 */
package com.quaratec.mifan.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.quaratec.mifan.R;
import com.quaratec.mifan.TestBackend;
import com.quaratec.mifan.activity.MainActivity;
import com.quaratec.mifan.db.CacheCenter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.quaratec.mifan.TestBackend.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * Password login, opened from the login guide: the phone card's input checks, the agreement tick,
 * the server's refusal, and success keeping user and token before the main screen opens.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginPasswordActivityTest {

    @BeforeClass
    public static void startServer() {
        // The login request goes to this server.
        TestBackend.server();
    }

    @Test
    public void loginKeepsUserAndTokenAndOpensMain() throws Exception {
        Activity login = openFromGuide();
        // The server is expected to accept this phone and password pair.
        type(login, "13800000002", "123456");
        ((CheckBox) login.findViewById(R.id.agreeRuleCheckBox)).setChecked(true);
        login.findViewById(R.id.btnNext).performClick();

        Intent[] next = new Intent[1];
        // A one-element array lets the lambda keep the Intent it finds, because a captured local
        // must stay effectively final.
        TestBackend.waitFor(() -> (next[0] = nextScreen(login)) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // The logged-in user is stored as id 502.
        assertEquals(502, CacheCenter.getInstance().getUserModel().getTid());
        assertNotNull(CacheCenter.getInstance().getToken());
    }

    @Test
    public void emptyFieldsUntickedAgreementAndWrongPasswordAreRefused() throws Exception {
        Activity login = openFromGuide();
        login.findViewById(R.id.btnNext).performClick();
        // With both fields empty, the phone number is checked first.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        type(login, "13800000002", "");
        login.findViewById(R.id.btnNext).performClick();
        // An empty password is refused before the agreement is checked.
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        type(login, "13800000002", "654321");
        login.findViewById(R.id.btnNext).performClick();
        // Both fields are filled but the agreement is not ticked, so nothing is sent yet.
        assertEquals("请先同意《用户服务协议》及《隐私协议》", ShadowToast.getTextOfLatestToast());

        ((CheckBox) login.findViewById(R.id.agreeRuleCheckBox)).setChecked(true);
        login.findViewById(R.id.btnNext).performClick();
        // Only with the tick does the wrong password reach the server, whose refusal comes back
        // later as a toast.
        TestBackend.waitFor(() -> "错误的用户名或密码".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login starts no screen.
        assertNull(nextScreen(login));
    }

    /** The guide's login button, as a first start shows it. */
    private static Activity openFromGuide() {
        Activity guide = Robolectric.buildActivity(LoginGuideActivity.class).setup().get();
        guide.findViewById(R.id.btnLogin).performClick();
        Intent intent = nextScreen(guide);
        // Fails early if the guide's button started no screen.
        assertNotNull(intent);
        return Robolectric.buildActivity(LoginPasswordActivity.class, intent).setup().get();
    }

    /**
     * Sets both fields; an empty string clears a field.
     */
    private static void type(Activity screen, String mobile, String password) {
        ((EditText) screen.findViewById(R.id.etPhone)).setText(mobile);
        ((EditText) screen.findViewById(R.id.etPassword)).setText(password);
    }
}
