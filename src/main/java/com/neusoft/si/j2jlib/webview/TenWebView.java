/*
 * A BridgeWebView subclass that adds no behaviour of its own. The two constructors let it be built
 * in code or inflated from a layout with attributes.
 */
package com.neusoft.si.j2jlib.webview;

import android.content.Context;
import android.util.AttributeSet;

import com.github.lzyzsd.jsbridge.BridgeWebView;

/**
 * 腾讯X5内核的JsBridge WebView, as the fragment_base_si_web_view layout holds it.
 */
public class TenWebView extends BridgeWebView {

    public TenWebView(Context context) {
        super(context);
    }

    public TenWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
