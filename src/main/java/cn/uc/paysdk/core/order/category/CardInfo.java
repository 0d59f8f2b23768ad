package cn.uc.paysdk.core.order.category;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One recharge-card type of a CardRule: the accepted face values, the sub-card formats (card
 * number length, password lengths) and the tip shown when an input matches.
 * Read from the auth reply: rule.{cardType} = {"amounts":[..], "tips":"..",
 * "sub_cards":[{"card_no_length":n, "psw_lengths":[..], "amounts":[..]}]}.
 */
public class CardInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int MAX_CARD_NO_LENGTH = 20;

	public static final int MAX_PSW_LENGTH = 20;

	private String cardType;
	private List<Integer> amounts = new ArrayList<Integer>();
	private List<SubCard> subCards = new ArrayList<SubCard>();
	private String tipText;

	/**
	 * @return null when json is null or lists no sub card
	 */
	public static CardInfo fromJson(JSONObject json) {
		if (json == null) {
			return null;
		}
		JSONArray subArray = json.optJSONArray("sub_cards");
		if (subArray == null || subArray.length() == 0) {
			return null;
		}
		CardInfo info = new CardInfo();
		info.amounts = toIntList(json.optJSONArray("amounts"));
		info.tipText = json.optString("tips");
		for (int i = 0; i < subArray.length(); i++) {
			JSONObject jSub = subArray.optJSONObject(i);
			if (jSub == null) {
				continue;
			}
			SubCard sub = new SubCard();
			sub.cardNoLength = jSub.optInt("card_no_length");
			sub.pswLengths = toIntList(jSub.optJSONArray("psw_lengths"));
			sub.amounts = toIntList(jSub.optJSONArray("amounts"));
			info.subCards.add(sub);
		}
		return info;
	}

	private static List<Integer> toIntList(JSONArray array) {
		List<Integer> list = new ArrayList<Integer>();
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				list.add(array.optInt(i));
			}
		}
		return list;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public List<Integer> getAmounts() {
		return amounts;
	}

	public List<SubCard> getSubCards() {
		return subCards;
	}

	public String getTipText() {
		return tipText;
	}

	@Override
	public String toString() {
		return "CardInfo{cardType='" + cardType + "', amounts=" + amounts + ", subCards=" + subCards + "}";
	}

	/**
	 * One card-number format; empty amounts accept every amount of its CardInfo.
	 */
	public static class SubCard implements Serializable {

		private static final long serialVersionUID = 1L;

		public int cardNoLength;
		public List<Integer> pswLengths = new ArrayList<Integer>();
		public List<Integer> amounts = new ArrayList<Integer>();

		@Override
		public String toString() {
			return "SubCard{cardNoLength=" + cardNoLength + ", pswLengths=" + pswLengths + ", amounts=" + amounts + "}";
		}
	}
}
