/*
 * Robolectric test of the invite card for group 601 against the test server. It opens
 * InviteFantuanActivity once as a member and once as the owner, and compares the line under the
 * group name. It decodes the QR image with ZXing and checks it holds the invite URL from the
 * fetched app config. Finally it saves the card through a long press and checks the MediaStore
 * insert. The app config has to be fetched before the card opens, because both the card and the
 * expected URL read it from CacheCenter.
 */
package com.quaratec.mifan.activity.fantuan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.qrcode.QRCodeReader;
import com.quaratec.mifan.R;
import com.quaratec.mifan.TestBackend;
import com.quaratec.mifan.db.CacheCenter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.quaratec.mifan.activity.fantuan.FantuanAddActivityTest.info;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: the invite card of a group: owner or member line, QR code of the invite address, share, save. */
@RunWith(RobolectricTestRunner.class)
public class InviteFantuanActivityTest {

    @BeforeClass
    public static void startServer() {
        // Started once, before any config fetch or login.
        TestBackend.server();
    }

    @Test
    public void cardShowsLineAndQrCodeSharesAndSaves() throws Exception {
        // Loads the app config into CacheCenter, where the card and the assertion below both read
        // the invite URL.
        TestBackend.fetchAppConfig();
        TestBackend.login("13800000002");
        InviteFantuanActivity card = open(601);
        assertEquals("手机学习互助团", ((TextView) card.findViewById(R.id.ftNameTextView)).getText().toString());
        assertEquals("我是阿饭", ((TextView) card.findViewById(R.id.usernameTextView)).getText().toString());

        // The card's text is fixed when it opens, so the test logs in again and opens a new card.
        TestBackend.login("13800000001");
        card = open(601);
        assertEquals("我是团主王丽老师", ((TextView) card.findViewById(R.id.usernameTextView)).getText().toString());
        // The QR image is read back from the ImageView's BitmapDrawable, so the screen must set it
        // as a bitmap.
        Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.qrCodeImageView)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // Copies the ARGB pixels row by row, with the stride equal to the width, into the layout
        // RGBLuminanceSource expects.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        // The decoded text must be the configured invite URL with uid=501 appended directly.
        assertEquals(CacheCenter.getInstance().getAppConfigModel().getWebInviteftUrl() + "uid=501", text);
        // The invite URL comes from the test server's own config, so it starts with its base
        // address.
        assertTrue(text, text.startsWith(TestBackend.server().baseUrl()));

        // the share stand-in finds no client; the screen stays
        card.findViewById(R.id.shareBtn).performClick();
        // No assertion follows; both clicks pass as long as they throw nothing.
        card.findViewById(R.id.ivRight).performClick();

        // a long press saves the card to the gallery
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Saving needs mounted external storage, which is set just before.
        card.findViewById(R.id.wrapBgView).performLongClick();
        // The long press opens a list dialog; clicking position 0 picks its first item.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        // The save finishes off the main thread, so the test waits for the toast's prefix.
        TestBackend.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("图片已保存至："));
        // The first insert the screen made through its ContentResolver.
        ShadowContentResolver.InsertStatement saved = shadowOf(card.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.getUri());
        // The file is named after the group, with a .jpg suffix.
        assertEquals("手机学习互助团.jpg", saved.getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
    }

    private static InviteFantuanActivity open(long tid) throws Exception {
        // Passes the same FantuanModel extra the member screen uses.
        return Robolectric.buildActivity(InviteFantuanActivity.class, new Intent().putExtra("FantuanModel", info(tid)))
                .setup().get();
    }
}
