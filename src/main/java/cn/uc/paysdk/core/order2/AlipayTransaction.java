/*
 * Runs one Alipay payment on a background thread. startPay submits an order request to the gateway
 * and records the created order, then hands the returned pay_info to the AlipayPayer registered
 * under id 5. Depending on the payer's status, it either reports a result at once or starts a
 * real-time order query whose outcome reaches the PayCallback. The inherited payParam carries the
 * game id, order id and trade id through every step, and onOrderCreated writes the trade id onto
 * it before payment begins. The static checkAvailability sends an unbind request and reports
 * SUCCESS or FAILURE depending on whether the gateway returned data.
 */
package cn.uc.paysdk.core.order2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.uc.paysdk.core.AlipayPayer;
import cn.uc.paysdk.core.control.PayController.PayCallback;
import cn.uc.paysdk.core.control.PayParam;
import cn.uc.paysdk.core.control.SdkViewCtrl;
import cn.uc.paysdk.core.order.AlipayOrderRequest;
import cn.uc.paysdk.core.order.AlipayUnbindRequest;
import cn.uc.paysdk.core.order.GatewayClient;
import cn.uc.paysdk.core.order.GatewayResult;
import cn.uc.paysdk.core.query.RealTimeOrderQuery;
import cn.uc.paysdk.core.history.HistoryOrderDao;
import cn.uc.paysdk.core.order.notify.CPNotifyUtil;
import cn.uc.paysdk.core.result.PayResult;
import cn.uc.paysdk.core.service.SdkRegistry;
import cn.uc.paysdk.core.ui.ActionLogUtils;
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

public class AlipayTransaction extends PayTransaction {
	private static final String TAG = "AlipayTransaction";

	public AlipayTransaction(Context context, PayParam payParam) {
		super(context, payParam);
	}

	
	/**
	 * Returns the statusCode that PayResult parses from the "result" string of the payer's
	 * returned Bundle. It returns an empty string when no payer is registered under id 5 or when
	 * the Bundle is null. Once doPay has been reached, the finally block posts finishActivity to
	 * the UI thread whenever the app context is an Activity, so the SDK view is closed after a
	 * result, a null Bundle or an exception alike.
	 */
	private String payWithAlipay(String orderInfo) {
		Logs.d(TAG, "开始调用支付宝支付 : " + orderInfo);
		AlipayPayer reflect = SdkRegistry.getInstance().getSdk(5);
		if (reflect == null) {
			Logs.e(TAG, 6033, "支付宝方式不存在!实例化失败", payParam.getGameId());
			return "";
		}
		
		Bundle param = new Bundle();
		param.putString("pay_info",orderInfo);
		
		try {
			
			// The payer's outcome comes back as the return value rather than through a callback,
			// so this background thread carries on only after doPay returns.
			Bundle rst = reflect.doPay(((Activity)PaySdk.appContext),param);	
			
			if (rst != null){
				String origin = rst.getString("result");

				PayResult result = new PayResult(origin);
				Logs.d(TAG, "支付宝支付完成 statusCode:" + result.statusCode + ";version:"+reflect.getVersion());
				return result.statusCode;
			}
			else
				Logs.e(TAG, 6054, "支付宝支付出现错误!返回字符串为空;version:"+reflect.getVersion(), payParam.getGameId());

		
		} finally {
			if (PaySdk.appContext != null && PaySdk.appContext instanceof Activity) {
				((Activity)PaySdk.appContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SdkViewCtrl.getInstance().finishActivity();
					}
				});
			}
		}
		return "";
	}
	
	@Override
	public void release() {
	}

	@Override
	public void startPay(PayCallback callback) {
		// All network and payment work runs on a BackgroundExecutor thread, so startPay returns
		// immediately and the callback is invoked later, from that thread or from the query.
		BackgroundExecutor.execute(new Runnable() {

					@Override
					public void run() {
						
						Logs.d(TAG, "开始创建订单 orderId:" + payParam.getOrderId() + " type:" + payParam.getPayMethods());

						// 请求订单号
						long startTime = System.currentTimeMillis();
						GatewayResult gwRst = GatewayClient.submit(PaySdk.appContext, payParam.getGameId(), new AlipayOrderRequest(payParam));
						long usetime = System.currentTimeMillis() - startTime;
						
						// The elapsed time is reported for every gateway call, whether it
						// succeeded or failed, before its data is inspected.
						PayErrorReporter.reportGatewayResult("pay.order.proc", gwRst, usetime);
						
						JSONObject json = gwRst.getData();
						if (json != null){
							Logs.d(TAG, ""+json.toString());
						}
						
						// A non-null data object is the only test for success; the gateway's code
						// and message are used only when it is null.
						if (json != null) {// 成功获取订单
							Logger.successWithDuration("pay.order.proc", usetime, payParam.getGameId());
							onOrderCreated(json);

							String tradeId = json.optString("trade_id");
							String orderTime = json.optString("order_time");
							String payInfo = json.optString("pay_info");

							// With no pay_info, the payer is skipped and the trade is queried
							// directly, with isQueryAll set to false.
							if (TextUtils.isEmpty(payInfo)) {// 没有拿到支付信息
								queryOrder(tradeId, orderTime, callback,false);
							} else {// 支付
								String payResult = payWithAlipay(payInfo);
								
								// Status "4000" skips the query and goes straight to
								// handlePayResult. Every other status starts a query, including
								// the empty string from payWithAlipay. For example, "6001" makes
								// isCanceled true, so startCancelQuery receives isQueryAll true,
								// while "" or any other string passes false.
								if ("4000".equals(payResult)) {// 直接返回失败
									
									handlePayResult(payResult, tradeId, callback);
				
								} else {// 查询
								
									boolean isCanceled = "6001".equals(payResult);
									queryOrder(tradeId, orderTime, callback,isCanceled);
								}
								
								// This logs the client result after it has been handled, meaning
								// after handlePayResult or after the query has been queued.
								ActionLogUtils.logAliPayClientResult(payResult);
							}
						} else {// 请求订单号失败
							notifyError(callback, gwRst.getCode(), gwRst.getMessage());
						}
					}

				});
	}

	/**
	 * Called in this class only for status "4000". It marks pay.dopay as failed, with the label
	 * "cancelled" only for "6001", and logs an error for every code other than "6001". It then
	 * calls notifyCP with the gateway trade id and reports result code 1 through notifySuccess.
	 */
	private void handlePayResult(String payResult, String tradeId, PayCallback callback){
		Logger.markFail("pay.dopay", "" + ("6001".equals(payResult) ? "cancelled" : ""), payParam.getGameId());
		if (!"6001".equals(payResult)){//非取消时记录错误日志
			Logs.e(TAG, 6031,
					""+ payResult
					+ ";orderId:" + payParam.getOrderId()
					+";tradeId=" + payParam.getTradeId(), payParam.getGameId());
		}
		CPNotifyUtil.notifyCP(payParam.getGameId(), PaySdk.appContext, tradeId,
				payParam.getProductName());
		String errorMsg = "";
		if ("4000".equals(payResult))
			errorMsg = "";
		notifySuccess(callback, 1, errorMsg);
	}
	
	/**
	 * Copies trade_id onto payParam, logs the order result and inserts a history row. The row is
	 * stamped with the current local time, not the server's order_time. Any Throwable is
	 * swallowed, so a bookkeeping failure cannot stop the payment step that follows; attach info
	 * is stored as an empty string when it is null or empty.
	 */
	private void onOrderCreated(JSONObject json) {
		Logs.d(TAG, "创建订单成功 orderId:" + payParam.getOrderId());
		try {

			String tradeId = json.optString("trade_id");
			payParam.setTradeId(tradeId);
			
			String orderTime = TimeFormat.format(new Date(), "");
			ActionLogUtils.logOrderResult(payParam, true, tradeId, "", 0, "");
			HistoryOrderDao.insertHistoryOrder(
					tradeId,
					payParam.getGameId(),
					orderTime,
					(TextUtils.isEmpty(payParam.getAttachInfo())?"":payParam.getAttachInfo()));
		} catch (Throwable e) {		
		}
	}

	/**
	 * Runs on a background thread and calls the callback at most once. A null callback is allowed,
	 * in which case only the log line runs.
	 */
	public static void checkAvailability(final PayParam payParam, final ResultCallback callback) {
		Logs.d(TAG, "");
		BackgroundExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				GatewayResult gwRst = GatewayClient.submit(PaySdk.appContext, payParam.getGameId(), new AlipayUnbindRequest(payParam));
				
				JSONObject json = gwRst.getData();
				if (json != null) {
					if (callback != null)
						callback.onResult(ResultCallback.SUCCESS);
					Logs.d(TAG, "");
				} else {
					if (callback != null)
						callback.onResult(ResultCallback.FAILURE);
					Logs.d(TAG, "");
				}
				
			}
		});
	}
	
	/**
	 * Marks pay.dopay as successful before querying. It then registers a one-entry map keyed by
	 * tradeId, whose JSON holds isQuery false and a Callback. The query turns each QueryResult
	 * into PayCallback code 0 on success or 1 otherwise, with error_code and error_msg in the
	 * Bundle. If building the JSON or starting the query throws, the error is logged and the
	 * PayCallback is never called.
	 */
	private void queryOrder(String tradeId, String orderTime, final PayCallback callback,boolean isQueryAll) {
		Logger.markSuccess("pay.dopay", payParam.getGameId());
		try {
			HashMap<String, JSONObject> map = new HashMap<String, JSONObject>();
			JSONObject obj = new JSONObject();
			obj.put("isQuery", false);
			obj.put("callback", new Callback<QueryResult>() {
				@Override
				public void accept(QueryResult result) {
					if (callback != null) {
						int resultCode;
						if (result.getSuccess()) {
							resultCode = 0;
						} else {
							resultCode = 1;
						}
						Logs.d("PaySequence", "AlipayTransaction查询完成resultCode=" + resultCode);
						Bundle b = new Bundle();
						b.putString("error_code", result.getErrorCode());
						b.putString("error_msg", result.getMessage());
						callback.onResult(resultCode, b);
					}
				}
			});
			map.put(tradeId, obj);
			RealTimeOrderQuery.startCancelQuery(map, payParam.getGameId(), isQueryAll);
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e(
					TAG,
					6008,
					"tradeId:" + tradeId + " add to queue exception:"+ e,
					payParam.getGameId());
			Logger.markFail("query.order.proc", "" + e, payParam.getGameId());
			
		}
	}

	/**
	 * Handles a failed order request. Error code 3 goes to notifyPayFailure, and every other code
	 * goes to notifyCP with a null trade id. The callback then receives result code 10 with the
	 * gateway's code and message.
	 */
	private void notifyError(PayCallback callback, int errCode, String errMsg) {
		// LOG
		ActionLogUtils.logOrderResult(payParam, false, "", "", errCode, errMsg);

		// 统计
		Logs.e(TAG, 6047,
				"" + payParam.getOrderId() + "&errCode=" + errCode
					+ "&errMsg=" + errMsg, payParam.getGameId());

		// CP通知
		if(errCode == 3){
			CPNotifyUtil.notifyPayFailure(payParam.getGameId(), 3,"");
		}else{//其他异常按创建订单失败处理
			CPNotifyUtil.notifyCP(payParam.getGameId(), PaySdk.appContext, null, payParam.getProductName());
		}

		if (callback != null) {
			Bundle b = new Bundle();
			b.putInt("error_code", errCode);
			b.putString("error_msg", errMsg);
			callback.onResult(10, b);
		}
	}

	
	/**
	 * Reports result code 1 to the callback whatever errCode is; errCode only goes into the
	 * Bundle's error_code. A null callback makes this call do nothing.
	 */
	private void notifySuccess(PayCallback callback, int errCode, String errMsg) {

		if (callback != null) {
			Bundle b = new Bundle();
			b.putInt("error_code", errCode);
			b.putString("error_msg", errMsg);
			callback.onResult(1, b);
		}
	}
	
	/**
	 * Receives SUCCESS (0) or FAILURE (1) from checkAvailability.
	 */
	public interface ResultCallback {
		int SUCCESS = 0;
		int FAILURE = 1;
		void onResult(int resultCode);
	}
}
