/*
 * Holds the fields of a payment request and turns them into a JSONObject, writing each field under
 * its KEY_ constant.
 */
package cn.uc.paysdk.core.nowpay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付参数
 */
public class PayParams {

	public static final String KEY_APP_ID = "app_id";

	public static final String KEY_PARTNER_ID = "partner_id";

	public static final String KEY_PACKAGE_VALUE = "package_value";

	public static final String KEY_PREPAY_ID = "prepay_id";

	public static final String KEY_NONCE_STR = "nonce_str";

	public static final String KEY_TIMESTAMP = "timestamp";

	public static final String KEY_SIGN = "sign";

	public String appId; // 公众账号ID

	public String partnerId; // 商户号

	public String prepayId; // 支付交易会话ID

	public String packageValue;

	public String nonceStr; // 随机字符串

	public String timestamp; // 时间戳

	public String sign; // 签名

	/**
	 * Returns null for a null argument, otherwise a new object that can hold all seven keys.
	 * JSONObject.put with a null value removes the key instead of storing it, so unset fields are
	 * left out of the result. A JSONException is printed, and the partly filled object is still
	 * returned.
	 */
	public static JSONObject toJson(PayParams params) {
		JSONObject json = null;
		if (params != null) {
			json = new JSONObject();
			try {
				json.put(KEY_APP_ID, params.appId);
				json.put(KEY_PARTNER_ID, params.partnerId);
				json.put(KEY_PACKAGE_VALUE, params.packageValue);
				json.put(KEY_PREPAY_ID, params.prepayId);
				json.put(KEY_NONCE_STR, params.nonceStr);
				json.put(KEY_TIMESTAMP, params.timestamp);
				json.put(KEY_SIGN, params.sign);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return json;
	}

}
