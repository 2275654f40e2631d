package com.neusoft.commpay.sdklib.conpayment.manager;

/**
 * 医保聚合支付的回调代理: ConPaymentManager holds the one given to run until cancel.
 */
public interface ConPaymentAgent {
}
