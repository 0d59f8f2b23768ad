/*
 * Sends one SMS through SMSUtils and reports a single Boolean result to a Callback, retrying
 * failed sends after a random delay. send stores the target and builds package-restricted
 * broadcast intents for the sent and delivered reports. It registers one receiver for each, under
 * actions that are unique to the instance, and then calls sendSms. The cached AuthResponse for
 * PaySdk.gameId decides whether success is reported at once or after a delivery report. Results
 * from sendSms, the receivers, the retry task and the delivery thread all meet in finish, whose
 * finished flag lets the callback fire at most once.
 */
package cn.uc.paysdk.core.order2;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.telephony.SmsManager;

import cn.uc.paysdk.core.order.AuthResponse;
import cn.uc.paysdk.core.order.notify.QueryStateCache;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.lib.callback.Callback;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.thread.BackgroundExecutor;
import cn.uc.paysdk.lib.utils.SMSUtils;

import java.util.Random;

public class SmsSender {
	/**
	 * Window in milliseconds (12000) after sendTime; a successful delivery report inside it still
	 * triggers the deferred success result.
	 */
	public static final int DELIVER_TIMEOUT_MS = 1000 * 12;

	protected SendReceiver sendReceiver;
	/**
	 * toString() here is Object's default, class name plus hash code, so each instance listens on
	 * its own action and does not receive another sender's reports.
	 */
	protected String sendAction = "SMSSendAction" + toString();

	protected String deliverAction = "SMSDeliverAction" + toString();
	protected DeliverReceiver deliverReceiver;

	private Context context;
	// 交易号
	private String tradeId;
	// 短信端口
	private String smsPort;
	// 短信发送指令
	private String smsCmd;
	// 回调
	private Callback<Boolean> resultCallback;
	/**
	 * Only tested against 0, where 0 lets a delivery report schedule the success result; the
	 * number of resends is governed by retryCount instead.
	 */
	private int maxRetries = 0;
	// 结束发送短信
	private boolean finished;
	// 是否注册receiver
	private boolean registered;

	/**
	 * Built when the instance is created, before send runs; send later sets the action again and
	 * restricts the intent to this package.
	 */
	Intent sendIntent = new Intent(sendAction);
	Intent deliverIntent = new Intent(deliverAction);
	PendingIntent sentIntent;
	PendingIntent deliveredIntent;

	protected boolean pending = false;
	/**
	 * Stays 0 unless the cached delivery method is "2", so only in that case can a delivery report
	 * meet the 12 s window measured from the latest send.
	 */
	private long sendTime = 0;
	/**
	 * Becomes true once a timely delivery report has scheduled the success result, and is reset to
	 * false on each send that waits for delivery.
	 */
	private boolean deliverPending = false;

	/**
	 * Counts resends, not attempts: it goes from 0 to at most 3, so the SMS is sent up to four
	 * times.
	 */
	private int retryCount;
	private Handler deliverHandler;

	/**
	 * Sets the context and callback that every other path uses. If registering throws, the error
	 * is logged and the callback is not invoked.
	 */
	public void send(Context context, String tradeId, String smsPort,
			String smsCmd, Callback<Boolean> result, int maxRetries) {
		// 进行初始化
		this.maxRetries = maxRetries;
		sendReceiver = new SendReceiver();

		deliverReceiver = new DeliverReceiver();
		this.context = context;
		this.tradeId = tradeId;
		this.smsPort = smsPort;
		this.smsCmd = smsCmd;
		this.resultCallback = result;
		try {
			sendIntent.setAction(sendAction);
			deliverIntent.setAction(deliverAction);
			// Kept to this app by package: a broadcast with a component set never reaches the
			// receivers registered below.
			sendIntent.setPackage(this.context.getPackageName());
			deliverIntent.setPackage(this.context.getPackageName());
			// Immutable PendingIntents with request code 0; the per-instance action keeps them
			// apart from other senders' intents.
			sentIntent = PendingIntent.getBroadcast(context, 0, sendIntent, PendingIntent.FLAG_IMMUTABLE);
			deliveredIntent = PendingIntent.getBroadcast(context, 0,
					deliverIntent, PendingIntent.FLAG_IMMUTABLE);
			// RECEIVER_NOT_EXPORTED, available from API 33, limits both receivers to broadcasts
			// from this app.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				this.context.registerReceiver(sendReceiver, new IntentFilter(sendAction),
						Context.RECEIVER_NOT_EXPORTED);
				this.context.registerReceiver(deliverReceiver, new IntentFilter(deliverAction),
						Context.RECEIVER_NOT_EXPORTED);
			} else {
				this.context
						.registerReceiver(sendReceiver, new IntentFilter(
								sendAction));
				this.context.registerReceiver(deliverReceiver, new IntentFilter(
						deliverAction));
			}
			// Set before sendSms so that a failure inside it can unregister the receivers.
			registered = true;
			sendSms();
		} catch (Exception e) {
			Logs.e(
					"PaySequence",
					6032,
					"register SmS boardcast失败 ->" + e.toString(), "");
			e.printStackTrace();
		}
	}

	/**
	 * The registered flag makes repeat calls no-ops, since unregistering a receiver that is not
	 * registered throws IllegalArgumentException.
	 */
	public void unregister() {
		try {
			if (registered) {
				this.context.unregisterReceiver(sendReceiver);
				this.context.unregisterReceiver(deliverReceiver);
				registered = false;
				Logs.d("PaySequence", "Unregister boardcast成功 ");
			}
		} catch (Exception e) {
			Logs.e(
					"PaySequence",
					6023,
					"Unregister boardcast失败 " + e.toString(), "");
			e.printStackTrace();
		}

	}

	/**
	 * 发送短信
	 */
	private void sendSms() {
		try {
			Logs.logWithGameId("PaySequence", "StartSendMsg", "oid=" + tradeId
					+ "&operator=" + PaySdk.simOperator + "&retries="
					+ retryCount + "&sms_cmd=" + smsCmd + "&sms_port="
					+ smsPort);
			Logs.d("PaySequence", "开始发送短信port:" + smsPort + ";cmd:"
					+ smsCmd);
			SMSUtils.sendMessage(smsPort, smsCmd, sentIntent, deliveredIntent);
			// 下发方式为"2"时等待送达回执
			AuthResponse response = QueryStateCache.responseCache.get(PaySdk.gameId);
			// A result is reported from here only when an AuthResponse is cached; with none
			// cached, only the receivers and the delivery thread can finish.
			if (response != null) {
				// Method "2" restarts the delivery window on every send, including resends.
				if (response.getDeliveryMethod().equals("2")) {
					deliverPending = false;
					sendTime = System.currentTimeMillis();
				} else { // 直接返回结果,但不解绑receiver
					finish(true, false);
				}
			}
		} catch (Exception e) {
			Logs.logWithGameId("PaySequence", "SendMsgResult", "oid=" + tradeId
					+ "&operator=" + PaySdk.simOperator + "&retries="
					+ retryCount + "&rs=Fail&sms_cmd=" + smsCmd + "&sms_port="
					+ smsPort + "&desc=SMS Fail for API Crash:"
					+ (e.getMessage() == null ? "" : e.getMessage()));
			Logs.d("PaySequence", "短信port:" + smsPort + ";cmd:" + smsCmd
					+ "发送异常：" + e.toString());
			// A failed send call is final: no retry is scheduled, the receivers are removed and
			// false is reported.
			finish(false, true);
		}
	}

	/**
	 * 结束发送
	 * 
	 * @param result
	 */
	private void finish(boolean result, boolean unregister) {
		// Unregistering does not depend on the once-only callback, so a later finish can still
		// remove the receivers.
		if (unregister) {
			unregister();
		}
		if (finished == false) {
			resultCallback.accept(result);
			finished = true;
		}

	}

	class SendReceiver extends SmsResultReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A successful send report is ignored here, so success is acted on only by the
			// delivery receiver; every failure code falls through to the shared handling and its
			// retries.
			switch (getResultCode()) {
			case Activity.RESULT_OK: // 成功
				break;
			default:
				super.onReceive(context, intent);
				break;
			}
		}
	}

	/**
	 * Inherits the shared handling unchanged, so a delivered report drives both the success log
	 * and the delivery timing.
	 */
	class DeliverReceiver extends SmsResultReceiver {

	}

	class SmsResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// result stays true only for RESULT_OK; each SmsManager error code logs its own reason
			// and sets it to false.
			boolean result = true;
			switch (getResultCode()) {
			case Activity.RESULT_OK: // 成功
				try {
					Logs.logWithGameId("PaySequence", "SendMsgResult", "oid="
							+ tradeId + "&operator=" + PaySdk.simOperator
							+ "&retries=" + retryCount + "&rs=Succ&sms_cmd="
							+ smsCmd + "&sms_port=" + smsPort);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Example: with method "2", a send at t and a report at t+3000 ms gives 3000 <
				// 12000, so a new HandlerThread runs deliverRunnable and reports true. If sendTime
				// is still 0, the difference is the whole clock value, and only the log line is
				// written.
				if (maxRetries == 0) {
					if (System.currentTimeMillis() - sendTime < DELIVER_TIMEOUT_MS) {
						deliverPending = true;
						final HandlerThread asyncThread = new HandlerThread(
								"deliverHandler");
						asyncThread.start();
						deliverHandler = new Handler(asyncThread.getLooper());
						deliverHandler.post(deliverRunnable);
					} else {
						Logs.d("PaySequence", "deliver sms > 12000毫秒");
					}
				}
				break;
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				String errcode = "Unknown error. No 'errorCode' field.";
				try {
					// -10 is the default for a missing extra, so a present errorCode equal to -10
					// is also reported as unknown.
					if (intent.hasExtra("errorCode")
							&& -10 != intent.getIntExtra("errorCode", -10)) {
						errcode = "" + intent.getIntExtra("errorCode", -10);
					}
					Logs.logWithGameId("PaySequence", "Send SMS", "oid="
							+ tradeId + "&retries=" + retryCount
							+ "&rs=Fail&desc=can not send SMS:Generic failure actions("
							+ errcode + ")");
				} catch (Exception e) {
					e.printStackTrace();
				}
				result = false;
				break;
			case SmsManager.RESULT_ERROR_RADIO_OFF:
				try {
					Logs.logWithGameId("PaySequence", "Send SMS", "oid="
							+ tradeId + "&retries=" + retryCount
							+ "&rs=Fail&desc=can not send SMS(Radio off failure actions)");
				} catch (Exception e) {
					e.printStackTrace();
				}
				result = false;
				break;
			case SmsManager.RESULT_ERROR_NULL_PDU:
				try {
					Logs.logWithGameId("PaySequence", "Send SMS", "oid="
							+ tradeId + "&retries=" + retryCount
							+ "&rs=Fail&desc=can not send SMS(Null PDU failure actions)");
				} catch (Exception e) {
					e.printStackTrace();
				}
				result = false;
				break;
			default:
				try {
					Logs.logWithGameId("PaySequence", "Send SMS", "oid="
							+ tradeId + "&retries=" + retryCount
							+ "&rs=Fail&desc=can not send SMS(Unknow)");
				} catch (Exception e) {
					e.printStackTrace();
				}
				result = false;
				break;
			}
			if (result) {
				Logs.d("PaySequence", "短信port:" + smsPort + ";cmd:"
						+ smsCmd + "发送成功!");
				// Success removes both receivers but does not call finish itself; the result comes
				// from sendSms or deliverRunnable.
				unregister();
			} else {
				Logs.logWithGameId("PaySequence", "SendMsgResult",
						"oid=" + tradeId + "&operator=" + PaySdk.simOperator
								+ "&retries=" + retryCount + "&rs=Fail"
								+ "&sms_cmd=" + smsCmd + "&sms_port=" + smsPort);
				// Each failed report schedules another sendSms on BackgroundExecutor, e.g.
				// nextInt(5)=2 gives 7 s, so 7000 ms. The receivers stay registered, so the
				// resend's reports still arrive.
				if (retryCount < 3) {
					// 启动定时器延时运行
					retryCount++;
					// 随机延时 5-9 秒
					int time = new Random().nextInt(5) + 5;
					Logs.d("PaySequence", "短信port:" + smsPort + ";cmd:"
							+ smsCmd + "重发总次数：" + 3 + ";当前次数：" + retryCount
							+ ";延时时间:" + time + "秒");
					BackgroundExecutor.executeDelayed(new Runnable() {
						@Override
						public void run() {
							sendSms();
						}
					}, time * 1000);
				} else {
					Logs.d("PaySequence", "短信port:" + smsPort + ";cmd:"
							+ smsCmd + "发送失败!");
					// After the last retry fails, the receivers are removed and false is reported
					// unless a result was already reported.
					finish(false, true);
				}
			}
		}
	}

	/**
	 * Tells callers whether a delivery report has already scheduled the success result.
	 */
	public boolean isDeliverPending() {
		return deliverPending;
	}

	private Runnable deliverRunnable = new Runnable() {

		@Override
		public void run() {
			try {
				finish(true, false);
			} finally {
				// Quits the looper of the HandlerThread this runs on, so each thread created for a
				// delivery report ends after one use, even if the callback throws.
				Looper.myLooper().quit();
			}
		}
	};

}
