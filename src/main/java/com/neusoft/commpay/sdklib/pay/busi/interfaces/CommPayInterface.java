/*
 * Declares the payment backend's HTTP endpoints as a Retrofit service. An adapter such as
 * ISRestAdapter builds the implementation, each method returns a Call that the caller runs, and
 * the JSON reply is converted into the named DTO. Every endpoint asks for JSON through the Accept
 * header. Only getPayMethods and getCardPay take a token, which is sent as a query parameter. Only
 * tpaPay is a POST, and it sends its CardPayRequest as the body. siCCB and sdkOpenXY share the
 * XYOpenQueryDto reply type.
 */
package com.neusoft.commpay.sdklib.pay.busi.interfaces;

import com.neusoft.commpay.sdklib.medicalinspay.bean.BindCardDto;
import com.neusoft.commpay.sdklib.pay.busi.bean.AliPayDto;
import com.neusoft.commpay.sdklib.pay.busi.bean.CardPayRequest;
import com.neusoft.commpay.sdklib.pay.busi.bean.CardPayResponse;
import com.neusoft.commpay.sdklib.pay.busi.bean.CardPromptDTO;
import com.neusoft.commpay.sdklib.pay.busi.bean.CommPayCardDTO;
import com.neusoft.commpay.sdklib.pay.busi.bean.CommPayMethodsDTO;
import com.neusoft.commpay.sdklib.pay.busi.bean.CommPayWxInfo;
import com.neusoft.commpay.sdklib.pay.busi.bean.CommUnionPayInfo;
import com.neusoft.commpay.sdklib.pay.busi.bean.ICBCQueryDto;
import com.neusoft.commpay.sdklib.pay.busi.bean.OpenQueryDto;
import com.neusoft.commpay.sdklib.pay.busi.bean.XYOpenQueryDto;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Every path starts with a slash, so Retrofit resolves it from the root of the base URL's host and
 * drops any path the base URL carries. For a base URL whose path is /api/, doCardPay still
 * requests /payment/pub/paymentsdk/sicard/info on that host.
 */
public interface CommPayInterface {

	/**
	 * 医保卡
	 */
	@Headers("Accept:application/json")
	@GET("/payment/pub/paymentsdk/sicard/info")
	Call<CommPayCardDTO> doCardPay();

	/**
	 * 查询银联支付信息
	 */
	@Headers("Accept:application/json")
	@GET("/payment/pub/paymentsdk/unionpay/info")
	Call<CommUnionPayInfo> doUnionPay();

	/**
	 * 查询微信支付信息
	 */
	@Headers("Accept:application/json")
	@GET("/payment/pub/paymentsdk/tenpay/info")

	Call<CommPayWxInfo> doWxPay();

	/**
	 * 获取当前支付的方式
	 */
	@Headers("Accept:application/json")
	@GET("/payment/pub/paymentsdk/methods")
	Call<CommPayMethodsDTO> getPayMethods(@Query("token") String token);

	/**
	 * 获取所有绑定的卡
	 */
	@Headers("Accept:application/json")
	@GET("/mixedpayment/sdk/cards")
	Call<BindCardDto> getCards();

	/**
	 * 查询医保卡信息
	 */
	@Headers("Accept:application/json")
	@GET("/payment/pub/sicardsdk/prompt")
	Call<CardPromptDTO> getCardPay(@Query("token") String token);

	/**
	 * 医保卡扣款
	 */
	@Headers("Accept:application/json")
	@POST("/payment/pub/sicardsdk/pay")
	Call<CardPayResponse> tpaPay(@Body CardPayRequest request);

	/**
	 * 支付宝
	 */
	@Headers("Accept:application/json")
	@GET("/payment/pub/paymentsdk/alipay/recall/application")
	Call<AliPayDto> siAliPay();
	/**
	 * ICBC
	 */
	@Headers("Accept:application/json")
	@GET("/payment/pub/paymentsdk/icbc/info")
	Call<ICBCQueryDto> siICBC();
	/**
	 * CCB
	 */
	@Headers("Accept:application/json")
	@GET("/payment/pub/paymentsdk/ccb/info")
	Call<XYOpenQueryDto> siCCB();
	/**
	 * 银联 后台
	 */
	@Headers("Accept:application/json")
	@GET("/payment/pub/paymentsdk/unionpay/token/sdkOpenQueryBack")
	Call<OpenQueryDto> sdkOpenQueryBack();
	/**
	 * 银联 前台
	 */
	@Headers("Accept:application/json")
	@GET("/payment/pub/paymentsdk/unionpay/token/sdkOpenQueryFront")
	Call<OpenQueryDto> sdkOpenQueryFront();
	/**
	 * 一卡通信息
	 */
	@Headers("Accept:application/json")
	@GET("/payment/pub/paymentsdk/onecard/info/picc")
	Call<XYOpenQueryDto> sdkOpenXY();

}
