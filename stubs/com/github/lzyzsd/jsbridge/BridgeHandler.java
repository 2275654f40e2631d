/*
 * Stand-in for JsBridge's com.github.lzyzsd.jsbridge.BridgeHandler (not served by any registry): a
 * native handler the page calls by name. See BridgeWebView.
 */
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {

    void handler(String data, CallBackFunction function);
}
