package com.neusoft.commpay.sdklib.pay.busi.bean;

/**
 * 银联支付信息: the transaction number for the UnionPay plugin.
 */
public class CommUnionPayInfo {
    private String tn;

    public String getTn() {
        return tn;
    }

    public void setTn(String tn) {
        this.tn = tn;
    }
}
