package cn.uc.paysdk.core.result;

import android.text.TextUtils;

/**
 * The raw Alipay result string, "resultStatus={9000};memo={...};result={...}", read for its
 * status.
 */
public class PayResult {
	private static final String STATUS_KEY = "resultStatus={";

	/** The resultStatus part: "9000", "4000", "6001", ... ("" when absent). */
	public String statusCode = "";

	public PayResult(String raw) {
		if (TextUtils.isEmpty(raw)) {
			return;
		}
		int start = raw.indexOf(STATUS_KEY);
		if (start < 0) {
			return;
		}
		start += STATUS_KEY.length();
		int end = raw.indexOf('}', start);
		if (end > start) {
			statusCode = raw.substring(start, end).trim();
		}
	}
}
