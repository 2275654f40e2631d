/*
 * Web view screen that takes an access token from its start intent. The static starters put the
 * URL, title and token as extras, and getSysInnerToken wraps that token under the key access.
 * requestRefreshCookie syncs that token as a cookie for URL and then reports the refresh as
 * finished.
 */
package com.neusoft.commpay.sdklib.medicalinspay.activity;

import android.content.Context;
import android.content.Intent;

import com.neusoft.si.j2jlib.webview.BaseSiWebViewActivity;
import com.neusoft.si.j2jlib.webview.bean.TokenParam;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WebViewActivity extends BaseSiWebViewActivity {
	private static final String TOKEN = "token";

	@Override
	public void requestRefreshCookie() {
		syncCookie(WebViewActivity.this, URL, getSysInnerToken());
		// 至少随便调用一个回调函数，告诉主框架刷新完毕
		callRefreshCookieSuccessed();
	}

	@Override
	public TokenParam getSysInnerToken() {
		// Rebuilt from the intent on every call; a start without the token extra gives a null
		// value.
		TokenParam t = new TokenParam();
		t.setTokenKey("access");
		t.setTokenValue(getIntent().getStringExtra(TOKEN));
		return t;
	}

	public static void startActivityWithActionBar(Context context, String url, String title, String token) {
		Intent intent = new Intent();
		intent.setClass(context, WebViewActivity.class);
		intent.putExtra("INTENT_PARAM_URL", url);
		intent.putExtra("INTENT_PARAM_TITLE", title);
		intent.putExtra(TOKEN, token);
		context.startActivity(intent);
	}


	public static void startActivityWithMoreToken(Context context, String url, String title, String token) {
		List<String> list =new ArrayList<String>();
		list.add("https://web-one.example/");
		list.add("https://web-two.example/");
		if (!isUnderAny(url, list)) {
			return;
		}
		Intent intent = new Intent();
		intent.setClass(context, WebViewActivity.class);
		intent.putExtra(TOKEN, token);
		intent.putExtra("INTENT_PARAM_URL", url);
		intent.putExtra("INTENT_PARAM_TITLE", title);
		intent.putExtra("INTENT_PARAM_MORE_URLS", (Serializable) list);
		context.startActivity(intent);
	}

	/**
	 * True as soon as url starts with any prefix; a null url or an empty list gives false.
	 */
	private static boolean isUnderAny(String url, List<String> prefixes) {
		if (url == null) {
			return false;
		}
		for (String prefix : prefixes) {
			if (url.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

}
