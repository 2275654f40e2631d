/*
 * Mutable bean for a social security card, holding the holder's name and card number with plain
 * getters and setters.
 */
package com.neusoft.commpay.sdklib.medicalinspay.bean;

/**
 * 社保卡: holder name and card number.
 */
public class SiCardDto {
    private String name;
    private String cardNo;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }
}
