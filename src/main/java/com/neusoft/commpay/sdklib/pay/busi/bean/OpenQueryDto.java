package com.neusoft.commpay.sdklib.pay.busi.bean;

/**
 * 银联无卡支付开通查询: the page that opens or pays with a card.
 */
public class OpenQueryDto {
    private String tokenUrl;

    public String getTokenUrl() {
        return tokenUrl;
    }

    public void setTokenUrl(String tokenUrl) {
        this.tokenUrl = tokenUrl;
    }
}
