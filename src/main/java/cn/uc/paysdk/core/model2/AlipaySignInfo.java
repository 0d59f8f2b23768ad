/*
 * Parses the Alipay signing state from a login-style JSON reply and keeps the last parsed result
 * as a process-wide current value. Every flag defaults to "N" and the limit and contract id
 * default to "", so keys missing from the reply keep those defaults.
 */
package cn.uc.paysdk.core.model2;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipaySignInfo {

	public static final String ALIPAY_SIGN_INFO_KEY = "alipay_sign_info";
	public static final String IS_AVAILABLE_KEY = "is_available";
	public static final String IS_SIGN_KEY = "is_sign";
	public static final String IS_CHECKED_KEY = "is_checked";
	public static final String AMOUNT_LIMIT_KEY = "amount_limit";
	public static final String CONTRACT_ID_KEY = "contract_id";

	/**
	 * Replaced by each successful fromJson; stays null until the first reply that carries sign
	 * info.
	 */
	private static AlipaySignInfo current = null;

	private String isAvailable = "N";
	private String isSigned = "N";
	private String isChecked = "N";
	private String amountLimit = "";
	private String contractId = "";

	public String getContractId() {
		return contractId;
	}

	public void setContractId(String contractId) {
		this.contractId = contractId;
	}

	public String getAmountLimit() {
		return amountLimit;
	}

	public void setAmountLimit(String amountLimit) {
		this.amountLimit = amountLimit;
	}

	public String getIsChecked() {
		return isChecked;
	}

	public void setIsChecked(String isChecked) {
		this.isChecked = isChecked;
	}

	public String getIsSigned() {
		return isSigned;
	}

	public void setIsSigned(String isSigned) {
		this.isSigned = isSigned;
	}

	public String getIsAvailable() {
		return isAvailable;
	}

	public void setIsAvailable(String isAvailable) {
		this.isAvailable = isAvailable;
	}

	public static AlipaySignInfo getCurrent() {
		return current;
	}

	/**
	 * The value under alipay_sign_info is read as a string and then parsed as its own JSON object.
	 * An absent or empty value returns null and leaves current untouched. Malformed inner JSON
	 * throws before current changes.
	 */
	public static AlipaySignInfo fromJson(JSONObject json) throws JSONException {
		String jsonString = json.optString(ALIPAY_SIGN_INFO_KEY);
		if (TextUtils.isEmpty(jsonString)) {
			return null;
		}

		JSONObject obj = new JSONObject(jsonString);
		AlipaySignInfo info = new AlipaySignInfo();

		if (obj.has(IS_AVAILABLE_KEY)) {
			info.setIsAvailable(obj.getString(IS_AVAILABLE_KEY));
		}
		if (obj.has(IS_SIGN_KEY)) {
			info.setIsSigned(obj.getString(IS_SIGN_KEY));
		}
		if (obj.has(IS_CHECKED_KEY)) {
			info.setIsChecked(obj.getString(IS_CHECKED_KEY));
		}
		if (obj.has(AMOUNT_LIMIT_KEY)) {
			info.setAmountLimit(obj.getString(AMOUNT_LIMIT_KEY));
		}
		if (obj.has(CONTRACT_ID_KEY)) {
			info.setContractId(obj.getString(CONTRACT_ID_KEY));
		}
		current = info;
		return info;
	}

	/**
	 * Restores this instance's defaults only when some info has already been parsed into current;
	 * otherwise it does nothing.
	 */
	public void reset() {
		if (current != null) {
			isAvailable = "N";
			isSigned = "N";
			isChecked = "N";
			amountLimit = "";
			contractId = "";
		}
	}
}
