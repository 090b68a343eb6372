/*
 * Robolectric tests of the SMS code screen against the test server. It is reached from code login
 * and from registration, each opened through the login guide. The tests read the code the server
 * issued with smsCode(area, phone, type) and first enter a code that cannot match. Registration
 * then goes on through the password screen and the two question screens to the main screen, and
 * the server's stored answers are checked. A third test opens the screen directly and checks that
 * the cursor blink stops once the screen is destroyed.
 */
package com.quaratec.mifan.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.quaratec.mifan.R;
import com.quaratec.mifan.TestBackend;
import com.quaratec.mifan.activity.MainActivity;
import com.quaratec.mifan.activity.UserCallActivity;
import com.quaratec.mifan.activity.UserDownActivity;
import com.quaratec.mifan.bean.AreaBean;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.handler.AreaHandler;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static com.quaratec.mifan.TestBackend.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SMS code screen in both of its uses: code login (LoginCodeActivity, type 2) and registration
 * (RegisterActivity, type 3) on to the password and the two question screens, against the server's
 * issued codes.
 */
@RunWith(RobolectricTestRunner.class)
public class VerificationCodeActivityTest {

    @BeforeClass
    public static void startServer() {
        // Codes and logins in every test here come from this server.
        TestBackend.server();
    }

    @Test
    public void codeLoginChecksFourDigitsAndLogsIn() throws Exception {
        // The password screen's right-hand button leads on to code login.
        Activity password = open(LoginPasswordActivity.class, R.id.btnLogin);
        password.findViewById(R.id.tvRight).performClick();
        Activity login = Robolectric.buildActivity(LoginCodeActivity.class, nextScreen(password)).setup().get();
        ((EditText) login.findViewById(R.id.etPhone)).setText("13800000003");
        ((CheckBox) login.findViewById(R.id.agreeRuleCheckBox)).setChecked(true);
        login.findViewById(R.id.btnNext).performClick();

        Activity verify = Robolectric.buildActivity(VerificationCodeActivity.class, nextScreen(login)).setup().get();
        // The tip shows the code length, the area and the phone number.
        assertEquals("已发送4位验证码至 +86 13800000003", ((TextView) verify.findViewById(R.id.tvCodeTip)).getText());
        // The code is sent off the main thread; waiting until the server holds it also makes the
        // read below valid.
        TestBackend.waitFor(() -> TestBackend.server().smsCode("86", "13800000003", "2") != null);

        verify.findViewById(R.id.btnConfirm).performClick();
        // An empty code is refused on the screen.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        typeCode(verify, "12");
        verify.findViewById(R.id.btnConfirm).performClick();
        // Two digits out of four count as incomplete and are refused before any request.
        assertEquals("请输入完整的验证码", ShadowToast.getTextOfLatestToast());
        String code = TestBackend.server().smsCode("86", "13800000003", "2");
        // Picks a four-digit code that is sure to differ from the real one: 1111 if the real one
        // is 0000, otherwise 0000.
        typeCode(verify, "0000".equals(code) ? "1111" : "0000");
        verify.findViewById(R.id.btnConfirm).performClick();
        // A wrong code is refused by the server, so the toast comes after the request.
        TestBackend.waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));

        typeCode(verify, code);
        verify.findViewById(R.id.btnConfirm).performClick();
        Intent main = awaitNextScreen(verify);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The code login stores user 503 for this phone.
        assertEquals(503, CacheCenter.getInstance().getUserModel().getTid());
        assertNotNull(CacheCenter.getInstance().getToken());
    }

    @Test
    public void registrationWithChosenAreaStoresBothAnswers() throws Exception {
        Activity register = open(RegisterActivity.class, R.id.btnRegister);
        register.findViewById(R.id.tvArea).performClick();
        Intent picker = nextScreen(register);
        AreaBean hongKong = null;
        // The last entry with this name wins; if none matches, null is passed back as the area.
        for (AreaBean area : AreaHandler.getRegionList()) {
            if ("中国香港".equals(area.name)) {
                hongKong = area;
            }
        }
        // Hands the area back under the same extra key the picker uses, without opening the
        // picker.
        shadowOf(register).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("INTENT_EXTRA_1", hongKong));
        ((EditText) register.findViewById(R.id.etPhone)).setText("91234567");
        ((CheckBox) register.findViewById(R.id.agreeRuleCheckBox)).setChecked(true);
        register.findViewById(R.id.btnNext).performClick();

        Activity verify = Robolectric.buildActivity(VerificationCodeActivity.class, nextScreen(register)).setup().get();
        // The server keys this code by the area without its plus sign and by type 1.
        TestBackend.waitFor(() -> TestBackend.server().smsCode("852", "91234567", "1") != null);
        String code = TestBackend.server().smsCode("852", "91234567", "1");
        typeCode(verify, "0000".equals(code) ? "1111" : "0000");
        verify.findViewById(R.id.btnConfirm).performClick();
        TestBackend.waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        typeCode(verify, code);
        verify.findViewById(R.id.btnConfirm).performClick();

        // The screen that opens after a correct registration code is used as the password screen.
        Activity setPassword = Robolectric.buildActivity(SetPasswordActivity.class, awaitNextScreen(verify)).setup().get();
        ((EditText) setPassword.findViewById(R.id.etPassword)).setText("abc123");
        setPassword.findViewById(R.id.btnNext).performClick();

        Activity call = Robolectric.buildActivity(UserCallActivity.class, awaitNextScreen(setPassword)).setup().get();
        // Each answer click moves on at once, so the next screen's Intent is read without waiting.
        call.findViewById(R.id.answer3).performClick();
        Activity down = Robolectric.buildActivity(UserDownActivity.class, nextScreen(call)).setup().get();
        down.findViewById(R.id.answer2).performClick();

        assertEquals(MainActivity.class.getName(), awaitNextScreen(down).getComponent().getClassName());
        // The server keeps both answers in order, under the area with its plus sign.
        assertEquals(Arrays.asList("3", "2"), TestBackend.server().answers("+852", "91234567"));
    }

    @Test
    public void closingWithAnIncompleteCodeStopsTheCursorBlink() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerificationCodeActivity.class)
                .putExtra("INTENT_EXTRA_PHONE", "13800000009").putExtra("INTENT_EXTRA_AREA", "+86");
        ActivityController<VerificationCodeActivity> screen = Robolectric.buildActivity(VerificationCodeActivity.class, intent).setup();
        typeCode(screen.get(), "12");
        TextView cursor = screen.get().findViewById(R.id.txt_2);
        // With two digits typed, the third box holds the cursor mark.
        assertEquals("|", cursor.getText().toString());

        screen.pause().stop().destroy();
        // Destroying the screen and then running 600 ms of the main looper leaves the mark
        // unchanged, so no blink step ran after destroy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("|", cursor.getText().toString());
    }

    /** Opens a login screen from the login guide's button, as a first start shows it. */
    private static Activity open(Class<? extends Activity> screen, int guideButton) {
        Activity guide = Robolectric.buildActivity(LoginGuideActivity.class).setup().get();
        guide.findViewById(guideButton).performClick();
        // Builds the screen from the Intent the guide's button started.
        return Robolectric.buildActivity(screen, nextScreen(guide)).setup().get();
    }

    private static void typeCode(Activity verify, String code) {
        ((EditText) verify.findViewById(R.id.edit_text_view)).setText(code);
    }

    private static Intent awaitNextScreen(Activity screen) throws Exception {
        Intent[] next = new Intent[1];
        // The next screen is started only after the server answers, so this waits for nextScreen
        // to return one.
        TestBackend.waitFor(() -> (next[0] = nextScreen(screen)) != null);
        return next[0];
    }
}
