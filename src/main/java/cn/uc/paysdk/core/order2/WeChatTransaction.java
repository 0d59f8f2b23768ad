/*
 * Runs one WeChat payment. startPay first creates an order at the gateway on a background thread
 * and records it. It then registers a broadcast receiver for the result and launches either the
 * NowPay helper or the WeChat path, depending on payType. A result broadcast handled by
 * WeChatPayReceiver can start queryOrder, and so can the 30-second timeoutTask on the WeChat path;
 * both check queryStarted under the instance lock, so once one has queued the query the other
 * skips it. queryOrder hands tradeId to RealTimeOrderQuery and forwards its answer to payCallback,
 * and unregisterReceiver, also reached through release, tears down the receiver, reporting and
 * timeout thread.
 */
package cn.uc.paysdk.core.order2;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import cn.uc.paysdk.core.control.PayController;
import cn.uc.paysdk.core.control.PayController.PayCallback;
import cn.uc.paysdk.core.control.PayParam;
import cn.uc.paysdk.core.model.PayMethod;
import cn.uc.paysdk.core.order.GatewayClient;
import cn.uc.paysdk.core.order.GatewayResult;
import cn.uc.paysdk.core.order.WechatOrderCreateRequest;
import cn.uc.paysdk.core.query.RealTimeOrderQuery;
import cn.uc.paysdk.core.history.HistoryOrderDao;
import cn.uc.paysdk.core.order.notify.CPNotifyUtil;
import cn.uc.paysdk.core.ui.ActionLogUtils;
import cn.uc.paysdk.core.utils.PayErrorReporter;
import cn.uc.paysdk.core.nowpay.NowWechatPayHelper;
import cn.uc.paysdk.core.nowpay.PayParams;
import cn.uc.paysdk.report.ReportManager;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.common.util.TimeFormat;
import cn.uc.paysdk.framework.log.Logger;
import cn.uc.paysdk.lib.callback.Callback;
import cn.uc.paysdk.lib.thread.BackgroundExecutor;
import cn.uc.paysdk.lib.logger.Logs;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付
 * 
 */
public class WeChatTransaction extends PayTransaction {

	private static final String LOG_TAG = "WeChatTransaction";
	/**
	 * Action the receiver is registered for; onReceive also rechecks it and returns early for any
	 * other action.
	 */
	private static final String WX_PAY_ACTION = "cn.uc.paysdk.core.wxapi.WXPayBroadcast";
	/**
	 * The code extra is read as an int for the WECHAT pay type and as a String for NOW_WECHAT_SDK,
	 * while the message extra is always a String.
	 */
	private static final String ERR_CODE_KEY = "wechat_errcode";
	private static final String ERR_STR_KEY = "wechat_errstr";

	/**
	 * Pay method name from PayParam, compared with the PayMethod.WECHAT and NOW_WECHAT_SDK names
	 * to choose the launch path, how the broadcast is decoded and whether ReportManager is closed.
	 */
	private String payType;
	/**
	 * Empty until onOrderCreated sets it; the timeout task and the receiver query with this field.
	 */
	private String tradeId = "";
	private WeChatPayReceiver receiver;
	/**
	 * Set only by the WeChatPayReceiver constructor, so it stays null until registerReceiver runs;
	 * callWeChatSdk's error path, onReceive and the query callback all report through it.
	 */
	private PayCallback payCallback = null;
	/**
	 * Created only in callWeChatSdk, so it stays null on the NOW_WECHAT_SDK path.
	 */
	private Handler timeoutHandler;
	private boolean queryStarted = false;
	private static final int TIMEOUT_MS = 30000;

	/**
	 * Fires TIMEOUT_MS after callWeChatSdk schedules it and queries tradeId as a non-cancel query
	 * unless a broadcast already started one.
	 */
	private Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			synchronized (WeChatTransaction.this) {
				if (!queryStarted) {
					queryOrder(tradeId, false);
				}
			}
		}
	};

	public WeChatTransaction(Context context, PayParam payParam) {
		super(context, payParam);
		payType = payParam.getPayMethods();
	}

	@Override
	public void startPay(final PayCallback callback) {
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				Logs.d(LOG_TAG, "开始创建订单orderId:" + payParam.getOrderId());
				long t1 = System.currentTimeMillis();
				GatewayResult result = GatewayClient.submit(PaySdk.appContext,
						payParam.getGameId(), new WechatOrderCreateRequest(
								payParam, payType));
				// Elapsed milliseconds of the gateway submit, reported for both outcomes and
				// logged again on success.
				long elapsed = System.currentTimeMillis() - t1;
				PayErrorReporter.reportGatewayResult("pay.order.proc",
						result, elapsed);
				JSONObject data = result.getData();
				// The order counts as created only when data exists and pay_info is non-empty; a
				// response without pay_info goes to onOrderFailed with the result's code and
				// message.
				if (data != null
						&& !TextUtils.isEmpty(data.optString("pay_info"))) {// 获取支付订单成功
					Logger.successWithDuration("pay.order.proc",
							elapsed, payParam.getGameId());
					// 创建订单成功，保存订单记录
					onOrderCreated(data);
					// This local tradeId shadows the field; onOrderCreated has already copied the
					// same value into the field.
					String tradeId = data.optString("trade_id");
					String payInfo = data.optString("pay_info");

					// Registering first sets payCallback, which callWeChatSdk's error path relies
					// on.
					registerReceiver(context, callback);

					// Reset for each payment so the coming timeout or broadcast may start a query.
					queryStarted = false;// 支付开始，开启异步线程在30秒后，查询支付结果
					// The NowPay path needs context to be an Activity because of the cast and arms
					// no timeout; any other payType launches nothing and leaves the receiver
					// registered until release.
					if (payType.equals(PayMethod.NOW_WECHAT_SDK.getName())) {
						NowWechatPayHelper
								.startWechatPay((Activity) context, payInfo);
						// Cleared here and set back to true by onReceive when a NOW_WECHAT_SDK
						// broadcast arrives.
						PayController.payRequested = false;
					} else if (payType.equals(PayMethod.WECHAT.getName())) {
						callWeChatSdk(payInfo, tradeId);
					}

				} else {
					// 下订单失败
					onOrderFailed(callback, result.getCode(),
							result.getMessage());
				}
			}
		});
	}

	/**
	 * Stores the trade id in the field and in payParam, logs the order result and writes a history
	 * row stamped with local time as yyyyMMddHHmmss, using an empty string for missing attach
	 * info.
	 */
	private void onOrderCreated(JSONObject data) {
		Logs.d(LOG_TAG, "创建订单成功orderId:" + payParam.getOrderId());
		String tradeId = data.optString("trade_id");
		this.tradeId = tradeId;
		payParam.setTradeId(tradeId);
		String orderTimeLocal = TimeFormat.format(new Date(), "yyyyMMddHHmmss");
		ActionLogUtils.logOrderResult(payParam, true, tradeId, "", 0, "");
		HistoryOrderDao.insertHistoryOrder(tradeId, payParam.getGameId(),
				orderTimeLocal, TextUtils.isEmpty(payParam.getAttachInfo()) ? "":payParam.getAttachInfo());
	}

	/**
	 * Parses pay_info into PayParams, hands them to ReportManager.INSTANCE.report and schedules
	 * timeoutTask; any exception, such as malformed pay_info JSON, unregisters the receiver and
	 * reports code 1 with the exception text.
	 */
	private void callWeChatSdk(String payInfo, String oid) {
		try {
			JSONObject payInfoObj = new JSONObject(payInfo);
			PayParams params = parsePayInfo(payInfoObj);
			ReportManager.INSTANCE.report(context, params);
			Logs.logWithGameId(LOG_TAG, "CallWXSDK", "oid="
					+ oid + "&payInfo=" + payInfo);
			// A dedicated Looper thread carries the delayed timeoutTask; unregisterReceiver
			// removes the task and quits this looper.
			HandlerThread ht = new HandlerThread("WechatTrasaction");
			ht.start();
			timeoutHandler = new Handler(ht.getLooper());
			timeoutHandler.postDelayed(timeoutTask, TIMEOUT_MS);
		} catch (JSONException e) {
			e.printStackTrace();
			unregisterReceiver(context);
			notifyCallback(payCallback, 1, e.toString());
		} catch (Exception e) {
			e.printStackTrace();
			unregisterReceiver(context);
			notifyCallback(payCallback, 1, e.toString());
		}
	}

	// 创建定单失败
	private void onOrderFailed(PayCallback callback, int errCode, String errMsg) {
		// Code 3 tells the CP the sid check failed; any other code goes through notifyCP with no
		// trade id, and the caller's callback then gets the code and message.
		ActionLogUtils.logOrderResult(payParam, false, "", "", errCode, errMsg);
		Logs.e(LOG_TAG, 6030, "创建订单失败, 通知CP orderId:"
				+ payParam.getOrderId() + "errCode=" + errCode + ";errMsg="
				+ errMsg, payParam.getGameId());
		// 通知CP
		if (errCode == 3) {
			CPNotifyUtil.notifyPayFailure(payParam.getGameId(),
					3, "sid校验不通过,请重新登录");
		} else {
			CPNotifyUtil.notifyCP(payParam.getGameId(), PaySdk.appContext,
					null, payParam.getProductName());
		}
		notifyCallback(callback, errCode, errMsg);
	}

	@Override
	public void release() {
		// After onReceive has already unregistered, receiver is null and only the remaining
		// teardown runs.
		Logs.d(LOG_TAG, "stop:unregister");
		unregisterReceiver(context);
	}

	/**
	 * optString turns a missing key into an empty string, and a null object leaves every PayParams
	 * field at its default.
	 */
	private PayParams parsePayInfo(JSONObject pay_info) {
		PayParams params = new PayParams();
		if (pay_info != null) {
			params.appId = pay_info.optString("app_id");
			params.partnerId = pay_info.optString("partner_id");
			params.prepayId = pay_info.optString("prepay_id");
			params.packageValue = pay_info.optString("package_value");
			params.nonceStr = pay_info.optString("nonce_str");
			params.timestamp = pay_info.optString("timestamp");
			params.sign = pay_info.optString("sign");
		}
		return params;
	}

	/**
	 * 注册广播接收器，用来接收微信支付的结果回调
	 */
	private void registerReceiver(Context context, PayCallback callback) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(WX_PAY_ACTION);
		receiver = new WeChatPayReceiver(callback);
		// On TIRAMISU and later a receiver must declare whether it is exported;
		// RECEIVER_NOT_EXPORTED keeps other apps' broadcasts from reaching it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}

	}

	/**
	 * 接受从微信支付返回的关于支付结果的回调，并通知CP
	 */
	private class WeChatPayReceiver extends BroadcastReceiver {

		public WeChatPayReceiver(PayCallback callback) {
			WeChatTransaction.this.payCallback = callback;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			Logs.d(LOG_TAG,
					"WechatPayReceiver:onReceive getAction = "
							+ intent.getAction());
			if (!intent.getAction().equals(WX_PAY_ACTION)) {
				return;
			}
			boolean paySucc = false;
			String errMsg = intent.getStringExtra(ERR_STR_KEY);
			String errCode = "";
			boolean nowWechatPay = false;
			// WECHAT sends an int code, with a missing extra read as -1, and only 0 is success;
			// NOW_WECHAT_SDK sends a String and only "00" is success.
			if (payType.equals(PayMethod.WECHAT.getName())) {// 微信支付
				int errcode = intent.getIntExtra(ERR_CODE_KEY, -1);
				errCode = errcode + "";
				if (errCode.equals("0")) {
					paySucc = true;
				}
			} else if (payType.equals(PayMethod.NOW_WECHAT_SDK.getName())) {// 现峰微信支付
				errCode = intent.getStringExtra(ERR_CODE_KEY);
				if (errCode.equals("00")) {
					paySucc = true;
				}
				PayController.payRequested = true;// 现峰微信回调设置成功
				// Every NowPay broadcast goes on to the order query, with the cancel flag set when
				// it is not a success; e.g. code "02" queries tradeId with isCancle true.
				nowWechatPay = true;
			}
			if (paySucc || nowWechatPay) {
				if (paySucc) {
					Logger.markSuccess("pay.dopay", payParam.getGameId());
				}
				synchronized (WeChatTransaction.this) {
					// Removing the pending timeout keeps it from starting a second query.
					if (!queryStarted) {
						if (timeoutHandler != null) {
							timeoutHandler.removeCallbacks(timeoutTask);
						}
						queryOrder(tradeId, !paySucc);
					}
				}
			} else {
				// Reached for a WECHAT code other than 0, or a pay type matching neither branch:
				// -2 or 02 is logged as a cancel, anything else as failure 6022, and both notify
				// the CP and give the callback code 1.
				if (errCode.equals("02") || errCode.equals("-2")) {
					Logger.markFail("pay.dopay", "cancelled",
							payParam.getGameId());
				} else {
					Logger.markFail("pay.dopay", "",
							payParam.getGameId());
					Logs.e(LOG_TAG, 6022,
							"支付失败, 通知CP, 微信返回码" + errCode + ";orderId:"
									+ payParam.getOrderId() + ";tradeId="
									+ payParam.getTradeId(),
									payParam.getGameId());
				}

				// 通知CP
				CPNotifyUtil.notifyCP(payParam.getGameId(), PaySdk.appContext,
						payParam.getTradeId(), payParam.getProductName());
				notifyCallback(payCallback, 1, errMsg);
			}
			String rs = "";
			if (paySucc) {
				rs = "Succ";
			} else {
				rs = "Fail";
			}
			Logs.logWithGameId(LOG_TAG, "WXSDKPayResult", "oid="
					+ tradeId + "&rs=" + rs);
			// Every broadcast ends the transaction, tearing down with the broadcast's own Context.
			unregisterReceiver(context);
		}

	}

	/**
	 * 取消注册
	 */
	private void unregisterReceiver(Context context) {
		Logs.d(LOG_TAG, "unregister Wechatpay Receiver success");
		try {
			// Nulling receiver lets a second call, such as release after onReceive, skip
			// unregistering.
			if (context != null && receiver != null) {
				context.unregisterReceiver(receiver);
				receiver = null;
			}
			if (payType.equals(PayMethod.WECHAT.getName())) {// 微信支付
				ReportManager.INSTANCE.close(context);
			}
			if (timeoutHandler != null) {

				timeoutHandler.removeCallbacks(timeoutTask);
				timeoutHandler.getLooper().quit();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e(LOG_TAG, 6023,
					"wechatpay unregister Receiver failed:" + e.toString(),
					payParam.getGameId());
		}
	}

	/**
	 * 订单添加到查询队列中，做支付结果的实时查询
	 */
	private void queryOrder(String tradeId, boolean isCancle) {
		// Queues tradeId with RealTimeOrderQuery as a one-entry map whose extras carry a callback;
		// that callback maps success to code 0 and anything else to 1, passing error_code and
		// error_msg to payCallback.
		try {

			// 将订单号加入到查询队列中
			HashMap<String, JSONObject> queryIds = new HashMap<String, JSONObject>();

			JSONObject extras = new JSONObject();
			extras.put("isQuery", false); // 标识是否为登陆、获取导航过程中的查询
			// 添加查询结果回调
			extras.put("callback", new Callback<QueryResult>() {
				@Override
				public void accept(QueryResult result) {
					if (payCallback != null) {
						int resultCode = result.getSuccess() ? 0 : 1;
						Logs.d("PaySequence", "WeChatTransaction查询完成resultCode="
								+ resultCode);
						Bundle data = new Bundle();
						data.putString("error_code", result.getErrorCode());
						data.putString("error_msg", result.getMessage());
						payCallback.onResult(resultCode, data);
					}
				}
			});
			queryIds.put(tradeId, extras);
			RealTimeOrderQuery.startCancelQuery(queryIds,
					payParam.getGameId(), isCancle);
			// Set only after queuing succeeds, so if building or queuing throws, a later timeout
			// or broadcast can still try.
			queryStarted = true;
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e(LOG_TAG, 6008, "tradeId:"
					+ tradeId + " add to queue exception:" + e, payParam.getGameId());
			Logger.markFail("query.order.proc", "" + e,
					payParam.getGameId());

		}
	}

	/**
	 * 通知支付结果
	 */
	private void notifyCallback(PayCallback callback, int resultCode,
			String errMsg) {
		// onResult always gets 1 as its first argument; the specific code, such as 3 for a failed
		// sid check, travels in the bundle under error_code.
		if (callback != null) {
			Bundle data = new Bundle();
			data.putInt("error_code", resultCode);
			data.putString("error_msg", errMsg);
			callback.onResult(1, data);
		}
	}
}
