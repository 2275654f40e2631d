/*
 * Stand-in for JsBridge's com.github.lzyzsd.jsbridge.BridgeWebViewClient (not served by any
 * registry): an X5 WebViewClient that hands the page's yy://message/ URLs to its BridgeWebView (see
 * there), asks onCustomShouldOverrideUrlLoading about every other URL, and injects the page side of
 * the bridge when a page has finished loading.
 */
package com.github.lzyzsd.jsbridge;

import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {

    // window.WebViewJavascriptBridge: registerHandler(name, fn(data, answer)), callHandler(name, data,
    // fn(answer)), send(data, fn(answer)), init(defaultHandler); messages go out by a hidden iframe
    private static final String PAGE_SIDE = "javascript:(function(){if(window.WebViewJavascriptBridge){return;}"
            + "var handlers={},callbacks={},seq=0,defaultHandler=null;"
            + "function send(m){var f=document.createElement('iframe');f.style.display='none';"
            + "f.src='" + BridgeWebView.MESSAGE_URL + "'+encodeURIComponent(JSON.stringify(m));"
            + "document.documentElement.appendChild(f);setTimeout(function(){f.parentNode.removeChild(f);},0);}"
            + "function callHandler(name,data,cb){var m={handlerName:name,data:data};"
            + "if(cb){var id='cb_'+(++seq)+'_'+new Date().getTime();callbacks[id]=cb;m.callbackId=id;}send(m);}"
            + "var bridge={registerHandler:function(name,h){handlers[name]=h;},callHandler:callHandler,"
            + "send:function(data,cb){callHandler(null,data,cb);},init:function(h){defaultHandler=h;},"
            + "_handleMessageFromNative:function(m){if(m.responseId){var cb=callbacks[m.responseId];"
            + "if(cb){delete callbacks[m.responseId];cb(m.responseData);}return;}"
            + "var h=handlers[m.handlerName]||defaultHandler;if(h){h(m.data,function(answer){"
            + "if(m.callbackId){send({responseId:m.callbackId,responseData:answer});}});}}};"
            + "window.WebViewJavascriptBridge=bridge;var e=document.createEvent('Events');"
            + "e.initEvent('WebViewJavascriptBridgeReady');e.bridge=bridge;document.dispatchEvent(e);})();";

    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null) {
            return false;
        }
        if (url.startsWith(BridgeWebView.MESSAGE_URL)) {
            webView.handleMessage(Uri.decode(url.substring(BridgeWebView.MESSAGE_URL.length())));
            return true;
        }
        if (onCustomShouldOverrideUrlLoading(url)) {
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }

    /**
     * For subclasses: true when the URL (not a bridge message) was handled and must not load.
     */
    protected boolean onCustomShouldOverrideUrlLoading(String url) {
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        view.loadUrl(PAGE_SIDE);
    }
}
