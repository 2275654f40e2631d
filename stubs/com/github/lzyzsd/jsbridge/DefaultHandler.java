/*
 * Stand-in for JsBridge's com.github.lzyzsd.jsbridge.DefaultHandler (not served by any registry):
 * the handler for page messages that name no registered handler; it answers with nothing (null).
 */
package com.github.lzyzsd.jsbridge;

public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack(null);
        }
    }
}
