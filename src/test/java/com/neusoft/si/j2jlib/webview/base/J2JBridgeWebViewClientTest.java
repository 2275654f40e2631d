/*
 * Checks how the bridge web view client routes URLs. Non-web schemes are handed to other apps with
 * an ACTION_VIEW intent and the call returns true. http and https URLs return false and stay in
 * the web view. When no app can take a weixin URL, the client shows a toast and reloads
 * BaseSiWebViewActivity's static URL with its static load headers instead.
 */
package com.neusoft.si.j2jlib.webview.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.neusoft.si.j2jlib.webview.BaseSiWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class J2JBridgeWebViewClientTest {
    /**
     * These fields are built for each test instance, so each test gets its own activity and web
     * view.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final BridgeWebView webView = new BridgeWebView(activity);
    private final J2JBridgeWebViewClient client = new J2JBridgeWebViewClient(activity, webView);

    @Test
    public void appSchemesGoToOtherAppsAndWebPagesLoadHere() {
        for (String url : new String[] {"weixin://wap/pay?prepayid=7", "alipays://platformapi/startapp?appId=1",
                "mailto://help@example.org", "tel://12345", "mailto:help@example.org", "tel:12345"}) {
            assertTrue(url, client.shouldOverrideUrlLoading(webView, url));
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(url, started.getDataString());
        }
        // The one-argument form, given only the web view, still starts its intent on the same
        // activity.
        assertTrue(new J2JBridgeWebViewClient(webView).shouldOverrideUrlLoading(webView, "tel:12345"));
        assertEquals("tel:12345", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://pay.example.org/a"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://pay.example.org/b"));
        // null confirms that neither web URL queued an intent.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void missingWechatShowsToastAndReloadsThePageWithItsHeaders() {
        // checkActivities(true) makes startActivity fail when no activity resolves the intent, as
        // when the app is not installed.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Map<String, String> headers = Collections.singletonMap("Referer", "http://app.example.org");
        // These static fields are what the client reloads after the failure. Being static, they
        // stay set for the rest of the run.
        BaseSiWebViewActivity.URL = "https://pay.example.org/wx.html";
        BaseSiWebViewActivity.loadHeaders = headers;

        // After the failed start, the client returns false instead of true.
        assertFalse(client.shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepayid=7"));

        assertEquals("尚未安装微信，无法使用微信支付", ShadowToast.getTextOfLatestToast());
        ShadowWebView page = shadowOf((android.webkit.WebView) webView.getView());
        assertEquals("https://pay.example.org/wx.html", page.getLastLoadedUrl());
        assertEquals(headers, page.getLastAdditionalHttpHeaders());
    }
}
