/*
 * Builds version-0 cookies that cover a whole domain, for sending with requests.
 */
package com.neusoft.commpay.base.net.helper;

import java.net.HttpCookie;

/**
 * 生成请求用的Cookie
 */
public class HttpCookieHelper {
    private HttpCookieHelper(){}

    /**
     * A cookie "name=value" for the whole domain (path "/").
     */
    public static HttpCookie genCookie(String domain, String name, String value) {
        HttpCookie cookie = new HttpCookie(name, value);
        cookie.setDomain(domain);
        cookie.setPath("/");
        // Version 0 selects the original Netscape cookie format, not RFC 2965.
        cookie.setVersion(0);
        return cookie;
    }
}
