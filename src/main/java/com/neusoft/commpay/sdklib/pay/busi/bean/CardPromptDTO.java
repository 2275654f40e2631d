package com.neusoft.commpay.sdklib.pay.busi.bean;

/**
 * 社保卡支付提示: the rows CardPayActivity shows before paying; totalFee is a decimal number as text.
 */
public class CardPromptDTO {
    private String goodsName;
    private String merchantName;
    private String totalFee;

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }
}
