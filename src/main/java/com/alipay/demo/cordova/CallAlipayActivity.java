/*
 * Hosts a full-screen WebView that loads the address passed in the launching intent's "url" extra
 * and routes every navigation through an inner WebViewClient. For each http link, the payment
 * SDK's PayTask tries to pull order info from the address; if it finds some, native H5 payment
 * runs on a worker thread and the returned page is loaded back on the UI thread. Reaching an
 * address containing "returnUrl.action" closes the activity and reports success through the static
 * callbackContext, which is assigned from outside this class. Backing out of the first page, or a
 * payment with no return address, reports an error instead.
 */
package com.alipay.demo.cordova;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;

import org.apache.cordova.CallbackContext;

/**
 * 在WebView中打开H5页面，拦截支付宝H5支付链接并调起原生支付
 */
public class CallAlipayActivity extends Activity {

    /**
     * Created in onCreate and released, then set to null, in onDestroy.
     */
    private WebView mWebView;

    /**
     * Static Cordova callback shared with the launcher; it gets success when a "returnUrl.action"
     * address is reached and error on back-out or an empty payment return address.
     */
    public static CallbackContext callbackContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle localBundle;
        // Reading the extras can throw; any failure here closes the activity before any view is
        // built.
        try {
            localBundle = getIntent().getExtras();
        } catch (Exception e) {
            finish();
            return;
        }
        // Without extras there is nothing to load, so the activity closes at once.
        if (localBundle == null) {
            finish();
            return;
        }
        String url;
        try {
            url = localBundle.getString("url");
        } catch (Exception e) {
            finish();
            return;
        }

        // The dialog's button finishes the activity, but execution carries on below, so the
        // WebView is still built and told to load the empty url.
        if (TextUtils.isEmpty(url)) {
            new AlertDialog.Builder(this).setTitle("警告").setMessage("必须配置需要打开的url站点，请在PayDemoActivity类的h5Pay中配置")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            CallAlipayActivity.this.finish();
                        }
                    }).show();
        }

        // Android requires window features to be requested before setContentView, so this must
        // stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout localLinearLayout = new LinearLayout(getApplicationContext());
        LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        localLinearLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(localLinearLayout, localLayoutParams);

        mWebView = new WebView(getApplicationContext());
        // Weight 1.0 on the reused params lets the WebView take all the space in the vertical
        // layout.
        localLayoutParams.weight = 1.0F;
        mWebView.setVisibility(View.VISIBLE);
        localLinearLayout.addView(mWebView, localLayoutParams);
        WebSettings localWebSettings = mWebView.getSettings();
        localWebSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        localWebSettings.setSupportMultipleWindows(true);
        localWebSettings.setJavaScriptEnabled(true);
        localWebSettings.setSavePassword(false);
        localWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Raises the minimum font size by 8 over its current value, e.g. a minimum of 8 becomes
        // 16.
        localWebSettings.setMinimumFontSize(8 + localWebSettings.getMinimumFontSize());
        localWebSettings.setAllowFileAccess(false);
        localWebSettings.setTextSize(WebSettings.TextSize.NORMAL);
        mWebView.setVerticalScrollbarOverlay(true);
        // All page loads pass through MyWebViewClient, which decides between native payment and
        // plain loading.
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed(){
        // Back walks the WebView history first; only from the first page does it close and report
        // an error.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        }else{
            finish();
            if (callbackContext != null) {
                callbackContext.error("调用cordova失败");
            }
        }
    }

    public void finish() {
        super.finish();
    }

    public void onConfigurationChanged(Configuration paramConfiguration) {
        super.onConfigurationChanged(paramConfiguration);
    }

    /**
     * destroy is wrapped so any Throwable from it is swallowed, and the field is nulled
     * afterwards.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.removeAllViews();
            try {
                mWebView.destroy();
            } catch (Throwable localThrowable) {

            }
            mWebView = null;
        }
    }

    private class MyWebViewClient extends WebViewClient {
        private MyWebViewClient() {
        }

        /**
         * Returns true for every address, so the WebView never navigates on its own; pages appear
         * only through explicit view.loadUrl calls, and addresses not starting with "http" are
         * dropped.
         */
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            if (url.startsWith("http") || url.startsWith("https")) {
                final PayTask task = new PayTask(CallAlipayActivity.this);
                // A non-empty result is treated as order info and starts native payment; an empty
                // one means an ordinary page.
                String ex = task.fetchOrderInfoFromH5PayUrl(url);

                if (!TextUtils.isEmpty(ex)) {
                    final String payOrderInfo = ex;
                    System.out.println("paytask:::::"+url);
                    // h5Pay blocks until payment ends, so it runs on its own thread, using the
                    // task and view captured as finals.
                    Thread payThread = new Thread(new Runnable() {
                        public void run() {

                            System.out.println("payTask:::"+payOrderInfo);
                            final H5PayResultModel result = task.h5Pay(payOrderInfo, true);
                            if (!TextUtils.isEmpty(result.getReturnUrl())) {
                                // Loading a page and finishing touch the UI, so the result is
                                // handed back to the main thread.
                                CallAlipayActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        if(result.getReturnUrl().contains("returnUrl.action")){
                                            // 支付完成，关闭页面并回调H5
                                            view.loadUrl(result.getReturnUrl());
                                            CallAlipayActivity.this.finish();
                                            callbackContext.success("调用cordova成功并完成支付");
                                        }else{
                                            view.loadUrl(result.getReturnUrl());
                                        }
                                    }
                                });
                            } else {
                                // No return address from the payment: close and report an error.
                                CallAlipayActivity.this.finish();
                                if (callbackContext != null) {
                                    callbackContext.error("调用cordova失败");
                                }
                            }
                        }
                    });
                    payThread.start();
                }else{
                    // Without order info, the same "returnUrl.action" check decides whether a
                    // plain page ends the flow.
                    if (url.contains("returnUrl.action")) {
                        // 支付完成，关闭页面并回调H5
                        view.loadUrl(url);
                        CallAlipayActivity.this.finish();
                        callbackContext.success("调用cordova成功并完成支付");
                    }else{
                        view.loadUrl(url);
                    }
                }

                return true;
            } else {
                return true;
            }
        }
    }
}
