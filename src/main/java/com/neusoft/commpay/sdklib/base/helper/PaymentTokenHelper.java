/*
 * Stores the payment token in a static field and builds cookies from it for the COMM_API_URL host.
 * loadHttpCookie and loadHttpAccessCookie rebuild on every call, without checking for a cached
 * cookie. They put the same token value under the name PAYMENT_TOKEN or "access", and both write
 * the one shared httpCookie field. That field therefore holds whichever cookie was built last, or
 * the one set by saveAuthToken.
 */
package com.neusoft.commpay.sdklib.base.helper;

import android.content.Context;

import com.neusoft.si.base.core.utils.LogUtil;
import com.neusoft.commpay.base.net.helper.HttpCookieHelper;
import com.neusoft.commpay.sdklib.BuildConfig;
import com.neusoft.commpay.sdklib.base.bean.AuthToken;

import java.net.HttpCookie;

/**
 * 支付token存取
 */
public class PaymentTokenHelper {
    private final static String SP_TOKEN = "neusoft.sp.PAYMENT_TOKEN";

    public final static String COOKIE_TOKEN = "PAYMENT_TOKEN";
    public final static String COOKIE = "access";

    private static HttpCookie httpCookie;

    private static AuthToken authToken;

    /**
     * 从内存中加载AuthToken
     *
     * @param context
     * @return
     */
    public static AuthToken loadAuthToken(Context context) {
        // Public, unlike the other helpers; returns null before saveAuthToken or after
        // clearAuthToken.
        return authToken;
    }

    /**
     * 加载并转换为HttpCookie
     *
     * @param context
     * @return
     */
    public static HttpCookie loadHttpCookie(Context context){
            try {
                // If no token is saved, getToken throws and is logged, and the method returns
                // whatever the field already held: an earlier cookie or null.
                httpCookie = HttpCookieHelper.genCookie(BuildConfig.COMM_API_URL, COOKIE_TOKEN, loadAuthToken(context).getToken());
            } catch (Exception e) {
                LogUtil.e(PaymentTokenHelper.class, e.getMessage());
            }
        return httpCookie;
    }

    /**
     * 加载并转换为access HttpCookie
     *
     * @param context
     * @return
     */
    public static HttpCookie loadHttpAccessCookie(Context context){
            try {
                // Same token value under the cookie name "access"; this replaces any PAYMENT_TOKEN
                // cookie held in the shared field.
                httpCookie = HttpCookieHelper.genCookie(BuildConfig.COMM_API_URL, COOKIE, loadAuthToken(context).getToken());
            } catch (Exception e) {
                LogUtil.e(PaymentTokenHelper.class, e.getMessage());
            }
        return httpCookie;
    }

    /**
     * 读取Token
     *
     * @param context
     * @return
     */
    public static String loadToken(Context context) {
        // Throws NullPointerException when no payment token has been saved.
        return loadAuthToken(context).getToken();
    }

    /**
     * 读取Refresh Token
     *
     * @param context
     * @return
     */
    public static String loadRToken(Context context) {
        return loadAuthToken(context).getRefreshToken();
    }

    /**
     * 保存AuthToken信息
     *
     * @param context
     * @param authToken
     */
    public static void saveAuthToken(Context context, AuthToken authToken){
        try {
            PaymentTokenHelper.authToken = authToken;
            // A null argument nulls the field and then throws here; the exception is logged and
            // the earlier cookie stays.
            saveHttpCookie(authToken.getToken());
        } catch (Exception e) {
            LogUtil.e(PaymentTokenHelper.class, e.getMessage());
        }
    }

    /**
     * 清除AuthToken信息
     *
     * @param context
     */
    public static void clearAuthToken(Context context) {
        try {
            authToken = null;
            clearHttpCookie();
        } catch (Exception e) {
            LogUtil.e(PaymentTokenHelper.class, e.getMessage());
        }
    }


    private static void saveHttpCookie(String token){
        clearHttpCookie();
        // saveAuthToken always yields the PAYMENT_TOKEN cookie, never the "access" one.
        httpCookie = HttpCookieHelper.genCookie(BuildConfig.COMM_API_URL, COOKIE_TOKEN, token);
    }

    private static void clearHttpCookie(){
        httpCookie = null;
    }
}
