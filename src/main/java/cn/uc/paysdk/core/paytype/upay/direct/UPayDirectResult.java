/*
 * Parses a U-point direct-payment JSON response into four string fields: trade id, order amount,
 * order time and pay result. The STATUS_ constants name the pay_result codes for success, pending
 * and failure.
 */
package cn.uc.paysdk.core.paytype.upay.direct;

import android.text.TextUtils;

import cn.uc.paysdk.lib.logger.Logs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * U点直接支付返回结果
 * 
 */
public class UPayDirectResult {
	public static final String STATUS_SUCCESS = "00";
	public static final String STATUS_PENDING = "01";
	public static final String STATUS_FAILED = "02";
	private static final String TAG = "UPayDirectRequest";
	// 返回字段
	// 交易id
	private String tradeId = null;
	// 订单金额
	private String orderAmount = null;
	// 下单时间
	private String orderTime = null;
	// 交易状态 00成功 01处理中 02失败
	private String payResult = null;

	/**
	 * Returns null for a null or empty string. optString gives "" for a missing key, so a response
	 * without pay_result produces an empty result, not null. Malformed JSON is printed, and an
	 * object with every field still null is returned.
	 */
	public static UPayDirectResult parse(String directUPayRes) {
		if (TextUtils.isEmpty(directUPayRes)) {
			return null;
		}
		Logs.d(TAG, "request directUPay start parse response");
		UPayDirectResult upayRes = new UPayDirectResult();
		try {
			JSONObject resJson = new JSONObject(directUPayRes);
			upayRes.setTradeId(resJson.optString("trade_id"));
			upayRes.setOrderAmount(resJson.optString("order_amt"));
			upayRes.setOrderTime(resJson.optString("order_time"));
			upayRes.setPayResult(resJson.optString("pay_result"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return upayRes;
	}

	@Override
	public String toString() {
		return "UPayDirectResult [tradeId=" + tradeId + ", orderAmount="
				+ orderAmount + ", orderTime=" + orderTime + ", payResult="
				+ payResult + "]";
	}

	public String getTradeId() {
		return tradeId;
	}

	public void setTradeId(String tradeId) {
		this.tradeId = tradeId;
	}

	public String getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(String orderAmount) {
		this.orderAmount = orderAmount;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getPayResult() {
		return payResult;
	}

	public void setPayResult(String payResult) {
		this.payResult = payResult;
	}
}
