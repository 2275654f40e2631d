package com.neusoft.si.j2jlib.webview;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.neusoft.si.base.core.utils.LogUtil;
import com.neusoft.si.j2jlib.webview.base.J2JBridgeWebViewClient;
import com.neusoft.si.j2jlib.webview.bean.TokenParam;

import java.util.List;
import java.util.Map;

/**
 * 通用WebView页面: hosts a BaseSiWebViewFragment (web view, progress bar, token cookie) for the page
 * INTENT_PARAM_URL, titled INTENT_PARAM_TITLE; INTENT_PARAM_LOAD_HEADERS (a HashMap) are sent with the
 * page load, and the token cookie is also written for every INTENT_PARAM_MORE_URLS address. Pages talk
 * to it through the JsBridge; subclasses add handlers in registerNativeMethod4J2J.
 */
public abstract class BaseSiWebViewActivity extends FragmentActivity {
    public static final String INTENT_PARAM_URL = "INTENT_PARAM_URL";
    public static final String INTENT_PARAM_TITLE = "INTENT_PARAM_TITLE";
    public static final String INTENT_PARAM_MORE_URLS = "INTENT_PARAM_MORE_URLS";
    public static final String INTENT_PARAM_LOAD_HEADERS = "INTENT_PARAM_LOAD_HEADERS";

    /**
     * The page's cookie-refresh request: answered by callRefreshCookieSuccessed.
     */
    public static final String HANDLER_REFRESH_COOKIE = "Native.requestRefreshCookie";

    /**
     * The page of the screen opened last, and its load headers (null: none), as J2JBridgeWebViewClient
     * reloads it.
     */
    public static String URL;
    public static Map<String, String> loadHeaders;

    protected TenWebView myWebView;
    private WebFragment fragment;
    private List<String> moreUrls;
    private CallBackFunction refreshCookieFunction;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readPage();
        moreUrls = (List<String>) getIntent().getSerializableExtra(INTENT_PARAM_MORE_URLS);
        String title = getIntent().getStringExtra(INTENT_PARAM_TITLE);
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        if (savedInstanceState == null) {
            fragment = new WebFragment();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        } else {
            fragment = (WebFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // back from another web view screen: URL and loadHeaders are this screen's again
        readPage();
    }

    @SuppressWarnings("unchecked")
    private void readPage() {
        URL = getIntent().getStringExtra(INTENT_PARAM_URL);
        loadHeaders = (Map<String, String>) getIntent().getSerializableExtra(INTENT_PARAM_LOAD_HEADERS);
    }

    /**
     * The fragment's web view is ready (and the page's cookie written): the bridge client and the native
     * methods go on it, and the other addresses get the cookie.
     */
    private void onWebViewCreated(TenWebView webView, boolean firstLoad) {
        myWebView = webView;
        myWebView.setWebViewClient(new J2JBridgeWebViewClient(this, myWebView));
        registerNativeMethod4J2J();
        if (moreUrls != null) {
            for (String moreUrl : moreUrls) {
                syncCookie(this, moreUrl, getSysInnerToken());
            }
        }
        if (firstLoad && loadHeaders != null) {
            myWebView.loadUrl(URL, loadHeaders);
        }
    }

    /**
     * 注册供页面调用的本地方法; subclasses call super first and add their own.
     */
    protected void registerNativeMethod4J2J() {
        myWebView.registerHandler(HANDLER_REFRESH_COOKIE, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                refreshCookieFunction = function;
                requestRefreshCookie();
            }
        });
    }

    /**
     * Writes the token cookie tokenKey=tokenValue for url's domain ("www." dropped), with the fragment's
     * cookie code; a null tokenParam writes nothing.
     */
    protected void syncCookie(Context context, String url, TokenParam tokenParam) {
        fragment.syncCookie(context, url, tokenParam);
    }

    /**
     * 通知页面Cookie已刷新: answers the page's pending cookie-refresh request.
     */
    protected void callRefreshCookieSuccessed() {
        if (refreshCookieFunction != null) {
            CallBackFunction function = refreshCookieFunction;
            refreshCookieFunction = null;
            function.onCallBack("success");
        } else {
            LogUtil.d("Nat: webView.callRefreshCookieSuccessed", "no request pending");
        }
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        if (myWebView != null && myWebView.canGoBack()) {
            myWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 刷新Cookie (the page asked for it); call callRefreshCookieSuccessed when done.
     */
    public abstract void requestRefreshCookie();

    /**
     * 页面使用的登录token, or null for none.
     */
    public abstract TokenParam getSysInnerToken();

    /**
     * The page of the hosting screen.
     */
    public static class WebFragment extends BaseSiWebViewFragment {

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            // With load headers the screen loads the page itself: a state bundle keeps the fragment from
            // loading it without them first.
            boolean firstLoad = savedInstanceState == null;
            super.onViewCreated(view, firstLoad && loadHeaders != null ? new Bundle() : savedInstanceState);
            ((BaseSiWebViewActivity) getActivity()).onWebViewCreated(webView, firstLoad);
        }

        @Override
        protected String getDestinationRootUrl() {
            return URL;
        }

        @Override
        protected TokenParam getSysInnerToken() {
            return ((BaseSiWebViewActivity) getActivity()).getSysInnerToken();
        }
    }
}
