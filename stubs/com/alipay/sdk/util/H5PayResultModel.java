/*
 * Stand-in for the Alipay SDK's com.alipay.sdk.util.H5PayResultModel: the answer of PayTask.h5Pay
 * (result code and the URL the page goes to next).
 */
package com.alipay.sdk.util;

public class H5PayResultModel {

    private String resultCode;
    private String returnUrl;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }
}
