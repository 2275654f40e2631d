/*
 * Exercises ScanPhotoPlugin's album, camera and scan actions and the scan-by-service screen on a
 * PluginPage, with Robolectric standing in for the picker, the camera and the media store. For
 * album and camera, each case sends the action, takes the screen the plugin started with
 * page.screen, feeds that screen a fake result through receiveResult, and then reads the JSON
 * answer. That answer's code is 100 with a path, or 200 with an empty path after a cancel. The
 * scan tests post an image file to local servers made by DemoHost.serve and check both what the
 * server received and the code the page gets. A stub media store provider is registered before
 * each test.
 */
package com.neusoft.socialSecurityOfXinyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.neusoft.cordovaPlugins.ScanPhotoByServiceActivity;
import com.neusoft.cordovaPlugins.ScanPhotoFromAlbumActivity;
import com.neusoft.cordovaPlugins.ScanPhotoFromCameraActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** Job 8: ScanPhotoPlugin's album, camera and scan upload; the scan service screen's post (job 23). */
@RunWith(RobolectricTestRunner.class)
public class ScanPhotoPluginTest {

    /** The host's media store: scans files handed to the camera and tells a picked image's file. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Every call, whatever the method name or arguments, answers a bundle whose EXTRA_STREAM
         * is the fixed media URI ending in /7.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/7"));
            return out;
        }

        /**
         * Ignores the URI, projection and selection: every query returns one row whose DATA column
         * is /sdcard/DCIM/picked.jpg, so both content URIs in albumAnswersPickedPath resolve to
         * that path.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {"/sdcard/DCIM/picked.jpg"});
            return cursor;
        }

        /**
         * The other operations do nothing: creation succeeds, the type is unknown, an insert gives
         * no URI, and a delete or update touches zero rows.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void mediaStore() {
        // Registered under MediaStore's authority before each test, so media store lookups made
        // during the test reach the stub above.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * Fails with the whole answer as its message unless it is a success that carries a JSON
     * object; parsing starts at index 3, just past the OK and its space.
     */
    private static JSONObject json(String answer) throws Exception {
        assertTrue(answer, answer.startsWith("OK {"));
        return new JSONObject(answer.substring(3));
    }

    @Test
    public void albumAnswersPickedPath() throws Exception {
        PluginPage page = new PluginPage();
        String id = page.send("ScanPhotoPlugin", "callAlbum", "[]");
        // page.screen asserts that the next started activity is the album screen and builds that
        // screen with the same intent.
        ScanPhotoFromAlbumActivity album = page.screen(ScanPhotoFromAlbumActivity.class);
        // The album screen starts a pick activity in turn; that intent is the request the fake
        // result below answers.
        Intent pick = shadowOf(album).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(album).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("file:///sdcard/DCIM/card.jpg")));
        JSONObject answer = json(page.answer(id, 1000));
        assertEquals(100, answer.getInt("code"));
        assertEquals("/sdcard/DCIM/card.jpg", answer.getJSONObject("resultData").getString("path"));
        // After it answers, the album screen has finished itself.
        assertTrue(album.isFinishing());

        // a media store address: the path comes from the media store
        id = page.send("ScanPhotoPlugin", "callAlbum", "[]");
        album = page.screen(ScanPhotoFromAlbumActivity.class);
        shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        answer = json(page.answer(id, 1000));
        assertEquals("/sdcard/DCIM/picked.jpg", answer.getJSONObject("resultData").getString("path"));
        // a content address that names the image's file
        id = page.send("ScanPhotoPlugin", "callAlbum", "[]");
        album = page.screen(ScanPhotoFromAlbumActivity.class);
        // A trailing file-name segment still gives the stub's DATA value, not IMG_7.jpg, so this
        // path too is looked up rather than read from the URI.
        shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7/IMG_7.jpg")));
        answer = json(page.answer(id, 1000));
        assertEquals("/sdcard/DCIM/picked.jpg", answer.getJSONObject("resultData").getString("path"));

        // cancelled: the screen closes and answers code 200
        id = page.send("ScanPhotoPlugin", "callAlbum", "[]");
        album = page.screen(ScanPhotoFromAlbumActivity.class);
        // A cancel carries a null intent, and the screen finishes without reading any data from
        // it.
        shadowOf(album).receiveResult(shadowOf(album).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(album.isFinishing());
        answer = json(page.answer(id, 1000));
        assertEquals(200, answer.getInt("code"));
        assertEquals("", answer.getJSONObject("resultData").getString("path"));
    }

    @Test
    public void cameraAnswersPhotoPathOrFailure() throws Exception {
        // The camera path writes its photo to external storage, so storage is reported as mounted
        // first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PluginPage page = new PluginPage();
        String id = page.send("ScanPhotoPlugin", "callCamera", "[]");
        ScanPhotoFromCameraActivity camera = page.screen(ScanPhotoFromCameraActivity.class);
        Intent capture = shadowOf(camera).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The result carries no intent, so the path in the answer cannot come from it; the lines
        // below check that the path names an existing .jpg inside scanPhotoFolder.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
        JSONObject answer = json(page.answer(id, 1000));
        assertEquals(100, answer.getInt("code"));
        File photo = new File(answer.getJSONObject("resultData").getString("path"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "scanPhotoFolder"), photo.getParentFile());
        assertTrue(photo.getName().endsWith(".jpg") && photo.exists());

        id = page.send("ScanPhotoPlugin", "callCamera", "[]");
        camera = page.screen(ScanPhotoFromCameraActivity.class);
        // A cancelled camera answers like a cancelled album pick: code 200 and an empty path.
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        answer = json(page.answer(id, 1000));
        assertEquals(200, answer.getInt("code"));
        assertEquals("", answer.getJSONObject("resultData").getString("path"));
    }

    @Test
    public void scanPostsImageAndAnswersReply() throws Exception {
        // The decoded bytes become the file the plugin reads and posts; the test never checks
        // their content.
        File image = new File(Environment.getExternalStorageDirectory(), "scan.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(android.util.Base64.decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0));
        }
        // A thread-safe list, because the HttpServer handlers that add to it run on threads other
        // than the test's.
        List<String> seen = new CopyOnWriteArrayList<>();
        HttpServer ok = DemoHost.serve(200, "{\"no\":\"123\"}", seen);
        HttpServer bad = DemoHost.serve(500, "oops", seen);
        PluginPage page = new PluginPage();
        try {
            // callScanTest takes the image path and the address to post the image to.
            JSONObject answer = json(page.call("ScanPhotoPlugin", "callScanTest",
                    "[\"" + image + "\",\"" + DemoHost.url(ok, "/scan") + "\"]"));
            assertEquals("100", answer.getString("code"));
            assertEquals("{\"no\":\"123\"}", answer.getString("result"));
            // The request must be form-encoded and carry the image as a fileStream field, which
            // begins its own line of the recorded request.
            assertTrue(seen.get(0), seen.get(0).contains("application/x-www-form-urlencoded"));
            assertTrue(seen.get(0), seen.get(0).contains("\nfileStream="));

            // A 500 reply answers code 200 with an empty result, so the server's body oops is not
            // passed on.
            answer = json(page.call("ScanPhotoPlugin", "callScanTest",
                    "[\"" + image + "\",\"" + DemoHost.url(bad, "/scan") + "\"]"));
            assertEquals("200", answer.getString("code"));
            assertEquals("", answer.getString("result"));
        } finally {
            // Stopped in finally so that a failed assertion does not leave the servers listening;
            // the last call then reuses ok's address, with nothing behind it.
            ok.stop(0);
            bad.stop(0);
        }
        // nothing listening: code 300
        JSONObject answer = json(page.call("ScanPhotoPlugin", "callScanTest",
                "[\"" + image + "\",\"" + DemoHost.url(ok, "/scan") + "\"]"));
        assertEquals("300", answer.getString("code"));
    }

    @Test
    public void serviceScreenPostsImageToTheSetAddress() throws Exception {
        // The file holds the five bytes of photo, so the posted field is expected to be their
        // Base64 form, cGhvdG8=.
        File image = new File(Environment.getExternalStorageDirectory(), "id.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write("photo".getBytes("UTF-8"));
        }
        List<String> seen = new CopyOnWriteArrayList<>();
        HttpServer server = DemoHost.serve(200, "", seen);
        // The screen reads its post address from this property, which is cleared in finally so
        // that other tests never see it.
        System.setProperty("scanPhotoByService.url", DemoHost.url(server, "/app/login.action"));
        try {
            // Setting up the screen with an imgPath extra is enough to make it post; no button is
            // pressed.
            Robolectric.buildActivity(ScanPhotoByServiceActivity.class,
                    new Intent().putExtra("imgPath", image.getPath())).setup();
            // No looper is idled here; the test only waits up to 500 × 20 ms for the server to
            // record a request.
            for (int i = 0; i < 500 && seen.isEmpty(); i++) {
                PluginPage.sleep(20);
            }
            // The = at the end of cGhvdG8= becomes %3D under form encoding, which gives the
            // expected tail.
            assertTrue(seen.toString(), seen.get(0).endsWith("\nfileStream=cGhvdG8%3D"));
        } finally {
            System.clearProperty("scanPhotoByService.url");
            server.stop(0);
        }
    }
}
