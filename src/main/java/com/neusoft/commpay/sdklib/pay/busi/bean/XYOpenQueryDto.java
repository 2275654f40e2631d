package com.neusoft.commpay.sdklib.pay.busi.bean;

/**
 * 一卡通/建行支付信息: the payment page to open.
 */
public class XYOpenQueryDto {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
