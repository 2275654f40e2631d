/*
 * Plain holder for the three text fields of a card debit reply; nothing here checks or defaults
 * them, so any field is null until set.
 */
package com.neusoft.commpay.sdklib.pay.busi.bean;

/**
 * 社保卡扣款结果, reported to the CardPayAgent as it is.
 */
public class CardPayResponse {
    private String errorCode;
    private String errorMessage;
    /**
     * Free text: this class defines no set of allowed states.
     */
    private String state;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
