package com.neusoft.commpay.sdklib.pay.busi.bean;

/**
 * 支付宝下单信息: the signed order string handed to the Alipay SDK.
 */
public class AliPayDto {
    private String orderStr;

    public String getOrderStr() {
        return orderStr;
    }

    public void setOrderStr(String orderStr) {
        this.orderStr = orderStr;
    }
}
