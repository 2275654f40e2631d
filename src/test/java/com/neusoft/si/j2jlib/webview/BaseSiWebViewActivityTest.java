/*
 * Runs the web view screens under Robolectric and checks what they load and which cookies they
 * write. CookieRecorder, from the fragment test, serves as the cookie store. A test plays the page
 * by feeding a bridge message URL into the web view client. The bridge's answer then shows up as
 * the last loaded javascript URL, echoing the callback id. Cookie writes are checked by position,
 * so each assertion depends on how many writes came before it.
 */
package com.neusoft.si.j2jlib.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.neusoft.si.j2jlib.webview.BaseSiWebViewFragmentTest.CookieRecorder;
import com.neusoft.si.j2jlib.webview.bean.TokenParam;
import com.neusoft.xinyuwebview.XYWebviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class BaseSiWebViewActivityTest {

    /** A page that sends load headers and has no token, answering the cookie refresh at once. */
    public static class HeaderPage extends BaseSiWebViewActivity {
        @Override
        public void requestRefreshCookie() {
            // With the null token from getSysInnerToken, this sync is expected to write nothing,
            // as the second test checks. The refresh is still answered at once.
            syncCookie(this, URL, getSysInnerToken());
            callRefreshCookieSuccessed();
        }

        @Override
        public TokenParam getSysInnerToken() {
            return null;
        }
    }

    private static ShadowWebView page(BaseSiWebViewActivity screen) {
        // myWebView wraps a platform WebView, whose shadow records the last loaded URL and the
        // extra headers passed with it.
        return shadowOf((android.webkit.WebView) screen.myWebView.getView());
    }

    /** Plays the page: sends a bridge message to the handler, asking for an answer. */
    private static void pageSends(BaseSiWebViewActivity screen, String handlerName) {
        String message = "{\"handlerName\":\"" + handlerName + "\",\"data\":\"\",\"callbackId\":\"cb_1\"}";
        ((BridgeWebViewClient) screen.myWebView.getWebViewClient())
                .shouldOverrideUrlLoading(screen.myWebView, "yy://message/" + Uri.encode(message));
    }

    @Test
    public void xinyuPageLoadsWithItsCookieAndAnswersTheCookieRefresh() {
        CookieRecorder cookies = CookieRecorder.install();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // startActivity only records the intent. The more-URLs extra is added to the captured
        // intent before the screen is built, so the screen also writes a cookie for that second
        // host.
        XYWebviewActivity.startActivity(host, "https://www.pay.example.org/xy/index.html", "res-1");
        Intent intent = shadowOf(host).getNextStartedActivity();
        intent.putExtra(BaseSiWebViewActivity.INTENT_PARAM_MORE_URLS,
                new ArrayList<>(Collections.singletonList("https://h5.example.net/")));
        XYWebviewActivity screen = Robolectric.buildActivity(XYWebviewActivity.class, intent).setup().get();

        assertEquals("https://www.pay.example.org/xy/index.html", page(screen).getLastLoadedUrl());
        assertEquals("https://www.pay.example.org/xy/index.html PAYMENT_TOKEN=res-1;domain=pay.example.org;path=/",
                cookies.written.get(0));
        assertEquals("https://h5.example.net/ PAYMENT_TOKEN=res-1;domain=h5.example.net;path=/", cookies.written.get(1));

        // The refresh request adds a third cookie write, and the bridge then answers cb_1 with
        // "success".
        pageSends(screen, "Native.requestRefreshCookie");
        assertEquals(3, cookies.written.size());
        assertEquals("javascript:WebViewJavascriptBridge._handleMessageFromNative("
                + "{\"responseId\":\"cb_1\",\"responseData\":\"success\"});", page(screen).getLastLoadedUrl());
    }

    @Test
    public void loadsWithHeadersAndANullTokenWritesNoCookie() {
        CookieRecorder cookies = CookieRecorder.install();
        HashMap<String, String> headers = new HashMap<>();
        // The load headers travel as an intent extra and must reach the web view's load call
        // unchanged.
        headers.put("Referer", "http://app.example.org");
        Intent intent = new Intent()
                .putExtra(BaseSiWebViewActivity.INTENT_PARAM_URL, "https://pay.example.org/wx.html")
                .putExtra(BaseSiWebViewActivity.INTENT_PARAM_TITLE, "Pay")
                .putExtra(BaseSiWebViewActivity.INTENT_PARAM_LOAD_HEADERS, headers);
        HeaderPage screen = Robolectric.buildActivity(HeaderPage.class, intent).setup().get();

        assertEquals("https://pay.example.org/wx.html", page(screen).getLastLoadedUrl());
        assertEquals(headers, page(screen).getLastAdditionalHttpHeaders());
        // The title extra becomes the activity title.
        assertEquals("Pay", screen.getTitle().toString());
        // With a null token, nothing is written at start-up.
        assertTrue(cookies.written.isEmpty());

        pageSends(screen, "Native.requestRefreshCookie");
        // The refresh still writes nothing but is answered with success, so the page is not left
        // waiting.
        assertTrue(cookies.written.isEmpty());
        assertTrue(page(screen).getLastLoadedUrl().contains("\"responseId\":\"cb_1\",\"responseData\":\"success\""));
    }
}
