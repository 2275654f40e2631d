package com.neusoft.commpay.sdklib.pay.card.api;

/**
 * 社保卡支付参数: param is the card pay token, balance the card's balance as text.
 */
public class CardPayParam {
    private String param;
    private String balance;

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
