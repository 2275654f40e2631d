/*
 * Drives the SavePage and UpgradeDialog plugins through a PluginPage, the way the web page calls
 * them, and checks their answers, the files they leave on external storage and the dialogs they
 * show. The upgrade tests start a local HTTP server with DemoHost.serve and point the plugin at it
 * through the upgradeDialog.url system property. stop() clears that property and shuts the server
 * after each test, so neither reaches the next test. Each wait for background work is a bounded
 * poll of 500 rounds, 20 ms apart, so a hang fails after about ten seconds instead of blocking.
 */
package com.neusoft.socialSecurityOfXinyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 14 and 18: SavePage and UpgradeDialog. */
@RunWith(RobolectricTestRunner.class)
public class FilePluginsTest {
    /**
     * The payload handed to savePage as its first argument and written as card.png; the test only
     * checks that the written file is not empty.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
    /**
     * Only the upgrade tests set this, so it stays null for savePage, which the null check in
     * stop() allows for.
     */
    private HttpServer server;

    @After
    public void stop() {
        // Cleared so that a property set by one upgrade test never points a later test at a
        // stopped server.
        System.clearProperty("upgradeDialog.url");
        if (server != null) server.stop(0);
    }

    @Test
    public void savePageWritesPngUnderDownAndRefusesLeavingIt() {
        PluginPage page = new PluginPage();
        File down = new File(Environment.getExternalStorageDirectory(), "down");
        // The arguments are the image data and a base name; the plugin adds .png and answers OK
        // with the absolute path of the file under down.
        String answer = page.call("SavePage", "savePage", "[\"" + PNG + "\",\"card\"]");
        assertEquals("OK " + new File(down, "card.png").getAbsolutePath(), answer);
        assertTrue(new File(down, "card.png").length() > 0);
        // a file that cannot be written is no saved page
        new File(down, "busy.png/x").mkdirs();
        answer = page.call("SavePage", "savePage", "[\"" + PNG + "\",\"busy\"]");
        assertTrue(answer, answer.startsWith("ERROR "));

        // A name with .. would resolve outside down; the plugin refuses it with Invalid action,
        // and the next line checks that nothing was written one level up.
        assertEquals("ERROR Invalid action", page.call("SavePage", "savePage", "[\"" + PNG + "\",\"../x\"]"));
        assertFalse(new File(down.getParentFile(), "x.png").exists());
    }

    @Test
    public void upgradeDownloadsThenHandsThePathToThePage() throws Exception {
        // Serves the body apk-bytes with status 200; the length 9 asserted below is the nine
        // characters of that body.
        server = DemoHost.serve(200, "apk-bytes", new ArrayList<String>());
        System.setProperty("upgradeDialog.url", DemoHost.url(server, "/files/app.apk"));
        PluginPage page = new PluginPage();
        // Sent rather than called, because the result checked here is a javascript: URL loaded
        // into the WebView, not a callback answer.
        page.send("UpgradeDialog", "showUpgradeDialog", "[]");
        // One idle lets the plugin show its progress dialog before the dialog is read.
        DemoHost.idle();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("正在下载更新…", shadowOf(progress).getMessage().toString());

        File apk = new File(Environment.getExternalStorageDirectory(), "app.apk");
        String expected = "javascript: uploadFilePath( '" + apk.getAbsolutePath() + "' )";
        WebView view = (WebView) page.appView.getView();
        // Each round idles the main looper so the finished download can post its loadUrl, then
        // sleeps 20 ms.
        for (int i = 0; i < 500 && !expected.equals(shadowOf(view).getLastLoadedUrl()); i++) {
            DemoHost.idle();
            PluginPage.sleep(20);
        }
        assertEquals(expected, shadowOf(view).getLastLoadedUrl());
        assertEquals(9, apk.length());
        assertFalse(progress.isShowing());
    }

    @Test
    public void failedDownloadShowsErrorWhoseButtonAnswersZero() throws Exception {
        // A 404 with an empty body makes the download fail.
        server = DemoHost.serve(404, "", new ArrayList<String>());
        System.setProperty("upgradeDialog.url", DemoHost.url(server, "/files/app.apk"));
        PluginPage page = new PluginPage();
        String id = page.send("UpgradeDialog", "showUpgradeDialog", "[]");
        AlertDialog error = null;
        // A ProgressDialog is also an AlertDialog, so it is skipped until some other dialog, the
        // error, becomes the latest one.
        for (int i = 0; i < 500 && error == null; i++) {
            DemoHost.idle();
            PluginPage.sleep(20);
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            error = latest instanceof ProgressDialog ? null : latest;
        }
        assertEquals("网络连接异常，请稍后重试", shadowOf(error).getMessage().toString());
        // Pressing the error's positive button sends the callback answer, which reports the number
        // 0.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("OK 0", page.answer(id, 1000));
    }
}
