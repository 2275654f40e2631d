/*
 * Checks that VerificationUtil's merchant check, started by its constructor, posts to
 * /api/checkMerchant.htm. When the reply's isOK is "0", the check logs the reply's msg under the
 * VerificationUtil tag and getPassVerification stays false. A local HttpServer set as the JVM's
 * HTTP proxy catches the request, so the library's own host name is kept while no outside network
 * is used.
 */
package com.raldenex.ryfibluetoothlibrary.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/** Job 32: the merchant check stays in force; a refused request leaves it unpassed. */
@RunWith(RobolectricTestRunner.class)
public class VerificationUtilTest {

    @Test
    public void refusedCheckIsNotPassed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("ryfit_business_number", "none-0");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        // Filled on the server's thread: the request path, then the URL-decoded body.
        final String[] asked = new String[2];
        // the library's server host is reached through a local proxy that refuses
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            asked[0] = ex.getRequestURI().getPath();
            asked[1] = URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "UTF-8");
            byte[] body = "{\"code\":\"000000\",\"isOK\":\"0\",\"msg\":\"merchant refused\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // These properties route plain-HTTP connections through the local server; they are cleared
        // in finally so later tests connect directly.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            new VerificationUtil(app);
            // Polls for up to 200 * 50 ms = 10 s, idling the main looper each round so work posted
            // after the request can run and log; stops as soon as the refusal appears.
            for (int i = 0; i < 200 && !refused(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        }
        assertTrue(refused());
        assertEquals("/api/checkMerchant.htm", asked[0]);
        // merchantCode "0" is what the request carries for meta-data "none-0".
        assertTrue(asked[1], asked[1].contains("\"merchantCode\":\"0\",\"businessCode\":\"900000\""));
        // The refused check is not recorded as passed.
        assertFalse(VerificationUtil.getPassVerification(app));
    }

    /**
     * Detects the refusal by the log line carrying the reply's msg, as ShadowLog records it.
     */
    private static boolean refused() {
        return ShadowLog.getLogsForTag("VerificationUtil").stream().anyMatch(l -> "merchant refused".equals(l.msg));
    }
}
