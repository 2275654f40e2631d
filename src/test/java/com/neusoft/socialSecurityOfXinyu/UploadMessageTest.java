/*
 * Drives UploadMessage's upload calls through PluginPage against a local HTTP server from
 * DemoHost, which answers with a chosen status and body and records each request it receives into
 * seen. Each test writes small photo files into Robolectric's mounted external storage and builds
 * the JSON argument array a page would pass. It then checks both the "OK …" or "ERROR …" answer
 * and what reached the server. Tests that switch replies stop the old server before calling start
 * again, and stop closes whichever server is current when the test ends.
 */
package com.neusoft.socialSecurityOfXinyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.webkit.CookieManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** Job 19: UploadMessage's multipart posts, answering the server's reply. */
@RunWith(RobolectricTestRunner.class)
public class UploadMessageTest {
    /**
     * The server adds to this list while the test reads it, so a copy-on-write list is used; index
     * 0 is the first request received.
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private PluginPage page;
    private File dir;

    /**
     * Writes "photo <name>" so each file's bytes can be found in the recorded request, then for a
     * positive size stretches the file with setLength to exactly that many bytes; 5 * 1024 * 1024
     * + 1 makes it one byte over 5 MiB. Returns the absolute path, which is what the upload
     * arguments name.
     */
    private String file(String name, int size) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(("photo " + name).getBytes("UTF-8"));
        }
        if (size > 0) {
            try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
                r.setLength(size);
            }
        }
        return f.getAbsolutePath();
    }

    /**
     * Overwrites server, so a caller that already started one stops it first; only the latest
     * server is stopped after the test.
     */
    private String start(int status, String reply) throws Exception {
        server = DemoHost.serve(status, reply, seen);
        return DemoHost.url(server, "/upload");
    }

    @Before
    public void setUp() {
        // Marks external storage as mounted before its directory is taken as the home of the test
        // photos.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        dir = Environment.getExternalStorageDirectory();
        page = new PluginPage();
    }

    @After
    public void stop() {
        // Every test calls start, so server is set by the time this runs.
        server.stop(0);
    }

    @Test
    public void postsFilesAndFieldsWithTheSessionCookie() throws Exception {
        String url = start(200, "{\"ok\":true}");
        // The cookie is stored for the server's own URL, and the recorded request is then checked
        // for JSESSIONID=s1.
        CookieManager.getInstance().setCookie(url, "JSESSIONID=s1");
        String data = "{\"httpUrl\":\"" + url + "\",\"consultID\":\"c7\",\"tptype\":\"2\"}";
        String files = "[\"" + file("a.jpg", 0) + "\",\"" + file("b.jpg", 0) + "\"]";
        // The argument is a JSON array of two strings: the form fields as JSON object text, then
        // the file paths as JSON array text.
        assertEquals("OK {\"ok\":true}", page.call("UploadMessage", "uploadConsultMessage",
                new org.json.JSONArray().put(data).put(files).toString()));
        String request = seen.get(0);
        assertTrue(request, request.contains("JSESSIONID=s1") && request.contains("multipart/form-data"));
        assertTrue(request, request.contains("name=\"consultID\"") && request.contains("c7"));
        assertTrue(request, request.contains("photo a.jpg") && request.contains("photo b.jpg"));
    }

    @Test
    public void scanImageAnswersReplyAndStatusErrors() throws Exception {
        String url = start(200, "{\"name\":\"Li\"}");
        assertEquals("OK {\"name\":\"Li\"}", page.call("UploadMessage", "uploadScanImage",
                "[{\"scanImgUrl\":\"" + file("card.jpg", 0) + "\",\"httpUrl\":\"" + url + "\"}]"));
        assertTrue(seen.get(0).contains("photo card.jpg"));
        // Stopped before start replaces server with one that answers 500.
        server.stop(0);

        // A 500 status is answered as "ERROR 500", without the body.
        url = start(500, "down");
        String data = "{\"httpUrl\":\"" + url + "\",\"housekeeperUserId\":\"h\",\"userId\":\"u\","
                + "\"contentType\":\"1\",\"sendUserId\":\"u\",\"content\":\"hi\"}";
        assertEquals("ERROR 500", page.call("UploadMessage", "uploadHouseKeeperConsulatationImage",
                new org.json.JSONArray().put(data).put("[\"" + file("h.jpg", 0) + "\"]").toString()));
        server.stop(0);

        url = start(200, "down");
        String answer = page.call("UploadMessage", "uploadScanImage",
                "[{\"scanImgUrl\":\"" + file("card.jpg", 0) + "\",\"httpUrl\":\"" + url + "\"}]");
        // A 200 whose body is not JSON fails in org.json's JSONObject parsing, and that
        // exception's message comes back after "ERROR ".
        assertEquals("ERROR Value down of type java.lang.String cannot be converted to JSONObject", answer);
    }

    @Test
    public void answersEachCallerAndEachFailure() throws Exception {
        String url = start(200, "{\"code\":\"0\"}");
        String consult = new org.json.JSONArray().put("{\"httpUrl\":\"" + url + "\",\"consultID\":\"c7\",\"tptype\":\"2\"}")
                .put("[\"" + file("a.jpg", 0) + "\"]").toString();
        // send returns a handle at once, so two uploads are in flight together; answer waits up to
        // 10000 for the result tied to each handle, and both must get the server's reply.
        String first = page.send("UploadMessage", "uploadConsultMessage", consult);
        String second = page.send("UploadMessage", "uploadConsultMessage", consult);
        assertEquals("OK {\"code\":\"0\"}", page.answer(first, 10000));
        assertEquals("OK {\"code\":\"0\"}", page.answer(second, 10000));
        // photos named by their own path are read where they are
        String card = new org.json.JSONArray(oneCard(url)).put(1, file("front.jpg", 0)).put(2, file("side.jpg", 0)).toString();
        assertEquals("OK {\"code\":0,\"msg\":\"提交成功\"}", page.call("UploadMessage", "uploadOneCardExamine", card));

        // Renaming the consultID key makes org.json's lookup fail with its "No value for" message
        // before anything is posted.
        assertEquals("ERROR No value for consultID", page.call("UploadMessage", "uploadConsultMessage",
                consult.replace("consultID", "cid")));
        assertEquals("ERROR No value for tel", page.call("UploadMessage", "uploadOneCardExamine", card.replace("tel", "phone")));
        String problem = new org.json.JSONArray().put("{\"httpUrl\":\"" + url + "\",\"id\":\"1\",\"name\":\"n\","
                + "\"filetype\":\"1\",\"tirq\":\"t\",\"jcjg\":\"j\"}").put("[\"" + dir + "/gone.jpg\"]").toString();
        // gone.jpg was never written, so the upload stops on the missing file.
        assertEquals("ERROR File is not a normal file.", page.call("UploadMessage", "uploadProblemMessage", problem));
        // Only the two consult uploads and the first card upload reached the server; each failing
        // call ended before posting.
        assertEquals(3, seen.size());
    }

    /**
     * Builds uploadOneCardExamine's three-string argument array: the form fields, then the front
     * and side photo paths under /data/camera_photos.
     */
    private static String oneCard(String url) {
        String data = "{\"httpUrl\":\"" + url + "\",\"user_id\":\"1\",\"name\":\"林雯\",\"sex\":\"1\",\"tel\":\"1\","
                + "\"card_type\":\"01\",\"card_no\":\"X1\"}";
        // photos the page names under camera_photos are read from the app's storage
        return new org.json.JSONArray().put(data).put("/data/camera_photos/front.jpg")
                .put("/data/camera_photos/side.jpg").toString();
    }

    @Test
    public void oneCardExamineAnswersItsCode() throws Exception {
        // Writes front.jpg and side.jpg into storage so that oneCard's camera_photos paths find
        // them.
        file("front.jpg", 0);
        file("side.jpg", 0);
        String args = oneCard(start(200, "{\"code\":\"0\"}"));
        // A reply code of "0" becomes code 0 with the success message; any other code, such as E1
        // below, becomes code 1.
        assertEquals("OK {\"code\":0,\"msg\":\"提交成功\"}", page.call("UploadMessage", "uploadOneCardExamine", args));
        assertTrue(seen.get(0), seen.get(0).contains("Regioncode=[360500]") && seen.get(0).contains("photo side.jpg")
                && seen.get(0).contains("林雯"));
        server.stop(0);

        args = oneCard(start(200, "{\"code\":\"E1\"}"));
        assertEquals("OK {\"code\":1,\"msg\":\"提交失败\"}", page.call("UploadMessage", "uploadOneCardExamine", args));

        // Grows front.jpg to one byte over 5 MiB; the call answers code -1 without posting, so
        // seen still holds just the two accepted uploads.
        file("front.jpg", 5 * 1024 * 1024 + 1);
        assertEquals("ERROR {\"code\":-1,\"msg\":\"文件大小压缩后超过5M\"}",
                page.call("UploadMessage", "uploadOneCardExamine", args));
        assertEquals(2, seen.size());
    }
}
