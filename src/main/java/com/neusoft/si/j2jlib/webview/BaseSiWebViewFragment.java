/*
 * An abstract fragment that hosts a TenWebView, sets it up for JavaScript, storage and caching,
 * writes a login token into a cookie for the root address, and then loads or restores the page.
 * onCreate takes the root address from the subclass and onCreateView finds the web view.
 * onViewCreated adds a progress bar driven by the inner chrome client, applies the settings
 * through initWebView, which also calls syncCookie with the subclass's token, and then chooses
 * between restoring and loading. onPause saves the page into a field bundle, and a later
 * onViewCreated prefers that bundle over the activity's saved state.
 */
package com.neusoft.si.j2jlib.webview;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.neusoft.si.base.core.utils.LogUtil;
import com.neusoft.si.j2jlib.R;
import com.neusoft.si.j2jlib.webview.bean.TokenParam;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.net.URI;
import java.net.URISyntaxException;

public abstract class BaseSiWebViewFragment extends Fragment {

    protected TenWebView webView;
    /**
     * Root address taken from the subclass in onCreate; it is both the page loaded on a fresh
     * start and the address the token cookie is written for.
     */
    protected String TEST_URL;
    private ProgressBar progressbar;
    /**
     * Filled on every pause and kept for the life of the fragment instance, so a rebuilt view
     * restores the page from it instead of reloading; null until the first pause.
     */
    private Bundle webViewState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TEST_URL = getDestinationRootUrl();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_base_si_web_view, container, false);
        // The cast requires the view with id webview in this layout to be a TenWebView.
        webView = (TenWebView) view.findViewById(R.id.webview);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView.setDefaultHandler(new DefaultHandler());

        // 创建自定义进度条
        progressbar = new ProgressBar(getActivity(), null,
                android.R.attr.progressBarStyleHorizontal);
        // 设置进度条位置、大小
        progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 23, 0, 0));
        // The bar is a child of the web view itself, so its absolute layout params pin it full
        // width and 23 pixels high at the top-left of the page area.
        webView.addView(progressbar);
        webView.setWebChromeClient(new TenWebChromeClient());

        // Settings and the cookie are applied before any load or restore below, so the first
        // request already carries the token.
        initWebView(webView);

        //页面状态恢复
        if(webViewState != null) {
            // The fragment's own snapshot wins over the activity bundle and ends setup here,
            // because it comes from the most recent pause.
            webView.restoreState(webViewState);
            return;
        }

        //此处考虑activity状态恢复
        if (savedInstanceState != null) {
            // The fragment was recreated from saved state, so history is restored from the bundle
            // written in onSaveInstanceState instead of loading the root again.
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(TEST_URL);
        }
    }

    private void initWebView(TenWebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // 设置WebView的缓存模式
        if (((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo() != null) {
            // With an active network, normal caching applies; when getActiveNetworkInfo returns
            // null, cached content is used even if stale and the network is tried only when
            // nothing is cached.
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);// 缓存模式，
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 缓存模式
        }
        // 打开定位
        settings.setGeolocationEnabled(true);
        // 设置缓存文件路径
        String cacheDirPath = getActivity().getFilesDir().getAbsolutePath() + "/cache";
        Log.e("cacheDirPath==", cacheDirPath);
        // The database and the app cache share one directory under the app's private files folder.
        settings.setDatabasePath(cacheDirPath);
        settings.setAppCachePath(cacheDirPath);
        // 支持多窗口
        settings.setSupportMultipleWindows(true);
        // 允许js自动打开窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Together these lay the page out at its viewport width and start it zoomed out to fit the
        // screen.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        // Relies on TEST_URL having been set in onCreate; a null token from getSysInnerToken fails
        // inside syncCookie's try and is only logged.
        syncCookie(getActivity(), TEST_URL, getSysInnerToken());
    }

    protected void syncCookie(Context context, String url, TokenParam tokenParam){
        try{
            LogUtil.d("Nat: webView.syncCookie.url", url);

            // The sync manager instance is created here so that the sync call below has one to
            // use.
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();

            cookieManager.setAcceptCookie(true);

            // The old and new cookies are read only to log their lengths, never their contents.
            String oldCookie = cookieManager.getCookie(url);
            if(oldCookie!=null){
                LogUtil.d("Nat: webView.syncCookieOutter.oldCookie", "length=" + oldCookie.length());
            }

            //把登录token写入cookie，页面可直接使用已登录状态
            String value = String.format(tokenParam.getTokenKey() + "=%s", tokenParam.getTokenValue())
                    + String.format(";domain=%s", getDomainName(url))
                    + String.format(";path=%s", "/");
            cookieManager.setCookie(url, value);

            CookieSyncManager.getInstance().sync();

            String newCookie = cookieManager.getCookie(url);
            if(newCookie!=null){
                LogUtil.d("Nat: webView.syncCookie.newCookie", "length=" + newCookie.length());
            }
        }catch(Exception e){
            LogUtil.e("Nat: webView.syncCookie failed", e.toString());
        }
    }

    public static String getDomainName(String url) throws URISyntaxException {
        String domain = new URI(url).getHost();
        return domain.startsWith("www.") ? domain.substring(4) : domain;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    class TenWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides; any lower value shows it again, so a new navigation after a
            // finished one brings the bar back.
            if (newProgress == 100) {
                progressbar.setVisibility(View.GONE);
            } else {
                if (progressbar.getVisibility() == View.GONE)
                    progressbar.setVisibility(View.VISIBLE);
                progressbar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Snapshots the page state each time the fragment pauses, so onViewCreated can bring back the
     * same page if only the view is rebuilt.
     */
    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
        webViewState = new Bundle();
        webView.saveState(webViewState);
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The same state also goes into the activity's bundle, which covers recreation of the
        // whole fragment, when webViewState is lost.
        webView.saveState(outState);
    }

    /**
     * 设置主页面地址
     */
    protected abstract String getDestinationRootUrl();

    /**
     * 设置系统的tokenid
     */
    protected abstract TokenParam getSysInnerToken();

}
