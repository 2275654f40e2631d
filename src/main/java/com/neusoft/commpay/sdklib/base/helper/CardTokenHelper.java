/*
 * Keeps a separate card token in memory in the same way: a static AuthToken plus a cached
 * HttpCookie named CARD_TOKEN for the COMM_API_URL host. saveAuthToken sets both, clearAuthToken
 * nulls both, and loadHttpCookie builds the cookie only when the cache is empty. Both fields are
 * static, so they are shared across every caller in the process.
 */
package com.neusoft.commpay.sdklib.base.helper;

import android.content.Context;

import com.neusoft.si.base.core.utils.LogUtil;
import com.neusoft.commpay.base.net.helper.HttpCookieHelper;
import com.neusoft.commpay.sdklib.BuildConfig;
import com.neusoft.commpay.sdklib.base.bean.AuthToken;

import java.net.HttpCookie;

public class CardTokenHelper {
    private final static String SP_TOKEN = "neusoft.sp.CARD_TOKEN";

    /**
     * Public, so other code can refer to the cookie by this name.
     */
    public final static String COOKIE_TOKEN = "CARD_TOKEN";

    private static HttpCookie httpCookie;

    private static AuthToken authToken;

    /**
     * 从内存中加载AuthToken
     *
     * @param context
     * @return
     */
    private static AuthToken loadAuthToken(Context context){
        return authToken;
    }

    /**
     * 加载并转换为HttpCookie
     *
     * @param context
     * @return
     */
    public static HttpCookie loadHttpCookie(Context context){
        if(httpCookie==null){
            try {
                // Without a saved token, getToken on null throws; this is logged, null is
                // returned, and later calls retry the build.
                httpCookie = HttpCookieHelper.genCookie(BuildConfig.COMM_API_URL, COOKIE_TOKEN, loadAuthToken(context).getToken());
            } catch (Exception e) {
                LogUtil.e(CardTokenHelper.class, e.getMessage());
            }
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
        // Throws NullPointerException if no card token has been saved.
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
            CardTokenHelper.authToken = authToken;
            // A null argument nulls the field, then throws here and is logged, leaving any earlier
            // cookie cached.
            saveHttpCookie(authToken.getToken());
        } catch (Exception e) {
            LogUtil.e(CardTokenHelper.class, e.getMessage());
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
            LogUtil.e(CardTokenHelper.class, e.getMessage());
        }
    }


    private static void saveHttpCookie(String token){
        // Clearing first ensures a failing genCookie leaves no cookie from the old token.
        clearHttpCookie();
        httpCookie = HttpCookieHelper.genCookie(BuildConfig.COMM_API_URL, COOKIE_TOKEN, token);
    }

    private static void clearHttpCookie(){
        httpCookie = null;
    }
}
