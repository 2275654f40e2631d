package com.neusoft.commpay.sdklib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.neusoft.commpay.sdklib";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "partner";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "1.0.4";

  /* Uris */
  public static final String API_ENV = "dev";
  public static final String API_URL_MED = "/mixedpayment";
  public static final String API_URL_ADDIX = "/payment/pub";
  public static final String COMM_API_URL = "api.payhost.example";
  public static final String API_URL_ONECARD = "/paymentsdk/onecard/info/partner";

  /*H5支付地址*/
  public static final String H5_PAY_URL = "https://h5.paysite.example/payment/mobile/module_sipay_unionpay.html?token=";
}
