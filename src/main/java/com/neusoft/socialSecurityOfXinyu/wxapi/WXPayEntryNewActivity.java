/*
 * Runs a web-based WeChat payment page inside a WebView, without checking whether the WeChat app
 * is installed. onCreate loads the URL from the "mweburl" extra with a Referer header, while a
 * loading image stays visible. The WebView client opens weixin, alipays, mailto and tel links in
 * other apps and keeps other links inside the WebView. A finished page load sets isFinished, so
 * the next onResume reports success to the static callback and closes the activity. A load error
 * reports code 1 instead, shows a toast asking for the WeChat client and closes.
 */
package com.neusoft.socialSecurityOfXinyu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.neusoft.socialSecurityOfXinyu.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;

/**
 * 不验证手机安装微信直接调用
 */
public class WXPayEntryNewActivity extends Activity{

    /**
     * Sent to callbackContext.error when a page fails to load.
     */
    public static final int PAY_ERROR_NOT_INSTALL = 1;
    public static final String MWEB_URL = "mweburl";
    private String mWebURL;
    /**
     * Static and shared by every instance, so the caller sets it before starting the activity;
     * each use is null-checked.
     */
    public static CallbackContext callbackContext;
    /**
     * Set in onPageFinished and cleared in onResume once success has been reported.
     */
    boolean isFinished = false;
    String callBackUrl;
    private WebView webView;
    private ImageView gifImage=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.e("ghb_oncreate", "oncreate");
        setContentView(R.layout.activity_wxentry_new);
        webView = (WebView) findViewById(R.id.web);
        gifImage = (ImageView) findViewById(R.id.gif);
        Glide.with(this).load(R.drawable.loading).diskCacheStrategy(DiskCacheStrategy.ALL).into(gifImage);
        webView.getSettings().setJavaScriptEnabled(true);
        Intent it = getIntent();
        mWebURL = it.getStringExtra(MWEB_URL);
        Map extraHeaders = new HashMap();
        // Only this first load sends the Referer header; later loads through view.loadUrl(url) in
        // the client send no extra headers.
        extraHeaders.put("Referer", "http://payapp.example");
        webView.loadUrl(mWebURL, extraHeaders);
        webView.setWebViewClient(new webViewClient());
    }
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("ghb_", "onResume");
        // onResume also runs right after onCreate, while isFinished is still false. After the page
        // has loaded and the user returns from the external app, it is true, so success is
        // reported once.
        if (isFinished) {
            Log.e("ghb_", "true");
            if (callbackContext != null) {
                callbackContext.success();
            }
            isFinished = false;
            finish();
        }
    }
    private  class webViewClient extends WebViewClient {
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false leaves a null URL to the WebView's default handling.
            if (url == null) return false;
            try {
                if (url.startsWith("weixin://") //微信
                        || url.startsWith("alipays://") //支付宝
                        || url.startsWith("mailto:") //邮件
                        || url.startsWith("tel:"))//电话
                {
                    // Hands the scheme to whichever app is registered for it.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                    		Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
            } catch (Exception e) { //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                // If no app handles the scheme, startActivity throws, and returning false lets the
                // WebView try the URL itself.
                return false;
            }
            // Every other URL loads in the same WebView, so navigation never leaves the activity.
            view.loadUrl(url);
            return true;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.e("ghb_finished",url);
            // Any finished page, including the first one, counts as completion for the next
            // onResume.
            isFinished = true;
            gifImage.setVisibility(View.GONE);
        }
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.e("ghb_error",failingUrl);
            // Every load error is reported as code 1 and closes the activity, whatever errorCode
            // holds.
            if (callbackContext != null) {
                callbackContext.error(PAY_ERROR_NOT_INSTALL);
            }
            Toast.makeText(WXPayEntryNewActivity.this,"请下载微信客户端",Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
