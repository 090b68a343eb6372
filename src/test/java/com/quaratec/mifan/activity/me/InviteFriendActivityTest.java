package com.quaratec.mifan.activity.me;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quaratec.mifan.R;
import com.quaratec.mifan.TestBackend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The invite poster: the server's poster with the user's name and a QR code of the invite URL
 * drawn on it, shared through the share stand-in and saved to the gallery on a long press.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendActivityTest {

    @BeforeClass
    public static void startServer() {
        TestBackend.server();
    }

    @Test
    public void posterCarriesNameAndInviteQrCodeAndIsSavedOnLongPress() throws Exception {
        TestBackend.login("13800000002");
        // a screen left before its poster came (asked first) gets nothing drawn on it
        ImageView leftQr = Robolectric.buildActivity(InviteFriendActivity.class).create().destroy().get()
                .findViewById(R.id.qrCodeImageView);
        InviteFriendActivity invite = Robolectric.buildActivity(InviteFriendActivity.class).setup().get();
        final ImageView qr = invite.findViewById(R.id.qrCodeImageView);
        final ImageView poster = invite.findViewById(R.id.bgImageView);
        TestBackend.waitFor(() -> qr.getDrawable() != null && poster.getDrawable() != null);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(leftQr.getDrawable());

        TextView name = invite.findViewById(R.id.nameTextView);
        assertEquals("阿饭", name.getText().toString());
        assertEquals(Color.WHITE, name.getCurrentTextColor());
        Bitmap code = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        assertEquals(TestBackend.server().baseUrl() + "web/invite.html?uid=502", url);

        // share snapshots the poster for the share stand-in (no share client here)
        invite.findViewById(R.id.shareBtn).performClick();

        longPressSave(invite);
        assertEquals("未找到SD卡，保存失败", ShadowToast.getTextOfLatestToast());
        // storage mounted (the host's part): the poster goes to the gallery
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        longPressSave(invite);
        TestBackend.waitFor(() -> !"未找到SD卡，保存失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowToast.getTextOfLatestToast(),
                ShadowToast.getTextOfLatestToast().startsWith("图片已保存至：content://media/"));
    }

    private static void longPressSave(InviteFriendActivity invite) {
        invite.findViewById(R.id.bgImageView).performLongClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
    }
}
