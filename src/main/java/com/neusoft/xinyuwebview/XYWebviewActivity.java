/*
 * A web view screen whose login token is a cookie named PAYMENT_TOKEN, rebuilt from the resText
 * extra on every call.
 */
package com.neusoft.xinyuwebview;

import android.app.Activity;
import android.content.Intent;

import com.neusoft.si.j2jlib.webview.BaseSiWebViewActivity;
import com.neusoft.si.j2jlib.webview.bean.TokenParam;

/**
 * 新余支付页面: opens targetUrl, giving the page resText (the pay service's answer) as its PAYMENT_TOKEN cookie.
 */
public class XYWebviewActivity extends BaseSiWebViewActivity {
    private static final String RES_TEXT = "resText";

    @Override
    public void requestRefreshCookie() {
        // Writes the same cookie again for the current page, then answers the page at once; the
        // value comes from the intent, so a refresh restores it rather than changing it.
        syncCookie(this, URL, getSysInnerToken());
        callRefreshCookieSuccessed();
    }

    @Override
    public TokenParam getSysInnerToken() {
        TokenParam tokenParam = new TokenParam();
        tokenParam.setTokenKey("PAYMENT_TOKEN");
        tokenParam.setTokenValue(getIntent().getStringExtra(RES_TEXT));
        return tokenParam;
    }

    /**
     * No title extra is set, so the screen keeps its default title.
     */
    public static void startActivity(Activity activity, String targetUrl, String resText) {
        Intent intent = new Intent();
        intent.setClass(activity, XYWebviewActivity.class);
        intent.putExtra(INTENT_PARAM_URL, targetUrl);
        intent.putExtra(RES_TEXT, resText);
        activity.startActivity(intent);
    }
}
