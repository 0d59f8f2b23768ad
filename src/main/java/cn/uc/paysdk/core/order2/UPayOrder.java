/*
 * Places a U-point direct order on a background thread, reports the gateway call and its duration,
 * and turns the response into either a failure code or a queued order query. startPay submits a
 * UPayDirectRequest built from payParam, then checks in turn for missing data (1), gateway code 3
 * (3), an unparsable body (1), pay result "01" (4) and an empty trade id (1). Each of these goes
 * through onOrderFailed, which logs, notifies the game side and calls back with 10, with the code
 * inside the Bundle. Otherwise recordTradeId stores the trade id and enqueueQuery hands it to
 * RealTimeOrderQuery, whose result later reaches the callback as 0 or 1.
 */
package cn.uc.paysdk.core.order2;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.uc.paysdk.core.control.PayController.PayCallback;
import cn.uc.paysdk.core.control.PayParam;
import cn.uc.paysdk.core.order.GatewayClient;
import cn.uc.paysdk.core.order.GatewayResult;
import cn.uc.paysdk.core.request.UPayDirectRequest;
import cn.uc.paysdk.core.paytype.upay.direct.UPayDirectResult;
import cn.uc.paysdk.core.query.RealTimeOrderQuery;
import cn.uc.paysdk.core.history.HistoryOrderDao;
import cn.uc.paysdk.core.order.notify.CPNotifyUtil;
import cn.uc.paysdk.core.ui.ActionLogUtils;
import cn.uc.paysdk.core.ui.PayParamCache;
import cn.uc.paysdk.core.utils.PayErrorReporter;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.common.util.TimeFormat;
import cn.uc.paysdk.framework.log.Logger;
import cn.uc.paysdk.lib.callback.Callback;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.thread.BackgroundExecutor;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class UPayOrder extends PayTransaction {

	private static final String TAG = UPayOrder.class.getSimpleName();


	public UPayOrder(Context context, PayParam payParam) {
		super(context, payParam);
	}


	/**
	 * startPay only schedules the work; the callback is invoked from within the scheduled
	 * runnable.
	 */
	@Override
	public void startPay(final PayCallback callback) {
		// 启动后台线程处理
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Logs.d(TAG,
						"开始创建订单 orderId:" + payParam.getOrderId()
								+ " type:" + payParam.getPayMethods());

				// Elapsed time covers the submit alone, in milliseconds, and is reported under
				// pay.order.proc, e.g. 850 for a call taking 0.85 s.
				long start = System.currentTimeMillis();
				GatewayResult result = GatewayClient.submit(PaySdk.appContext,
						payParam.getGameId(), new UPayDirectRequest(payParam));
				long time = System.currentTimeMillis() - start;
				PayErrorReporter.reportGatewayResult("pay.order.proc", result,
						time);

				// 解析返回结果
				final JSONObject data = result.getData();
				if (data == null) { // 下单失败
					Logger.logInfo(TAG, "start", "U点下单失败，result 为空，服务器返回错误");
					onOrderFailed(callback, 1,
							"");
				} else if (result.getCode() == 3) { // 下单失败&&code=3则表示SID校验不通过
					// Code 3 is checked only when data is non-null. The caller receives 3, and
					// onOrderFailed gives the sid notice for errCode 3.
					Logger.logInfo(TAG, "start", "U点下单失败，sid 校验不通过");
					onOrderFailed(callback, 3, "");
				} else {
					UPayDirectResult payInfo = UPayDirectResult.parse(data.toString());
					// If parsing returns null, the order fails with 1.
					if (payInfo == null) {
						onOrderFailed(callback, 1, "");
					} else {
						Logs.d("UPay", "result->" + payInfo.toString());
						// Pay result "01" is matched case-insensitively and reported as 4; the log
						// line that follows carries the gateway's code and message, not 4.
						if (payInfo.getPayResult().equalsIgnoreCase("01")) {
							// onOrderFailed already calls notifyCP for code 4.
							onOrderFailed(callback,
									4, "");
							Logs.e("UPay",
									6048,
									"创建订单失败, 通知CP: orderId:" + payParam.getOrderId()
											+ "&errCode=" + result.getCode()
											+ "&errMsg=" + result.getMessage(),
									payParam.getGameId());
						} else {
							// 交易号
							final String tradeId = payInfo.getTradeId();
							final String payResult = payInfo.getPayResult();
							// A null or empty trade id leaves nothing to query, so the order fails
							// with 1.
							if (TextUtils.isEmpty(tradeId)) {
								onOrderFailed(callback,
										1, "");
							} else {
								// "00" only adds a debug line; any pay result other than "01"
								// continues to recording and the query.
								if ("00".equalsIgnoreCase(payResult)) {
									Logs.d("UPay", "result->" + payInfo.toString());
								}// 无论成功失败，都落地交易号
								// The boolean from recordTradeId is not checked, so the query
								// starts even if storing failed.
								recordTradeId(tradeId);
								// The gameId argument is read from the params cached for
								// PaySdk.gameId and only feeds Logger.markSuccess; the query
								// itself uses payParam's game id.
								enqueueQuery(callback, tradeId, PayParamCache
										.getPayParam(PaySdk.gameId).getGameId(),
										false);
							}
						}
					}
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
		// payParam receives the trade id first, then the success log and a history row with a
		// fourteen-digit timestamp are written; any Throwable gives false.
		Logs.d(TAG, "创建订单成功 orderId:" + payParam.getOrderId());
		try {
			payParam.setTradeId(tradeId);
			// 记录历史交易
			String dateStr = TimeFormat.format(new Date(), "yyyyMMddHHmmss");
			ActionLogUtils.logOrderResult(payParam, true, tradeId, "", 0, "");
			HistoryOrderDao
					.insertHistoryOrder(
							tradeId,
							payParam.getGameId(),
							dateStr,
							TextUtils.isEmpty(payParam.getAttachInfo()) ? ""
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
		// notifyCP is called for every code except 3, so codes 1 and 4 both notify with the
		// product name.
		Logs.e(TAG, 6061,
				"创建U点订单失败, 通知CP: orderId:" + payParam.getOrderId()
				+ "&errCode=" + errCode + "&errMsg="
				+ errMsg, payParam.getGameId());

		// 通知开发者sid校验不通过
		if (errCode == 3) {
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
			// error_code is an int in this Bundle, while the query's result Bundle stores it as a
			// String, so readers must handle both.
			callback.onResult(10, result);
		}
	}

	/**
	 * 放入查询任务
	 */
	protected void enqueueQuery(final PayCallback callback, String tradeId,
			String gameId, boolean isCanle) {
		// Marks the pay step under the passed game id before queuing.
		Logger.markSuccess("pay.dopay", gameId);
		try {
			HashMap<String, JSONObject> queryMap = new HashMap<String, JSONObject>();
			JSONObject queryParam = new JSONObject();
			queryParam.put("isQuery", false);
			queryParam.put("callback", new Callback<QueryResult>() {
				@Override
				public void accept(QueryResult queryResult) {
					if (callback != null) {
						// Query success maps to 0 and anything else to 1, the code the place
						// managers show as failure.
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
			// A single-entry map keyed by trade id; isCanle is false when called from startPay.
			RealTimeOrderQuery.startCancelQuery(queryMap, payParam.getGameId(), isCanle);
		} catch (Exception e) {
			e.printStackTrace();
			// Queue errors are logged with code 6008 and marked, and the callback receives
			// nothing.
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
