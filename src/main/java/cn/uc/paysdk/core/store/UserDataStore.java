/*
 * Keeps small per-user values as strings in the "userdata" preferences: a customer-service
 * contact, a phone number, the Alipay quick-pay check state and a monthly SMS failure counter. The
 * static methods share one class lock, so the nested calls inside this class stay atomic with
 * respect to each other. Each write uses commit, which completes synchronously before the method
 * returns.
 */
package cn.uc.paysdk.core.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.uc.paysdk.framework.common.PaySdk;

import java.util.Calendar;

public class UserDataStore {
	private static final String PREF_NAME = "userdata";

	private static final String CS_CONTACT_KEY = "cs_contact";
	private static final String PHONE_NUMBER_KEY = "phoneNumber";
	private static final String SMS_FAIL_COUNT_KEY = "sms_fail_count";
	private static final String SMS_FAIL_COUNT_MONTH_KEY = "sms_fail_count_month";
	private static final String ALIPAY_QUICK_CHECKED_KEY = "alipay_quick_checked";

	public static synchronized void putValue(Context context, String key,
			String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Missing keys read as "", never null.
	 */
	public static synchronized String getValue(Context context, String key) {
		String value = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE).getString(key, "");
		if (TextUtils.isEmpty(value)) {
			value = "";
		}

		return value;
	}

	public static String getCsContact(Context context) {
		return getValue(context, CS_CONTACT_KEY);
	}

	public static void setCsContact(Context context, String cs_contact) {
		putValue(context, CS_CONTACT_KEY, cs_contact);
	}

	/**
	 * True once any value has been stored, even "0"; isQuickChecked also requires that value not
	 * to be "0".
	 */
	public static boolean hasQuickChecked(Context context) {
		String checked = getValue(context, ALIPAY_QUICK_CHECKED_KEY);
		return !TextUtils.isEmpty(checked);
	}

	public static boolean isQuickChecked(Context context) {
		String checked = getValue(context, ALIPAY_QUICK_CHECKED_KEY);
		return !TextUtils.isEmpty(checked) && !checked.equalsIgnoreCase("0");
	}

	public static void setQuickChecked(Context context, boolean checked) {
		putValue(context, ALIPAY_QUICK_CHECKED_KEY, checked ? "1" : "0");
	}

	public static synchronized void setPhoneNumber(Context context,
												   String phoneNumber) {
		putValue(context, PHONE_NUMBER_KEY, phoneNumber);
	}

	/**
	 * Falls back to PaySdk.maskedPhone only when no number has been stored.
	 */
	public static synchronized String getPhoneNumber(Context context) {
		String phoneNumber = getValue(context, PHONE_NUMBER_KEY);
		if (TextUtils.isEmpty(phoneNumber)
				&& !TextUtils.isEmpty(PaySdk.maskedPhone)) {
			phoneNumber = PaySdk.maskedPhone;
		}

		return phoneNumber;
	}

	/**
	 * Reads a separate preference file, not the userdata file.
	 */
	public static synchronized String getGameCi(Context context) {
		String ci = context.getSharedPreferences("cn.uc.gamesdk.pref",
				Context.MODE_PRIVATE).getString("cn.uc.gamesdk.ci", "");
		if (TextUtils.isEmpty(ci)) {
			ci = "";
		}

		return ci;
	}

	public static synchronized int getSmsFailCount(Context context) {
		int i = 0;
		String yearmouth = getSmsFailMonth(context);
		// Year followed by zero-based Calendar.MONTH with no separator, so January is the year
		// followed by "0".
		String ymNow = new StringBuilder()
				.append(Calendar.getInstance().get(Calendar.YEAR))
				.append(Calendar.getInstance().get(Calendar.MONTH)).toString();

		if (ymNow.equalsIgnoreCase(yearmouth)) {
			i = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
					.getInt(SMS_FAIL_COUNT_KEY, 0);
		} else {
			// On the first read in a new month, the count is reset to 0 and the month is stored,
			// so old failures never carry over.
			setSmsFailCount(context, 0);
			setSmsFailMonth(context, ymNow);
		}
		return i;
	}

	public static synchronized void setSmsFailCount(Context context, int value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE).edit();
		editor.putInt(SMS_FAIL_COUNT_KEY, value);
		editor.commit();
	}

	/**
	 * Calling getSmsFailCount first applies any month rollover, so the first failure in a new
	 * month stores 1.
	 */
	public static synchronized void incrementSmsFailCount(Context context) {
		int count = getSmsFailCount(context);
		count++;
		setSmsFailCount(context, count);
	}

	private static synchronized String getSmsFailMonth(Context context) {
		return getValue(context, SMS_FAIL_COUNT_MONTH_KEY);
	}

	private static synchronized void setSmsFailMonth(Context context,
			String value) {
		putValue(context, SMS_FAIL_COUNT_MONTH_KEY, value);
	}

}
