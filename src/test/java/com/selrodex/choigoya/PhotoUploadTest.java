/*
 * Tests of photo upload through local servers. Request 5 starts the camera and request 6 starts a
 * gallery pick. Each then crops into a JPEG and posts it as multipart to uploadFullPathName, and
 * the page hears CallJavaScript_OK() or CallJavaScript_Failed(). answer() acts as the other app:
 * it checks the started action, writes a JPEG to any EXTRA_OUTPUT, then delivers the result.
 * assertUploaded checks the page call, the posted fields, the 100 by 100 image, and that the
 * temporary file is gone.
 */
package com.selrodex.choigoya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.myliib.Util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class PhotoUploadTest extends AppTestBase {
    /**
     * Created by each test, after start-up setup. It stays null if a test fails first, which is
     * why stopServer checks for null.
     */
    LocalServer server;

    @Before
    public void device() throws Exception {
        // Registers an activity for ACTION_IMAGE_CAPTURE so the app finds a camera to start.
        installActivity("com.android.camera", MediaStore.ACTION_IMAGE_CAPTURE, null);
        // The DCIM folder must exist, because the camera output is written under DCIM/Camera and
        // picked files are placed in DCIM.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * For example, request("photo.jpg") gives a single-object array naming photo.jpg and pointing
     * uploadFullPathName at this test's server /upload.php.
     */
    private String request(String fileName) {
        return "[{\"nSelectImg\":\"1\",\"mno\":\"77\",\"uploadFilePath\":\"/upload/\",\"uploadFileName\":\"" + fileName
                + "\",\"uploadFullPathName\":\"" + server.url("/upload.php") + "\"}]";
    }

    private static final String CROP = "com.android.camera.action.CROP";

    /**
     * Plays the other app: when it answers OK it writes a JPEG to the output Uri it is given, 400
     * high and, from the crop, 400 wide, else 800.
     */
    private Intent answer(String action, int result, Intent data) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        Intent started = shadow.getNextStartedActivityForResult().intent;
        assertEquals(action, started.getAction());
        // The camera and crop intents carry EXTRA_OUTPUT. For a pick it is null, so nothing is
        // written and the picked Uri travels in data.
        Uri target = started.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (result == Activity.RESULT_OK && target != null) {
            // The crop writes 400 by 400 and the camera writes 800 by 400, so the scaled upload
            // can be told apart from its source.
            write(app().getContentResolver().openOutputStream(target), CROP.equals(action) ? 400 : 800);
        }
        shadow.receiveResult(started, result, data);
        idle();
        // The started Intent is returned so tests can check the Uris it carried.
        return started;
    }

    private static void write(OutputStream out, int width) throws Exception {
        // try-with-resources closes the caller's stream after the JPEG is compressed at quality
        // 90.
        try (out) {
            Bitmap.createBitmap(width, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private void assertUploaded(String pageHears) throws Exception {
        // Waits until the page hears a CallJavaScript_ call.
        waitFor(() -> js().startsWith("CallJavaScript_"));
        assertEquals(pageHears, js());
        assertTrue(server.lastBody.contains("filename=\"photo.jpg\""));
        // The posted JSON repeats nSelectImg and mno from the request and adds tel with the device
        // number.
        assertTrue(server.lastBody.contains("[{\"nSelectImg\":\"1\",\"mno\":\"77\",\"tel\":\"01012345678\""));
        // The image bytes start right after the part's Content-Type line and blank line:
        // "image/jpeg" is 10 chars and "\r\n\r\n" is 4, hence 14.
        String jpeg = server.lastBody.substring(server.lastBody.indexOf("image/jpeg\r\n\r\n") + 14);
        // ISO-8859-1 maps each char back to one byte, so the JPEG bytes come back unchanged from
        // the body string.
        byte[] bytes = jpeg.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        Bitmap uploaded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // The crop gave 400 by 400, yet 100 by 100 arrives, so the app scales the image down
        // before posting it.
        assertEquals(100, uploaded.getWidth());
        assertEquals(100, uploaded.getHeight());
        // The temporary file named by uploadFileName in the camera folder is deleted after the
        // upload.
        assertFalse(new File(Util.GetCameraImageFolder(), "photo.jpg").exists());
    }

    @Test
    public void cameraCapturesCropsAndUploads() throws Exception {
        server = new LocalServer("OK saved");
        start(true);
        page(5, request("photo.jpg"));

        Uri photo = answer(MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_OK, null).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", photo.getScheme());
        assertTrue(photo.getPath(), photo.getPath().contains("/DCIM/Camera/JP"));
        Intent crop = answer(CROP, Activity.RESULT_OK, new Intent());
        // The crop reads from and writes to the same Uri the camera wrote.
        assertEquals(photo, crop.getData());
        assertEquals(photo, crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        assertUploaded("CallJavaScript_OK()");
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // After the upload, nothing remains in DCIM/Camera, including the camera's own JP file.
        assertEquals(0, camera.list().length);
    }

    @Test
    public void galleryPicksCropsAndUploadsAndHearsAnyOtherReplyAsFailed() throws Exception {
        server = new LocalServer("ERROR");
        start(true);
        File picked = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "picked.jpg");
        write(new FileOutputStream(picked), 800);
        page(6, request("photo.jpg"));

        answer(Intent.ACTION_PICK, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(Uri.fromFile(picked), answer(CROP, Activity.RESULT_OK, new Intent()).getData());
        assertUploaded("CallJavaScript_Failed()");
        // The picked file is passed to the crop as data only, so the original keeps its 800 width.
        assertEquals(800, BitmapFactory.decodeFile(picked.getPath()).getWidth());
    }

    @Test
    public void cancelEndsQuietlyAndANameOutsideTheFolderUploadsNothing() throws Exception {
        server = new LocalServer("OK");
        start(true);
        // Remembered so the test can show that a cancelled camera or pick sends nothing to the
        // page.
        String heard = js();
        page(5, request("photo.jpg"));
        answer(MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_CANCELED, null);
        page(6, request("photo.jpg"));
        answer(Intent.ACTION_PICK, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(heard, js());

        // "../x" climbs out of the upload folder. The page hears CallJavaScript_Failed() and the
        // server gets no request.
        page(5, request("../x"));
        answer(MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_OK, null);
        answer(CROP, Activity.RESULT_OK, new Intent());
        waitFor(() -> !heard.equals(js()));
        assertEquals("CallJavaScript_Failed()", js());
        assertEquals(0, server.requests);

        // A pick that comes back to a screen Android has built anew ends quietly as well.
        page(6, request("photo.jpg"));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // recreate() builds a new activity, and the pick result is delivered to it. No crop is
        // started from it.
        activity = controller.recreate().get();
        idle();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
