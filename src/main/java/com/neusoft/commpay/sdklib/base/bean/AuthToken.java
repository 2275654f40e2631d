/*
 * Plain holder of an auth token and its refresh token, each set and read separately with no
 * checks.
 */
package com.neusoft.commpay.sdklib.base.bean;

/**
 * 认证令牌: the token and its refresh token.
 */
public class AuthToken {
    private String token;
    private String refreshToken;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
