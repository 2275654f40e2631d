/*
 * Checks the web view fragment in two ways. It must load its root URL with a token cookie scoped
 * to the domain. Its page must also follow the host's pause and resume and come back after the
 * host is recreated. CookieRecorder replaces the cookie manager that Robolectric's shadow hands
 * out, so every cookie write in a test is captured. The activity test reuses it for the same
 * purpose.
 */
package com.neusoft.si.j2jlib.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.webkit.RoboCookieManager;

import com.neusoft.si.j2jlib.webview.bean.TokenParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCookieManager;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseSiWebViewFragmentTest {

    /** The web view's cookie store, keeping each cookie as it was written (with its domain). */
    public static class CookieRecorder extends RoboCookieManager {
        /**
         * Each entry is "url value" in call order, so tests can check both the count and the order
         * of writes.
         */
        public final List<String> written = new ArrayList<>();

        /**
         * Sets the shadow's static cookieManager field by reflection, so later cookie writes in
         * the run go to this recorder. Each test calls it first to start with an empty list.
         */
        public static CookieRecorder install() {
            CookieRecorder recorder = new CookieRecorder();
            ReflectionHelpers.setStaticField(ShadowCookieManager.class, "cookieManager", recorder);
            return recorder;
        }

        @Override
        public void setCookie(String url, String value) {
            // The write is recorded before it is passed on, so the stored cookie still behaves as
            // normal.
            written.add(url + " " + value);
            super.setCookie(url, value);
        }
    }

    /**
     * Supplies the root URL and the token. The token key becomes the cookie name, and the token
     * value becomes its value.
     */
    public static class PageFragment extends BaseSiWebViewFragment {
        @Override
        protected String getDestinationRootUrl() {
            return "http://www.example.org/app/index.html";
        }

        @Override
        protected TokenParam getSysInnerToken() {
            TokenParam t = new TokenParam();
            t.setTokenKey("access");
            t.setTokenValue("tk-1");
            return t;
        }
    }

    @Test
    public void loadsItsPageWithTheTokenCookieForTheDomain() {
        CookieRecorder cookies = CookieRecorder.install();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PageFragment fragment = new PageFragment();
        // commitNow runs the fragment lifecycle synchronously, so the web view already exists and
        // has loaded its page on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        android.webkit.WebView page = (android.webkit.WebView) fragment.webView.getView();
        assertEquals("http://www.example.org/app/index.html", shadowOf(page).getLastLoadedUrl());
        assertEquals("[http://www.example.org/app/index.html access=tk-1;domain=example.org;path=/]",
                cookies.written.toString());
    }

    @Test
    public void pageResumesWithTheScreenAndShowsAgainWhenRecreated() {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        PageFragment first = new PageFragment();
        screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, first).commitNow();
        ShadowWebView page = shadowOf((android.webkit.WebView) first.webView.getView());
        // Adds an entry to the shadow's history so the page counts as loaded before the lifecycle
        // steps.
        page.pushEntryToHistory(first.TEST_URL); // the page loaded
        // Pausing and resuming the host must be passed on to the web view; both shadow flags are
        // checked below.
        screen.pause().resume();
        assertTrue(page.wasOnPauseCalled() && page.wasOnResumeCalled());
        // recreate destroys the activity and builds a new one. The fragment manager restores a new
        // PageFragment, which must again point its web view at the root URL.
        screen.recreate();
        PageFragment again = (PageFragment) screen.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("http://www.example.org/app/index.html", again.webView.getUrl());
    }
}
