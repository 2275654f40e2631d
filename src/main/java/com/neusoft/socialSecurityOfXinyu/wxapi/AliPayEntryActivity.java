/*
 * Displays an HTML document handed over in an intent extra inside a WebView with JavaScript on.
 * When the activity is destroyed, it answers the shared Cordova callback with a bare success.
 * Nothing from the page is reported back; the callback only signals that the screen went away.
 */
package com.neusoft.socialSecurityOfXinyu.wxapi;

import android.app.Activity;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.neusoft.socialSecurityOfXinyu.R;

import org.apache.cordova.CallbackContext;

/**
 * Renders the HTML passed in the "orderInfo" extra. onDestroy answers callbackContext, which is
 * null when the activity is restored in a new process.
 */
public class AliPayEntryActivity extends Activity {

    private WebView webView;
    private String mWebURL;
    public static final String MWEB_URL = "orderInfo";
    public static CallbackContext callbackContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ali_pay_entry);
        webView = (WebView) findViewById(R.id.web);
        StringBuilder sb = new StringBuilder();
        mWebURL = getIntent().getStringExtra(MWEB_URL);
        sb.append(mWebURL);

        // Without the extra, the WebView stays blank and no client is attached, but the activity
        // still answers on destroy.
        if(mWebURL != null) {
            WebSettings websettings = webView.getSettings();
            websettings.setJavaScriptEnabled(true);
            // The markup is loaded directly from the string; nothing is fetched for the document
            // itself.
            webView.loadDataWithBaseURL(null,sb.toString(), "text/html", "utf-8", null);
            websettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.e("ghb_override",url);
                    // Returning the default result lets the WebView follow the navigation itself;
                    // the URL is only logged.
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    Log.e("ghb_finished",url);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    Log.d("onReceivedSslError: ", error.getPrimaryError() + "");
                    // Never load pages whose certificate failed validation
                    handler.cancel();
                }
        });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // success() with no arguments sends an empty OK result.
        if (callbackContext != null) {
            callbackContext.success();
        }
        finish();
    }
}
