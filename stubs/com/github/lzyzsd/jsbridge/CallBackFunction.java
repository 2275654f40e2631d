/*
 * Stand-in for JsBridge's com.github.lzyzsd.jsbridge.CallBackFunction (not served by any registry):
 * delivers an answer to the other side of the bridge. See BridgeWebView.
 */
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {

    void onCallBack(String data);
}
