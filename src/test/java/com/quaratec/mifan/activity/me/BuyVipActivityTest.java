/*
 * Drives BuyVipActivity against the shared test server. Product rows load asynchronously, so each
 * test waits for all three rows before clicking. After each payment click the test waits for the
 * started screen, then builds it from its intent to continue the flow. WeChat and the default
 * Alipay shadow both end unpaid, while PaidPayTask, applied to one test only, makes Alipay answer
 * paid. The paid test changes the account's role on the server and restores it in a finally block,
 * so the unpaid test's role check holds whatever order the tests run in.
 */
package com.quaratec.mifan.activity.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.quaratec.mifan.R;
import com.quaratec.mifan.TestBackend;
import com.quaratec.mifan.activity.login.LoginPasswordActivity;
import com.quaratec.mifan.db.CacheCenter;
import com.quaratec.mifan.wxapi.WXPayEntryActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;

import static com.quaratec.mifan.TestBackend.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Buying VIP: the products, the order and payment on the server, the payment stand-ins that answer
 * unpaid, and (made paid by this test alone) the success screen and the VIP that follows.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyVipActivityTest {

    @BeforeClass
    public static void startServer() {
        // Starts the shared server once for the class, since every test here asks it for products,
        // orders and the user.
        TestBackend.server();
    }

    /** Makes the Alipay stand-in answer paid ("9000"); only this test does so. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean showLoading) {
            // The same map comes back on every call whatever the order info, so every Alipay
            // payment made under this shadow reports status 9000.
            Map<String, String> result = new HashMap<>();
            result.put("resultStatus", "9000");
            result.put("result", "");
            return result;
        }
    }

    @Test
    public void productsComeFirstSelectedAndLoggedOutTheNameLeadsToLogin() throws Exception {
        // Drops the cached user and token so both screens below open logged out.
        CacheCenter.getInstance().clearnCacheData();
        // offline at the start no product comes; buying by WeChat or Alipay has nothing to order
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the network can be restored before the online screen is built.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        BuyVipActivity offline = Robolectric.buildActivity(BuyVipActivity.class).setup().get();
        // No assertion follows these clicks. Offline, a WeChat buy and then, after payType2, an
        // Alipay buy only have to complete without an exception.
        offline.findViewById(R.id.openVipBuyBtn).performClick();
        offline.findViewById(R.id.payType2).performClick();
        offline.findViewById(R.id.openVipBuyBtn).performClick();
        // Restoring here matters because the screen built next fetches its products over the
        // network.
        shadowOf(cm).setActiveNetworkInfo(online);

        BuyVipActivity buy = Robolectric.buildActivity(BuyVipActivity.class).setup().get();
        TextView name = buy.findViewById(R.id.usernameTextView);
        // Logged out, the name view shows the login prompt, and clicking it starts
        // LoginPasswordActivity.
        assertEquals("去登录", name.getText().toString());
        name.performClick();
        assertEquals(LoginPasswordActivity.class.getName(), nextScreen(buy).getComponent().getClassName());

        final LinearLayout products = buy.findViewById(R.id.productLayout);
        // Rows are added only when the product request answers, so the test polls for all three
        // before reading them.
        TestBackend.waitFor(() -> products.getChildCount() == 3);
        assertEquals("月度会员", ((TextView) products.getChildAt(0).findViewById(R.id.nameP)).getText().toString());
        assertEquals("30.00", ((TextView) products.getChildAt(0).findViewById(R.id.priceP)).getText().toString());
        assertEquals("终身会员", ((TextView) products.getChildAt(2).findViewById(R.id.nameP)).getText().toString());
        // Row 0 starts in the selected colour. Clicking row 1 gives it that colour and greys row
        // 0, so only one row is selected at a time.
        assertEquals(0xFF1E8E4E, iconColour(products, 0));
        assertEquals(0xFFCCCCCC, iconColour(products, 1));
        products.getChildAt(1).performClick();
        assertEquals(0xFFCCCCCC, iconColour(products, 0));
        assertEquals(0xFF1E8E4E, iconColour(products, 1));
    }

    @Test
    public void unpaidWeChatAndAlipayLeaveTheUserWithoutVip() throws Exception {
        // This account is not VIP, and after the refresh below its role id must still be 4.
        TestBackend.login("13800000003");
        final BuyVipActivity buy = openWithProducts();
        assertEquals("听风", ((TextView) buy.findViewById(R.id.usernameTextView)).getText().toString());

        // WeChat (the default): order, payment, then WeChat's cancelled answer closes its page
        buy.findViewById(R.id.openVipBuyBtn).performClick();
        // The order and payment requests answer asynchronously, so the started WeChat screen
        // appears only after a poll.
        TestBackend.waitFor(() -> shadowOf(buy).peekNextStartedActivity() != null);
        Intent wx = nextScreen(buy);
        assertEquals(WXPayEntryActivity.class.getName(), wx.getComponent().getClassName());
        // The screen is already finishing right after setup, which means it closed itself during
        // creation without any user input.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup().get().isFinishing());

        // Alipay: unpaid, the result screen says so; its button refreshes the user and closes
        buy.findViewById(R.id.payType2).performClick();
        // Clicking payType2 switches the method to Alipay; the default shadow reports it unpaid,
        // so the result screen shows failure.
        final PayResultActivity result = payAndShowResult(buy);
        assertEquals("支付失败了", ((TextView) result.findViewById(R.id.mainTextView)).getText().toString());
        assertEquals("你稍后重试", ((TextView) result.findViewById(R.id.tipsTextView)).getText().toString());
        result.findViewById(R.id.sureBtn).performClick();
        TestBackend.waitFor(result::isFinishing);
        // Role 4 is the same non-VIP value that the paid test restores, so the refresh triggered
        // by the button left the user unchanged.
        assertEquals(4, CacheCenter.getInstance().getUserModel().getFkUserRoleTid());
    }

    @Test
    @Config(shadows = PaidPayTask.class)
    public void paidAlipayShowsSuccessAndTheRefreshedUserIsVip() throws Exception {
        TestBackend.login("13800000003");
        // Kept as a controller so the screen can be paused and resumed later to reload the user.
        ActivityController<BuyVipActivity> controller = Robolectric.buildActivity(BuyVipActivity.class).setup();
        final LinearLayout products = controller.get().findViewById(R.id.productLayout);
        TestBackend.waitFor(() -> products.getChildCount() == 3);
        controller.get().findViewById(R.id.payType2).performClick();
        final PayResultActivity result = payAndShowResult(controller.get());
        assertEquals("恭喜您", ((TextView) result.findViewById(R.id.mainTextView)).getText().toString());

        // the payment provider's notice is out of reach here: the test makes the user VIP itself
        TestBackend.server().setUserRole("86", "13800000003", 2, "2031-06-30 23:59:59");
        try {
            result.findViewById(R.id.sureBtn).performClick();
            TestBackend.waitFor(result::isFinishing);
            // After that refresh, the cached user carries role 2.
            assertEquals(2, CacheCenter.getInstance().getUserModel().getFkUserRoleTid());
            // Pausing and resuming reloads the user. The server's expiry timestamp is then shown
            // as year, month and day, with its time of day dropped.
            controller.pause().resume();
            assertEquals("2031年06月30日到期",
                    ((TextView) controller.get().findViewById(R.id.vipTimeTextView)).getText().toString());
        } finally {
            // Restores role 4 with no expiry even when an assertion above fails, so the account
            // stays non-VIP for the other tests.
            TestBackend.server().setUserRole("86", "13800000003", 4, "");
        }
    }

    /**
     * Returns the buy screen only once all three product rows are present, so a buy click has row
     * 0 selected.
     */
    private static BuyVipActivity openWithProducts() throws Exception {
        BuyVipActivity buy = Robolectric.buildActivity(BuyVipActivity.class).setup().get();
        final LinearLayout products = buy.findViewById(R.id.productLayout);
        TestBackend.waitFor(() -> products.getChildCount() == 3);
        return buy;
    }

    /** Taps buy and opens the result screen that the payment's answer leads to. */
    private static PayResultActivity payAndShowResult(final BuyVipActivity buy) throws Exception {
        buy.findViewById(R.id.openVipBuyBtn).performClick();
        // Polls because the order and payment answer asynchronously; peeking leaves the intent in
        // place for nextScreen to take.
        TestBackend.waitFor(() -> shadowOf(buy).peekNextStartedActivity() != null);
        Intent next = nextScreen(buy);
        assertEquals(PayResultActivity.class.getName(), next.getComponent().getClassName());
        // Built from the started intent, the result screen reads whatever extras the buy screen
        // put into it.
        return Robolectric.buildActivity(PayResultActivity.class, next).setup().get();
    }

    /**
     * The icon's drawable is a GradientDrawable, and the tests compare the default colour of its
     * colour state list.
     */
    private static int iconColour(LinearLayout products, int row) {
        ImageView icon = products.getChildAt(row).findViewById(R.id.productIcon);
        return ((GradientDrawable) icon.getDrawable()).getColor().getDefaultColor();
    }
}
