/*
 * Response of the card request, holding the bound bank cards and the social-security cards; either
 * list may be null, and its readers allow for that.
 */
package com.neusoft.commpay.sdklib.medicalinspay.bean;

import java.util.List;

public class BindCardDto {
	private List<BankCardDto> bankCards;
	private List<SiCardDto> siCards;

	public List<BankCardDto> getBankCards() {
		return bankCards;
	}

	public void setBankCards(List<BankCardDto> bankCards) {
		this.bankCards = bankCards;
	}

	public List<SiCardDto> getSiCards() {
		return siCards;
	}

	public void setSiCards(List<SiCardDto> siCards) {
		this.siCards = siCards;
	}

}
