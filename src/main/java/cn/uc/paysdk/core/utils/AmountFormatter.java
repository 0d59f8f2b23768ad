package cn.uc.paysdk.core.utils;

import android.text.TextUtils;

import java.math.BigDecimal;

/**
 * Formats amount text for display.
 */
public class AmountFormatter {

	private AmountFormatter() {
	}

	/**
	 * Rounds half-up to scale decimals. With fixedScale the result always has scale decimals
	 * ("6" -> "6.00"); without it, trailing zeros are dropped ("6.50" -> "6.5", "6.00" -> "6").
	 * Text that is not a number is returned unchanged ("" for null).
	 */
	public static String format(String amount, boolean fixedScale, int scale) {
		if (TextUtils.isEmpty(amount)) {
			return amount == null ? "" : amount;
		}
		BigDecimal value;
		try {
			value = new BigDecimal(amount.trim()).setScale(scale, BigDecimal.ROUND_HALF_UP);
		} catch (NumberFormatException e) {
			return amount;
		}
		if (fixedScale) {
			return value.toPlainString();
		}
		if (value.signum() == 0) {
			return "0";
		}
		return value.stripTrailingZeros().toPlainString();
	}
}
