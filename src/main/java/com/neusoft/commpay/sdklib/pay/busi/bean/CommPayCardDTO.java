package com.neusoft.commpay.sdklib.pay.busi.bean;

/**
 * 社保卡支付信息: the card pay token and the card's balance as text.
 */
public class CommPayCardDTO {
    private String token;
    private String balance;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }
}
