/*
 * A plain key and value pair with no checks, so either may be null. XYWebviewActivity sets the key
 * to PAYMENT_TOKEN and takes the value from its resText intent extra.
 */
package com.neusoft.si.j2jlib.webview.bean;

/**
 * 写入页面Cookie的登录token: the cookie tokenKey=tokenValue for the page's domain.
 */
public class TokenParam {
    private String tokenKey;
    private String tokenValue;

    public String getTokenKey() {
        return tokenKey;
    }

    public void setTokenKey(String tokenKey) {
        this.tokenKey = tokenKey;
    }

    public String getTokenValue() {
        return tokenValue;
    }

    public void setTokenValue(String tokenValue) {
        this.tokenValue = tokenValue;
    }
}
