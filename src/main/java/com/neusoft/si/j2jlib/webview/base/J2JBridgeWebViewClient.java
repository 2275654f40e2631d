package com.neusoft.si.j2jlib.webview.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.neusoft.si.j2jlib.webview.BaseSiWebViewActivity;

public class J2JBridgeWebViewClient extends BridgeWebViewClient {

    BridgeWebView webView;
    Context context;
    public J2JBridgeWebViewClient(BridgeWebView webView) {
        super(webView);
        this.context = webView.getContext();
        this.webView = webView;
    }

    public J2JBridgeWebViewClient(Context context, BridgeWebView webView) {
        super(webView);
        this.context = context;
        this.webView = webView;
    }

    @Override
    protected boolean onCustomShouldOverrideUrlLoading(String url) {
        try {
            if( !url.startsWith("weixin://")
                    && !url.startsWith("alipays://")
                    && !url.startsWith("mailto:")
                    && !url.startsWith("tel:")){
                // Returning false leaves the load to the web view.
                return false;
            }
            // 交由外部应用处理
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
            return true;
        } catch (Exception ex) {
            // startActivity throws when no app handles the scheme. Only for weixin links is the
            // user told, and the main page is reloaded from BaseSiWebViewActivity's static URL,
            // with its headers when any are set.
            if(url.startsWith("weixin://")){
                Toast.makeText(context, "尚未安装微信，无法使用微信支付", Toast.LENGTH_SHORT)
                        .show();

                // 重新加载主页面
                if(BaseSiWebViewActivity.loadHeaders!=null){
                    webView.loadUrl(BaseSiWebViewActivity.URL, BaseSiWebViewActivity.loadHeaders);
                }else{
                    webView.loadUrl(BaseSiWebViewActivity.URL);
                }
            }
            return false;
        }
    }

}
