/*
 * Holds shared strings: a marker value for an expired token, two base web addresses, and three
 * mobile page URLs appended to the second base.
 */
package com.neusoft.commpay.sdklib.base.global;

public class Constants {
	/** TOKEN过期标志 */
	public final static String ERROR_REFRESH_TOKEN = "ERROR_REFRESH_TOKEN";
	
	public static final String URL_PATH_SELF = "https://p.selfsite.example/";
	public static final String URL_PATH_SELF2 = "https://h5.paysite.example/";
	//银行卡绑定确认页
	public static  String url_bind_card  =URL_PATH_SELF2+"mixedpayment/mobile/bind.html";
	//历史记录页
	public static  String url_history = URL_PATH_SELF2+"mixedpayment/mobile/history.html";
	/**
	 * These page URLs are not final, so other code may reassign them at runtime.
	 */
	public static  String url_open_sicard =URL_PATH_SELF2+"mixedpayment/mobile/opensi.html";
	
}
