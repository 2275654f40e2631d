/*
 * Stand-in for the ICBC pay SDK's com.icbc.paysdk.IAliPayResultHandler (billing; not served by any
 * registry): receives the status of an Alipay pay made through ICBC.
 */
package com.icbc.paysdk;

public interface IAliPayResultHandler {

    void onResp(String resultStatus);
}
