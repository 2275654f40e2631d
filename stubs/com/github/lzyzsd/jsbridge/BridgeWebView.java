/*
 * Stand-in for JsBridge's com.github.lzyzsd.jsbridge.BridgeWebView (not served by any registry): a
 * small working replacement on the X5 WebView (com.tencent.smtt.sdk, the served tbssdk).
 *
 * The bridge (Robolectric runs no JavaScript, so a test plays the page's part the same way):
 * - Page to native: the page navigates (a hidden iframe) to "yy://message/" + encodeURIComponent(json),
 *   which BridgeWebViewClient.shouldOverrideUrlLoading catches. json is
 *   {"handlerName":..,"data":..,"callbackId":..}: the handler registered under handlerName (else the
 *   default handler) gets data (an object or array as its JSON text) and a CallBackFunction whose
 *   answer goes back to the page as
 *   loadUrl("javascript:WebViewJavascriptBridge._handleMessageFromNative({\"responseId\":<callbackId>,\"responseData\":<answer>});")
 *   (a message without callbackId gets no answer). json may instead be {"responseId":..,"responseData":..},
 *   the page's answer to callHandler.
 * - Native to page: callHandler(name, data, callback) sends {"handlerName","data","callbackId"} by the
 *   same javascript: call; the page's responseId message reaches callback.
 * - The page side (window.WebViewJavascriptBridge with registerHandler, callHandler, send, init, and a
 *   "WebViewJavascriptBridgeReady" event) is injected by BridgeWebViewClient.onPageFinished.
 * In a test: ((BridgeWebViewClient) webView.getWebViewClient()).shouldOverrideUrlLoading(webView,
 * "yy://message/" + Uri.encode("{\"handlerName\":\"h\",\"data\":\"d\",\"callbackId\":\"c1\"}")), then
 * the answer is the last URL loaded by the inner android.webkit.WebView (webView.getView()).
 */
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;

import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BridgeWebView extends WebView {

    static final String MESSAGE_URL = "yy://message/";
    private static final String TO_PAGE = "javascript:WebViewJavascriptBridge._handleMessageFromNative(";

    private final Map<String, BridgeHandler> handlers = new HashMap<String, BridgeHandler>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<String, CallBackFunction>();
    private BridgeHandler defaultHandler = new DefaultHandler();
    private long lastCallbackId;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        JSONObject message = new JSONObject();
        try {
            message.put("handlerName", handlerName);
            message.put("data", data);
            if (callBack != null) {
                String callbackId = "java_cb_" + (++lastCallbackId);
                callbacks.put(callbackId, callBack);
                message.put("callbackId", callbackId);
            }
        } catch (JSONException e) {
            Log.w("BridgeWebView", e);
        }
        sendToPage(message);
    }

    /**
     * A message from the page (the JSON of a yy://message/ URL).
     */
    void handleMessage(String json) {
        JSONObject message;
        try {
            message = new JSONObject(json);
        } catch (JSONException e) {
            Log.w("BridgeWebView", "not a bridge message: " + json);
            return;
        }
        String responseId = text(message, "responseId");
        if (responseId != null) {
            CallBackFunction callBack = callbacks.remove(responseId);
            if (callBack != null) {
                callBack.onCallBack(text(message, "responseData"));
            }
            return;
        }
        final String callbackId = text(message, "callbackId");
        CallBackFunction answer = new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                if (callbackId == null) {
                    return;
                }
                JSONObject response = new JSONObject();
                try {
                    response.put("responseId", callbackId);
                    response.put("responseData", data);
                } catch (JSONException e) {
                    Log.w("BridgeWebView", e);
                }
                sendToPage(response);
            }
        };
        BridgeHandler handler = handlers.get(text(message, "handlerName"));
        if (handler == null) {
            handler = defaultHandler;
        }
        if (handler != null) {
            handler.handler(text(message, "data"), answer);
        }
    }

    private static String text(JSONObject message, String key) {
        return message.isNull(key) ? null : message.opt(key).toString();
    }

    private void sendToPage(JSONObject message) {
        // javascript: URLs are percent-decoded before they run
        final String url = TO_PAGE + message.toString().replace("%", "%25") + ");";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            loadUrl(url);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    loadUrl(url);
                }
            });
        }
    }
}
