/*
 * Checks and formats bank card numbers within a 10 to 20 character bound, and holds the TAG_UNBIND
 * view tag that the card list uses for its unbind button.
 */
package cn.uc.paysdk.core.paytype.bankcard;

import android.text.TextUtils;

import cn.uc.paysdk.core.ui.util.CardFormatter;

public class BankCardUtils {

	public static final int TAG_UNBIND = 9871354;

	public static final int MIN_CARD_LENGTH = 10;

	public static final int MAX_CARD_LENGTH = 20;

	public static boolean enabled = false;

	/**
	 * 是否合法的银行卡号：去掉空白后长度在10到20之间
	 * 
	 * @param card 银行卡号
	 * @return 是否合法
	 */
	public static boolean isValidCardNumber(String card) {
		// Every run of whitespace is removed first, so "6222 0000 1111" becomes "622200001111" (12
		// characters, valid). A null card throws NullPointerException.
		String cardStr = card.replaceAll("\\s*", "");
		return !TextUtils.isEmpty(cardStr) && (cardStr.length() >= 10)
				&& (cardStr.length() <= MAX_CARD_LENGTH);
	}

	public static String formatCardNumber(String number, int compactNumLength,
			String separator) {
		return CardFormatter.format(number, compactNumLength, separator,
				MAX_CARD_LENGTH);
	}
}
