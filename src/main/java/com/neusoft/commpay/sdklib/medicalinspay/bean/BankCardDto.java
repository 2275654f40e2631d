/*
 * One bound bank card as received: the card number shown as the row label, and the release-bank
 * code that picks the row background.
 */
package com.neusoft.commpay.sdklib.medicalinspay.bean;

public class BankCardDto {
	private String bankCardNo;
	private String releaseBank;
	public String getBankCardNo() {
		return bankCardNo;
	}
	public void setBankCardNo(String bankCardNo) {
		this.bankCardNo = bankCardNo;
	}
	public String getReleaseBank() {
		return releaseBank;
	}
	public void setReleaseBank(String releaseBank) {
		this.releaseBank = releaseBank;
	}
	
	

}
