/*
 * Keeps the current auth token in a static field and builds from it an HttpCookie named "token"
 * for the COMM_API_URL host. saveAuthToken stores the token and rebuilds the cookie at once.
 * clearAuthToken drops both. loadHttpCookie builds the cookie only when none is cached. State is
 * process-wide and held only in memory, so readers need a prior saveAuthToken in the same process.
 */
package com.neusoft.commpay.sdklib.base.helper;

import android.content.Context;

import com.neusoft.si.base.core.utils.LogUtil;
import com.neusoft.commpay.base.net.helper.HttpCookieHelper;
import com.neusoft.commpay.sdklib.BuildConfig;
import com.neusoft.commpay.sdklib.base.bean.AuthToken;

import java.net.HttpCookie;

public class AuthTokenHelper {
    private final static String SP_TOKEN = "neusoft.sp.TOKEN";

    private static HttpCookie httpCookie;

    //Cookie中保留一份
    private final static String COOKIE_TOKEN = "token";

    private static AuthToken authToken;

    /**
     * 从内存中加载AuthToken
     *
     * @param context
     * @return
     */
    private static AuthToken loadAuthToken(Context context){

    	// Returns null before any saveAuthToken and after clearAuthToken.
    	return authToken;
    }

    /**
     * 加载并转换为HttpCookie
     *
     * @param context
     * @return
     */
    public  static HttpCookie loadHttpCookie(Context context){
        if(httpCookie==null){
            try {
                // With no token saved, getToken on null throws; the exception is logged, null is
                // returned, and the next call tries again.
                httpCookie = HttpCookieHelper.genCookie(BuildConfig.COMM_API_URL, COOKIE_TOKEN, loadAuthToken(context).getToken());
            } catch (Exception e) {
                LogUtil.e(AuthTokenHelper.class, e.getMessage());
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
        // Throws NullPointerException when no token has been saved.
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
     * 保存AuthToken信息,共用一个httpCookie
     *
     * @param context
     * @param authToken
     */
    public static void saveAuthToken(Context context, AuthToken authToken){
        try {

        	AuthTokenHelper.authToken = authToken;
        	// A null authToken sets the field to null, then getToken throws and is logged, so the
        	// earlier cookie stays cached.
        	saveHttpCookie(authToken.getToken());
        } catch (Exception e) {
            LogUtil.e(AuthTokenHelper.class, e.getMessage());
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
            LogUtil.e(AuthTokenHelper.class, e.getMessage());
        }
    }


    private static void saveHttpCookie(String token){
        // Clearing first means a failing genCookie leaves no cookie from the previous token
        // behind.
        clearHttpCookie();
        httpCookie = HttpCookieHelper.genCookie(BuildConfig.COMM_API_URL, COOKIE_TOKEN, token);
    }

    private static void clearHttpCookie(){
        httpCookie = null;
    }

    
}
