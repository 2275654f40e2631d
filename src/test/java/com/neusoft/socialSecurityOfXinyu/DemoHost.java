package com.neusoft.socialSecurityOfXinyu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.ExposedJsApi;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts Demo as Android does (Robolectric is the host) and plays the web page's part: tells Cordova
 * the page loaded, enables its bridge and calls plugins through {@code window._cordovaNative}.
 */
abstract class DemoHost {
    ActivityController<Demo> controller;
    Demo demo;
    CordovaWebView appView;
    WebView webView;
    ExposedJsApi js;
    int secret;

    Demo start(Intent intent, boolean grant) {
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Demo.PERMISSIONS_REQUIRED);
        }
        controller = Robolectric.buildActivity(Demo.class, intent).setup();
        demo = controller.get();
        appView = ReflectionHelpers.getField(demo, "appView");
        webView = (WebView) appView.getView();
        idle();
        if (grant) {
            pageLoaded();
            CordovaBridge bridge = ReflectionHelpers.getField(appView.getEngine(), "bridge");
            secret = Integer.parseInt(bridge.promptOnJsPrompt(appView.getUrl(), "", "gap_init:0"));
            js = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
        }
        return demo;
    }

    /** Tells Cordova the page loaded, or its 20 s load timeout pops an error dialog into a later test. */
    void pageLoaded() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, appView.getUrl(), null);
        client.onPageFinished(webView, appView.getUrl());
        idle();
    }

    Demo start() {
        return start(new Intent(Intent.ACTION_MAIN), true);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** cordova.exec(ok, fail, feature, action, args): the batch of answers JS gets at once. */
    String exec(String feature, String action, String args) throws Exception {
        return body(js.exec(secret, feature, action, feature + "1", args));
    }

    /** "13 S01 Echo1 shi" (length, status, callback id, payload) without its length. */
    private static String body(String batch) {
        return batch == null || batch.isEmpty() ? null : batch.substring(batch.indexOf(' ') + 1);
    }

    /** The next answer batch JS polls, waiting for plugins that answer from other threads. */
    String answer() throws Exception {
        for (int i = 0; i < 500; i++) {
            idle();
            String m = js.retrieveJsMessages(secret, false);
            if (m != null && !m.isEmpty()) {
                return body(m);
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** Starts the screen Demo (or another screen) asked Android to start. */
    @SuppressWarnings("unchecked")
    <T extends Activity> ActivityController<T> open(Activity from) throws Exception {
        Intent i = shadowOf(from).getNextStartedActivity();
        Class<T> c = (Class<T>) Class.forName(i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup();
    }

    String lastUrl() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    /**
     * A local server on 127.0.0.1 answering every request with status and body; each request lands in seen as
     * "METHOD URI", its headers and its body, a line each.
     */
    static HttpServer serve(final int status, final String body, final List<String> seen) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] in = exchange.getRequestBody().readAllBytes();
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n"
                    + exchange.getRequestHeaders().entrySet() + "\n" + new String(in, StandardCharsets.UTF_8));
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream o = exchange.getResponseBody()) {
                o.write(out);
            }
        });
        server.start();
        return server;
    }

    static String url(HttpServer s, String path) {
        return "http://127.0.0.1:" + s.getAddress().getPort() + path;
    }
}
