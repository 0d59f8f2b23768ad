package cn.uc.paysdk.core.ui.util;

/**
 * Groups the digits of a card number, e.g. "6222 0000 1111".
 */
public class CardFormatter {

	/**
	 * Drops whitespace, keeps at most maxLen characters and puts the separator after each group
	 * of groupLen characters. A null number gives "".
	 */
	public static String format(String number, int groupLen, String separator, int maxLen) {
		if (number == null) {
			return "";
		}
		String compact = number.replaceAll("\\s*", "");
		if (maxLen > 0 && compact.length() > maxLen) {
			compact = compact.substring(0, maxLen);
		}
		if (groupLen <= 0 || separator == null) {
			return compact;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < compact.length(); i++) {
			if (i > 0 && i % groupLen == 0) {
				sb.append(separator);
			}
			sb.append(compact.charAt(i));
		}
		return sb.toString();
	}
}
