/*
 * Carries one text field, pass, for a card debit request, with no checks on it.
 */
package com.neusoft.commpay.sdklib.pay.busi.bean;

/**
 * 社保卡扣款请求.
 */
public class CardPayRequest {
    private String pass;

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }
}
