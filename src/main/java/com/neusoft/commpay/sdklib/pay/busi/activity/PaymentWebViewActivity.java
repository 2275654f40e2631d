/*
 * Shows a payment web page and handles its bridge calls. The static starters put the URL, title
 * and token into intent extras, and getSysInnerToken reads the token back under the key
 * PAYMENT_TOKEN. registerNativeMethod4J2J adds two handlers: one sends the page's pay result to
 * CommPayEntryActivity's agent and closes both activities, the other starts a repeating tick
 * through mHandler. The count and time fields are shared between that handler and mHandler.
 * onDestroy clears pending ticks.
 */
package com.neusoft.commpay.sdklib.pay.busi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.neusoft.si.base.core.utils.JsonUtil;
import com.neusoft.commpay.sdklib.pay.busi.bean.TimeOutDto;
import com.neusoft.si.j2jlib.webview.BaseSiWebViewActivity;
import com.neusoft.si.j2jlib.webview.bean.ParamResult;
import com.neusoft.si.j2jlib.webview.bean.TokenParam;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PaymentWebViewActivity extends BaseSiWebViewActivity {
    private  final String TAG="PaymentWebViewActivity";
    private static final String TOKEN = "token";
    /**
     * Ticks left to deliver to the page; requestSetTimeOut overwrites it and each tick decrements
     * it.
     */
    private int count=60;
    /**
     * Delay in milliseconds between ticks, set from the page's interval in seconds.
     */
    private int time=1000;

    // 设置刷新cookie的操作，根据具体业务，由开发团队实现
    public void requestRefreshCookie() {
        // Syncs the cookie for the base URL with the token first, then reports success to the base
        // class, so the page only hears of the refresh after the cookie is in place.
        Log.e(TAG,"PaymentWebViewActivity requestRefreshCookie");
        // 同步Cookie
        syncCookie(this, super.URL, getSysInnerToken());
        // 通知切换URL成功
        callRefreshCookieSuccessed();
    }


    @Override
    public TokenParam getSysInnerToken() {
        TokenParam tokenParam = new TokenParam();
        tokenParam.setTokenKey("PAYMENT_TOKEN");
        // Uses the same "token" key the starters write; without that extra the token value is
        // null.
        tokenParam.setTokenValue(getIntent().getStringExtra("token"));

        return tokenParam;
    }

    public static void startActivityWithActionBar(Context context, String url, String title, String token) {
        Intent intent = new Intent();
        intent.setClass(context, PaymentWebViewActivity.class);
        intent.putExtra("INTENT_PARAM_URL", url);
        intent.putExtra("INTENT_PARAM_TITLE", title);
        intent.putExtra(TOKEN, token);
        context.startActivity(intent);
    }

    /**
     * Same as startActivityWithActionBar but also passes two extra URLs; the Serializable cast
     * selects the putExtra overload that takes a Serializable.
     */
    public static void startActivityWithMoreToken(Context context, String url, String title, String token) {
        Intent intent = new Intent();
        intent.setClass(context, PaymentWebViewActivity.class);
        intent.putExtra(TOKEN, token);
        intent.putExtra("INTENT_PARAM_URL", url);
        intent.putExtra("INTENT_PARAM_TITLE", title);


        List<String> urls=new ArrayList<String>();
        urls.add("https://pay.host-one.example/");
        urls.add("https://h5.host-two.example/");

        intent.putExtra("INTENT_PARAM_MORE_URLS", (Serializable)urls);
        context.startActivity(intent);
    }

    @Override
    protected void registerNativeMethod4J2J() {
        // The base handlers are registered first, then the two payment handlers are added on the
        // same web view.
        super.registerNativeMethod4J2J();
        //注册消息处理
        myWebView.registerHandler("Native.requestNotifyNativeH5PayResult",new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    ParamResult result=JsonUtil.decode(data,ParamResult.class);
                    // The param is compared case-insensitively; values other than "success" or
                    // "error" only acknowledge the call. A null param throws, the exception is
                    // logged, and the callback is never sent.
                    if (result.getParam().equalsIgnoreCase("success")){
                        PaymentWebViewActivity.this.showToast("支付成功");
                        PaymentWebViewActivity.this.finish();
                        // Success is reported with an empty result map.
                        CommPayEntryActivity.instance().agent.onSuccess(new HashMap<String,String>());
                        CommPayEntryActivity.instance().finish();

                    }else if(result.getParam().equalsIgnoreCase("error")){
                        PaymentWebViewActivity.this.showToast("支付失败");
                        PaymentWebViewActivity.this.finish();
                        CommPayEntryActivity.instance().agent.onError(result.getParam());
                        CommPayEntryActivity.instance().finish();

                    }
                    // Acknowledges the bridge call to the page with no data.
                    function.onCallBack(null);
                } catch (Exception ex) {
                    Log.e(TAG, ex.getMessage());

                }
            }
        });
        myWebView.registerHandler("Native.requestSetTimeOut",new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    TimeOutDto timeOutDto=JsonUtil.decode(data,TimeOutDto.class);
                    Message msg=new Message();
                    msg.what=1;
                    msg.obj = timeOutDto.getFlag();
                    // Interval is in seconds: interval "2" and count "5" give time 2000 and count
                    // 5. Non-numeric values throw NumberFormatException, which is logged, and no
                    // tick starts.
                    time=Integer.valueOf(timeOutDto.getInterval())*1000;
                    count=Integer.valueOf(timeOutDto.getCount());
                    PaymentWebViewActivity.this.mHandler.sendMessage(msg);
                    function.onCallBack(null);
                } catch (Exception ex) {
                    Log.e(TAG, ex.getMessage());

                }
            }
        });

    }

    /**
     * Each tick calls J2J.onSetTimeSuccessed with the flag and reposts itself after time ms while
     * count is above 0. With count 3, the first message runs at once and the calls go out at 0,
     * time and 2×time, after which the chain stops.
     */
    final Handler mHandler = new Handler() {
        // 覆写这个方法，接收并处理消息。
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (count > 0) {
                        count--;
                        Message m = mHandler.obtainMessage(1, msg.obj);
                        mHandler.sendMessageDelayed(m, time);
                        myWebView.loadUrl("javascript:J2J.onSetTimeSuccessed(" + msg.obj + ")");
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every queued tick so none reaches the web view after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }
}
