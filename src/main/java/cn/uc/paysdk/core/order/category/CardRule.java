/*
 * Holds the recharge-card rule of category "3" as a list of CardInfo, one per card type, kept as
 * the category's rule.
 */
package cn.uc.paysdk.core.order.category;

import java.io.Serializable;
import java.util.List;

/**
 * Recharge-card rule of category "3": one CardInfo per card type.
 */
public class CardRule implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until set; the getter and setter share the list without copying it.
	 */
	private List<CardInfo> cardInfoList;

	public List<CardInfo> getCardInfoList() {
		return cardInfoList;
	}

	public void setCardInfoList(List<CardInfo> cardInfoList) {
		this.cardInfoList = cardInfoList;
	}

	@Override
	public String toString() {
		return "CardRule{cardInfoList=" + cardInfoList + "}";
	}
}
