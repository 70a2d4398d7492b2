/*
 * Drives the login screen's QR sign-in: each test opens MyActivity, taps the scan button and then
 * one option of the dialog it shows (camera scan or picture upload), answers the activity the app
 * started for a result, and checks the sign-in fields. The Gallery shadow makes
 * MediaStore.Images.Media.getBitmap decode the file the pick result points at, so a real QR
 * picture drawn by code and written by picture reaches the app.
 */
package com.beldalia;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.beldalia.activities.MyActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics give Bitmaps real pixels, which ZXing-drawn codes, PNG compression and
 * BitmapFactory decoding all need.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = QrTest.Gallery.class)
public class QrTest extends AppTestBase {

    /** The phone's gallery: decodes the picked picture (Robolectric's own answers a blank one). */
    @Implements(MediaStore.Images.Media.class)
    public static class Gallery {
        /**
         * Replaces the static getBitmap for every caller in these tests, the app included.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // The uri is a file uri from picture; try-with-resources closes the stream after
            // decoding, and BitmapFactory answers null for bytes it cannot read as an image.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /**
     * assertFilled expects these four values in the login, soc, machine and password fields, so a
     * value changed here must change there too.
     */
    static final String LOGIN_JSON = "{\"login\":\"marie\",\"societe\":\"ACME\",\"machine\":\"127.0.0.1:8080\",\"password\":\"secret1\"}";

    /**
     * setup() takes the activity through create, start and resume; getLatestDialog then returns
     * the sheet that the scan_qr click opened, and container is the id of the option tapped in it.
     */
    private MyActivity openSheetAndTap(int container) {
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        activity.findViewById(R.id.scan_qr).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(container).performClick();
        return activity;
    }

    /**
     * Throws ClassCastException if the id names a view that is not an EditText.
     */
    private static String field(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static void assertFilled(Activity activity) {
        assertEquals("marie", field(activity, R.id.login));
        assertEquals("ACME", field(activity, R.id.soc));
        assertEquals("127.0.0.1:8080", field(activity, R.id.machine));
        assertEquals("secret1", field(activity, R.id.password));
    }

    @Test
    public void theCameraScannersResultFillsTheFormAndACancelLeavesIt() {
        MyActivity activity = openSheetAndTap(R.id.takePictureContainer);
        // Takes the intent the camera option started for a result; its SCAN_FORMATS extra must
        // limit the scanner to QR codes.
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("QR_CODE", scan.intent.getStringExtra("SCAN_FORMATS"));
        // A cancel with no data must only toast "Cancelled" and leave the form empty.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals("", field(activity, R.id.login));

        // The same started intent is answered again, so this result reaches the handler of the
        // same request, now with a valid payload.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", LOGIN_JSON));
        assertFilled(activity);
    }

    /**
     * Files are named by the bitmap's hash code, so two bitmaps with the same hash would share one
     * file, the later one overwriting it.
     */
    private Uri picture(Bitmap bitmap) throws Exception {
        File file = new File(app.getCacheDir(), bitmap.hashCode() + ".png");
        try (FileOutputStream png = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void aPickedPictureOfTheCodeFillsTheFormAndOneWithoutLeavesIt() throws Exception {
        MyActivity activity = openSheetAndTap(R.id.uploadPictureContainer);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The upload option must ask for any image through ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        // A plain white 200x200 picture has no code to find, so the app must show its "photo plus
        // nette" toast.
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture(blank)));
        assertEquals("Scan impossible, veuillez télécharger une photo QR plus nette", ShadowToast.getTextOfLatestToast());
        assertEquals("", field(activity, R.id.login));

        // Clearing toasts makes the next check prove that the second picture raised its own toast
        // rather than matching the first one's.
        ShadowToast.reset();
        // A readable code whose text is not the login JSON must be refused the same way.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture(code("Bonjour"))));
        assertEquals("Scan impossible, veuillez télécharger une photo QR plus nette", ShadowToast.getTextOfLatestToast());
        assertEquals("", field(activity, R.id.login));

        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture(code(LOGIN_JSON))));
        assertFilled(activity);
    }

    private static Bitmap code(String text) throws Exception {
        // ZXing sizes the matrix to 300x300, scaling the modules and adding a quiet-zone margin;
        // get(x, y) is true for a dark module.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap code = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            // Copies all 90,000 cells one pixel at a time, black for set and white for clear.
            for (int y = 0; y < 300; y++) code.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
        }
        return code;
    }
}
