/*
 * Places a pure-discount order with the payment gateway on a background thread, then hands the
 * returned trade id to the real-time order query, whose outcome later reaches the caller's
 * PayCallback. startPay submits a DiscountOrderRequest built from the inherited payParam. On
 * success, recordTradeId stores the trade id in payParam, the action log and the order history,
 * and then enqueueQuery registers a one-shot query callback. Each order-creation failure in
 * startPay goes through onOrderFailed, which logs, notifies the game side and reports result code
 * 10. The callback therefore sees 10 when ordering fails, or 0 or 1 when the query finishes.
 */
package cn.uc.paysdk.core.order2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.uc.paysdk.core.control.PayController.PayCallback;
import cn.uc.paysdk.core.control.PayParam;
import cn.uc.paysdk.core.order.DiscountOrderRequest;
import cn.uc.paysdk.core.order.GatewayClient;
import cn.uc.paysdk.core.order.GatewayResult;
import cn.uc.paysdk.core.query.RealTimeOrderQuery;
import cn.uc.paysdk.core.history.HistoryOrderDao;
import cn.uc.paysdk.core.order.notify.CPNotifyUtil;
import cn.uc.paysdk.core.ui.ActionLogUtils;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.common.util.TimeFormat;
import cn.uc.paysdk.framework.log.Logger;
import cn.uc.paysdk.lib.callback.Callback;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.thread.BackgroundExecutor;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class PureDiscountOrder extends PayTransaction {

	private static final String TAG = PureDiscountOrder.class.getSimpleName();

	public PureDiscountOrder(Context context, PayParam payParam) {
		super(context, payParam);
	}

	/**
	 * startPay itself only schedules the runnable and returns; every callback invocation happens
	 * inside that scheduled task.
	 */
	@Override
	public void startPay(final PayCallback callback) {
		// 启动后台线程处理
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Logs.d(
						TAG,
						"开始创建订单 orderId:" + payParam.getOrderId() + " type:"
								+ payParam.getPayMethods());
				GatewayResult result = null;
				try {
					// Any exception from the submit, including one raised while building the
					// request from payParam, is reported as -2 with the exception message; the
					// return skips parsing.
					result = GatewayClient.submit(PaySdk.appContext,
							payParam.getGameId(), new DiscountOrderRequest(
									payParam));
				} catch (Exception e) {
					Logger.logInfo(TAG, "start", "纯立优惠下单失败：SDK 内部逻辑错误"
							+ e.getMessage());
					onOrderFailed(callback, -2, e.getMessage());
					return;
				}
				// 解析返回结果
				final JSONObject payInfo = result.getData();
				// Null data is treated as no usable server response and reported as -2 with an
				// empty message; the gateway's own code is not used on this path.
				if (payInfo != null) {
					Logs.d(TAG, "创建订单 payInfo-> " + payInfo.toString());
					try {
						// optString yields an empty string when trade_id is absent, and that value
						// is still passed on to recordTradeId.
						String tradeId = payInfo.optString("trade_id");
						// 记录交易号
						if (recordTradeId(tradeId)) {
							// isCanle is false here; the query's result, not this method, produces
							// the caller's final 0 or 1.
							enqueueQuery(tradeId, callback, false);
						} else {
							// Only when storing the trade id fails is the gateway's own code and
							// message passed on, so the caller sees whatever code the server
							// returned.
							onOrderFailed(callback, result.getCode(),
									result.getMessage());
						}
					} catch (Throwable e) {
						// Catches anything escaping recordTradeId or enqueueQuery, for example
						// from Logger.markSuccess, which runs outside enqueueQuery's try block.
						onOrderFailed(callback, result.getCode(),
								result.getMessage());
					}
				} else { // 返回 null
					Logger.logInfo(TAG, "start", "纯立优惠下单失败：服务器没有响应");
					onOrderFailed(callback, -2, "");
				}
			}
		});
	}

	/**
	 * 落地交易号
	 * 
	 * @param tradeId
	 *            交易号
	 * @return 成功失败
	 */
	private boolean recordTradeId(String tradeId) {// 创建订单成功
		// payParam receives the trade id first, so later logs and the query see it. Any Throwable
		// in these steps returns false, but a trade id already set on payParam stays set.
		Logs.d(TAG, "创建订单成功 orderId:" + payParam.getOrderId());
		try {
			payParam.setTradeId(tradeId);
			// 记录历史交易
			String dateStr = TimeFormat.format(new Date(), "yyyyMMddHHmmss");
			// The success entry carries error code 0 and empty strings for its other fields.
			ActionLogUtils.logOrderResult(payParam, true, tradeId, "", 0, "");
			// The history row is keyed by trade id and timestamped with fourteen digits, year down
			// to second; missing attach info is stored as an empty string.
			HistoryOrderDao.insertHistoryOrder(tradeId, payParam.getGameId(),
					dateStr, TextUtils.isEmpty(payParam.getAttachInfo()) ? ""
							: payParam.getAttachInfo());
			return true;
		} catch (Throwable e) {
		}

		return false;
	}

	/**
	 * 落地异常码
	 * 
	 * @param callback
	 * @param errCode
	 * @param errMsg
	 */
	private void onOrderFailed(PayCallback callback, int errCode, String errMsg) {
		// 记录日志
		ActionLogUtils.logOrderResult(payParam, false, "", "", errCode, errMsg);
		// Every failure takes the same path: action log, error log with code 6061, notification to
		// the game side, then the callback.
		Logs.e(TAG, 6061,
				"创建纯优惠订单失败, 通知CP: orderId:" + payParam.getOrderId() + "&errCode="
						+ errCode + "&errMsg=" + errMsg, payParam.getGameId());

		// 通知开发者sid校验不通过
		if (errCode == 3) {
			// Code 3 gets a fixed sid notice asking the user to log in again; every other code,
			// including -2, goes to notifyCP with the product name.
			CPNotifyUtil.notifyPayFailure(payParam.getGameId(),
					errCode, "sid校验不通过,请重新登录");
		} else {
			CPNotifyUtil.notifyCP(payParam.getGameId(),
					PaySdk.appContext, null, payParam.getProductName());
		}

		// 回调结果
		if (callback != null) {
			Bundle result = new Bundle();
			result.putInt("error_code", errCode);
			result.putString("error_msg", errMsg);
			// Result 10 is the value the place managers treat as an order failure; error_code in
			// this Bundle is an int.
			callback.onResult(10, result);
		}
	}

	/**
	 * 放入查询任务
	 */
	private void enqueueQuery(String tradeId, final PayCallback callback,
			boolean isCanle) {
		// The pay step is marked successful before the query is queued, so a later queue failure
		// is recorded separately under query.order.proc.
		Logger.markSuccess("pay.dopay", payParam.getGameId());
		try {
			HashMap<String, JSONObject> queryMap = new HashMap<String, JSONObject>();
			JSONObject queryParam = new JSONObject();
			// Each map entry pairs a trade id with a JSON object that holds isQuery false and the
			// callback object, so the query receives the callback inside the JSON.
			queryParam.put("isQuery", false);
			queryParam.put("callback", new Callback<QueryResult>() {
				@Override
				public void accept(QueryResult queryResult) {
					// With a null callback the query still runs, but its result is dropped.
					if (callback != null) {
						// Success maps to 0 and anything else to 1; unlike the failure Bundle,
						// error_code here is a String taken from the query result.
						int resultCode = queryResult.getSuccess() ? 0 : 1;
						Logs.d("PaySequence", TAG + "查询完成resultCode="
								+ resultCode);
						Bundle result = new Bundle();
						result.putString("error_code",
								queryResult.getErrorCode());
						result.putString("error_msg",
								queryResult.getMessage());
						callback.onResult(resultCode, result);
					}
				}

			});
			queryMap.put(tradeId, queryParam);
			// The map holds a single trade id; isCanle is passed through unchanged and is false
			// when called from startPay.
			RealTimeOrderQuery.startCancelQuery(queryMap, payParam.getGameId(),
					isCanle);
		} catch (Exception e) {
			// Queue failures are logged with code 6008 and marked, but the callback is not called
			// on this path.
			e.printStackTrace();
			Logs.e(
					TAG,
					6008,
					"tradeId:" + tradeId + " add to queue exception:" + e,
					payParam.getGameId());
			Logger.markFail("query.order.proc", e + "", payParam.getGameId());
		}
	}

	/**
	 * Empty; the class declares no state of its own besides its static TAG.
	 */
	@Override
	public void release() {
	}

}
