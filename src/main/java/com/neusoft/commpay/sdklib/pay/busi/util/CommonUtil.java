package com.neusoft.commpay.sdklib.pay.busi.util;

import java.net.HttpCookie;

import retrofit2.Response;

public class CommonUtil {

    private CommonUtil() {
    }

    /**
     * 从响应的Set-Cookie头中取出指定Cookie的值
     *
     * @return the value, or null when the reply sets no cookie of that name
     */
    public static String getTokenFromResponse(String cookieName, Response<?> response) {
        if (response == null) {
            return null;
        }
        for (String header : response.headers().values("Set-Cookie")) {
            try {
                for (HttpCookie cookie : HttpCookie.parse(header)) {
                    if (cookie.getName().equals(cookieName)) {
                        return cookie.getValue();
                    }
                }
            } catch (IllegalArgumentException e) {
                // not a cookie: skip it
            }
        }
        return null;
    }
}
