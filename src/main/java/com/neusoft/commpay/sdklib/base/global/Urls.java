/*
 * Collects the relative endpoint paths of the SDK. Each path is one of the BuildConfig base
 * segments plus a suffix, so changing API_URL_MED or API_URL_ADDIX moves every endpoint built on
 * it. All of these are compile-time constants, which Java inlines into the classes that use them,
 * so a change here or in BuildConfig needs those classes recompiled.
 */
package com.neusoft.commpay.sdklib.base.global;

import com.neusoft.commpay.sdklib.BuildConfig;

public class Urls {
	/**
	 * This is the only endpoint under API_URL_MED, resolving to /mixedpayment/sdk/cards.
	 */
	public static final String cardsList = BuildConfig.API_URL_MED +"/sdk/cards";
	//支付方式列表
	public static final String siMethods =BuildConfig.API_URL_ADDIX +"/paymentsdk/methods";
	public static final String siCard = BuildConfig.API_URL_ADDIX + "/paymentsdk/sicard/info";
	// 建行卡
	public static final String siCCB = BuildConfig.API_URL_ADDIX + "/paymentsdk/ccb/info";
	//微信
	public static final String siWx = BuildConfig.API_URL_ADDIX + "/paymentsdk/tenpay/info";
	//工行
	public static final String siICBC  = BuildConfig.API_URL_ADDIX + "/paymentsdk/icbc/info";
	//支付宝
	public static final String siAliPay = BuildConfig.API_URL_ADDIX + "/paymentsdk/alipay/recall/application";
	//银联
	public static final String siUnionPay = BuildConfig.API_URL_ADDIX + "/paymentsdk/unionpay/info";
	/**
	 * The whole suffix comes from BuildConfig.API_URL_ONECARD, giving
	 * /payment/pub/paymentsdk/onecard/info/partner with the values shown.
	 */
	public static final String sdkOpenXY = BuildConfig.API_URL_ADDIX + BuildConfig.API_URL_ONECARD;

	//开通查询（前端）
	public static final String sdkOpenQueryFront = BuildConfig.API_URL_ADDIX + "/paymentsdk/unionpay/token/sdkOpenQueryFront";
	//开通查询（后台）
	public static final String sdkOpenQueryBack = BuildConfig.API_URL_ADDIX + "/paymentsdk/unionpay/token/sdkOpenQueryBack";
	//刷卡支付
	public static final String siCardPay = BuildConfig.API_URL_ADDIX + "/sicardsdk/pay";

	//刷卡支付提示
	public static final String siCardPrompt = BuildConfig.API_URL_ADDIX + "/sicardsdk/prompt";
}
