/*
 * Drives the scan screen's pick-from-gallery path with real PNG files, one holding a QR code and
 * one blank. picture draws the text as a QR code into a 200 by 200 bitmap with zxing and writes it
 * to a temp file. pick opens ScanActivity, clicks the gallery entry, checks that an ACTION_PICK
 * intent was started and hands the file's Uri back as the pick result. The tests then check what
 * the activity does with the decoded text: store it and bind the device through the server's scan
 * call, or show a toast and send nothing.
 */
package com.ixlelio.hjk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixlelio.hjk.activity.ScanActivity;
import com.shawnlin.preferencesmanager.PreferencesManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Native graphics mode makes Bitmap pixels, PNG compression and decoding real, so the file written
 * here holds a QR code that the scan screen can read back.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest extends AppTestBase {

    /** A picture file holding the text as a QR code, or a blank picture for null. */
    private static File picture(String text) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // Start from white so that null text gives a blank picture with no code, and the code's
        // light modules match the background.
        bitmap.eraseColor(Color.WHITE);
        if (text != null) {
            // For texts this short the matrix comes back at the requested 200 by 200, which
            // matches the loop bounds below.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            for (int y = 0; y < 200; y++) {
                for (int x = 0; x < 200; x++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
        }
        // A temp file that is deleted when the JVM exits; its Uri is what the pick result hands
        // the activity.
        File file = File.createTempFile("picture", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the black and white modules reach the decoder unchanged; the
            // quality value of 100 has no effect for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Opens the scan screen and picks the picture from the gallery. */
    private static ScanActivity pick(File file) {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        scan.findViewById(R.id.pickpictxt).performClick();
        // getNextStartedActivity consumes the intent that the click started, so the assertion sees
        // the gallery pick itself.
        Intent pickIntent = shadowOf(scan).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
        // This answers the pick as the gallery would, with RESULT_OK and the file's Uri as data;
        // receiveResult hands it to the activity's result handling before returning.
        shadowOf(scan).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        return scan;
    }

    @Test
    public void pickedPictureWithCodeBindsThatDevice() throws Exception {
        signIn("13800000081", "沈八", "c01", "");
        // The stored push client id is expected to travel with the bind request as push_id.
        PreferencesManager.putString("sp_cid", "cid-81");
        ScanActivity scan = pick(picture("HJ350A0002"));
        // Finishing and storing the device name happen at once, but the toast and the server bind
        // come later, so waitForToast comes before the server checks.
        assertTrue(scan.isFinishing());
        assertEquals("HJ350A0002", PreferencesManager.getString("sp_device_name"));
        waitForToast("绑定成功");
        assertEquals("HJ350A0002", server.boundDevice("13800000081"));
        assertEquals("13800000081", server.last("scan").params.get("mobile"));
        assertEquals("cid-81", server.last("scan").params.get("push_id"));
    }

    @Test
    public void pictureWithoutCodeOrMissingPushIdDoesNotBind() throws Exception {
        // No sp_cid is stored in this test, so the second picture is refused for the missing push
        // id even though its code is valid.
        signIn("13800000082", "韩九", "c01", "");
        pick(picture(null));
        assertEquals("未检测到二维码", ShadowToast.getTextOfLatestToast());
        pick(picture("HJ350A0001"));
        assertEquals("初始化中,请稍后重新扫码...", ShadowToast.getTextOfLatestToast());
        waitFor(() -> true);
        // Zero scan requests: both pictures are turned away inside the app before any call is
        // made.
        assertEquals(0, server.count("scan"));
    }
}
