/*
 * Binds the mm.purchasesdk Purchase library to the shared payment flow. check loads the library
 * classes, and init builds one Purchase instance and one listener and keeps both in static fields.
 * doPay places an order with that listener, and the listener's onBillingFinish turns the result
 * code into an order update and a CP notice. The static currentOrderId, gameId and appContext
 * carry state from init and doPay to that callback, so init must run before pay.
 */
package cn.uc.paysdk.core.ispsdk.chinamobile;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.uc.paysdk.core.ispsdk.AbstractIspSdk;
import cn.uc.paysdk.core.order.notify.CPNotifyUtil;
import cn.uc.paysdk.core.order3.OperatorOrderDao;
import cn.uc.paysdk.core.order3.PayRequest;
import cn.uc.paysdk.core.utils.ActionLogger;
import cn.uc.paysdk.framework.common.dns.support.log.DebugLog;
import cn.uc.paysdk.framework.log.Logger;
import cn.uc.paysdk.lib.config.AppConfig;
import cn.uc.paysdk.lib.logger.Logs;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class ChinaMmSdk extends AbstractIspSdk {

	private static final String LOG_TAG = "ChinaMMReflectV497";

	/**
	 * Held as Object and cast back to Purchase where used; null until initPurchase runs.
	 */
	private static Object purchaser;
	private static Object purchaseListener;

	private static Context appContext;
	private static String gameId = "";
	/**
	 * Trade id of the order most recently sent by doPay; the billing callback updates and reports
	 * against whichever id was stored last.
	 */
	private static String currentOrderId;

	@Override
	public int getISPType() {
		return TYPE_CHINA_MOBILE;
	}

	@Override
	public String getISPTypeId() {
		return "CM";
	}

	@Override
	public boolean check(Context ctx, Bundle ext) {
		boolean available = false;

		// 检测ClassLoader下是否含有目标类 mm.purchasesdk.Purchase
		try {
			// 检测类Purchase是否存在和它是否链接成功
			Class.forName("mm.purchasesdk.Purchase");
			// All three classes must load for available to become true; the first one that fails
			// jumps to the catch.
			Class.forName("mm.purchasesdk.OnPurchaseListener");

			// 检测返回结果码业务类是否存在
			Class.forName("mm.purchasesdk.core.PurchaseCode");

			available = true;

			// 统计 checkModule:chinaMobileMM
			Logs.logWithGameId(LOG_TAG, "checkModule", "module=chinaMobileMM&rs=Succ");

		} catch (Throwable e) {
			// 统计 checkModule:chinaMobileMM
			Logs.logWithGameId(LOG_TAG, "checkModule", "module=chinaMobileMM&rs=Fail&desc=" + e.getMessage());

			DebugLog.log(LOG_TAG, "移动运营商失败：" + e.getMessage());
			available = false;
		}

		return available;
	}

	@Override
	public String getVersionName() {
		String version;

		try {
			Purchase purchase = (Purchase) purchaser;
			// If this throws, for example because purchaser is still null before init, the fixed
			// fallback string below is returned.
			version = purchase.getSDKVersion(appContext);

		} catch (Exception e) {
			version = "3.5.4";
			e.printStackTrace();
		}

		return version;
	}

	@Override
	public int getVersion() {
		return 0;
	}

	@Override
	public void init(final Context ctx, final Bundle ext) {
		try {
			DebugLog.log(LOG_TAG, "移动运营商初始化");

			String className = "com.secneo.sdkp.DexHelper";
			// When this lookup succeeds, initPurchase runs on the calling thread; if the lookup or
			// initPurchase throws, initPurchase is posted again to the UI thread through
			// AppConfig.UiHandler.
			Class.forName(className);

			initPurchase(ctx, ext);
		} catch (Throwable e) {
			DebugLog.log(LOG_TAG, "移动运营商初始化:" + e.getMessage());

			AppConfig.UiHandler.post(new Runnable() {

				@Override
				public void run() {
					Logs.d(LOG_TAG, "MM init: run on UI thread");
					initPurchase(ctx, ext);
				}
			});
		}
	}

	private void initPurchase(final Context ctx, final Bundle ext) {
		Context context = ctx;
		appContext = context;

		// ext must hold app_id, app_key and game_id; gameId is kept statically for the CP notices
		// sent from the callback.
		String appId = ext.getString("app_id");
		String appKey = ext.getString("app_key");
		gameId = ext.getString("game_id");

		final Purchase purchaser = Purchase.getInstance();
		this.purchaser = purchaser;

		final OnPurchaseListener listener = new OnPurchaseListener() {

			/**
			 * CALLBACK of Purchase process, see OnPurchaseListener enumeration value。
			 */
			@Override
			public void onAfterApply() {
				DebugLog.log(LOG_TAG, "onAfterApply=");

			}

			@Override
			public void onAfterDownload() {
			}

			@Override
			public void onBeforeApply() {
				DebugLog.log(LOG_TAG, "onBeforeApply=");

			}

			@Override
			public void onBeforeDownload() {
				DebugLog.log(LOG_TAG, "onBeforeDownload=");

			}

			@Override
			public void onBillingFinish(String code, HashMap<String, Object> resultMap) {
				// The only listener method that drives results; the others just log or do nothing.
				onBillingResult(code, resultMap);

			}

			@Override
			public void onInitFinish(String code) {
				DebugLog.log(LOG_TAG, "onInitFinish=" + code);

			}

			@Override
			public void onQueryFinish(String code, HashMap<String, Object> resultMap) {

			}

			@Override
			public void onUnsubscribeFinish(String code) {

			}
		};

		try {
			purchaser.setAppInfo(appId, appKey);
			purchaser.init(context, listener);

			// The listener is stored only once setAppInfo and init return without throwing.
			purchaseListener = listener;
			DebugLog.log(LOG_TAG, "移动运营商初始化完成：");
		} catch (Throwable e) {
			DebugLog.log(LOG_TAG, "移动运营商初始化失败：");
			e.printStackTrace();
		}

	}

	@Override
	public void exit(Context ctx, Bundle ext) {

	}

	@Override
	protected void doPay(Context ctx, PayRequest paydata) {
		DebugLog.log(LOG_TAG, "移动运营商支付");

		String attachInfo = paydata.getAttachInfo();
		// Empty attach info becomes null, while a value with any character other than letters and
		// digits becomes the empty string: "a-1" gives "", and "a1B" passes unchanged.
		if (TextUtils.isEmpty(attachInfo)) {
			attachInfo = null;
		} else {
			try {
				Pattern pt = Pattern.compile("^[0-9a-zA-Z]+$");
				Matcher mt = pt.matcher(attachInfo);
				if (!mt.matches()) {
					attachInfo = "";
				}
			} catch (Exception e) {
				attachInfo = "";
			}
		}

		try {
			Purchase purchase = (Purchase) purchaser;
			OnPurchaseListener listener = (OnPurchaseListener) purchaseListener;

			currentOrderId = paydata.getTradeId();
			// Orders one unit of the paycode, with the trade id as the order's own id; the result
			// arrives later through onBillingFinish.
			purchase.order(ctx, paydata.getPaycode(), paydata.getTradeId(), 1, attachInfo, false, listener);

			DebugLog.log(LOG_TAG, "purchase.order(context," + paydata.getPaycode() + "," + currentOrderId + ",1,"
					+ attachInfo + ", false, listener)");
		} catch (Exception e) {
			// Exceptions are logged and passed on so they reach the failure notice in
			// AbstractIspSdk.pay.
			Logs.d(LOG_TAG, e.getMessage());
			DebugLog.log(LOG_TAG, "移动运营商支付失败：" + e.getMessage());
			throw new RuntimeException(e);
		}
	}

	private void onBillingResult(String code, HashMap<String, Object> resultMap) {
		boolean paySuccess = false;

		String billOrderOK = "1030000";
		String authOk = "1020000";
		String weakOrderOK = "1090003";

		// Only the three codes held in billOrderOK, authOk and weakOrderOK, compared ignoring
		// case, count as success; a null code is a failure.
		if (code != null
				&& (code.equalsIgnoreCase(billOrderOK)
						|| code.equalsIgnoreCase(authOk) || code
							.equalsIgnoreCase(weakOrderOK))) {
			paySuccess = true;
		}

		handlePayResult(paySuccess, resultMap, code);

	}

	/**
	 * Reports the outcome three ways: an ActionLogger event, a Logger mark, and an order update
	 * with a CP notice. Status 1 is written only on success with a non-null resultMap. On success
	 * with a null map, no order update or notice is sent.
	 */
	private void handlePayResult(boolean success, HashMap resultMap, String code) {
        // 上报支付成功率
        String action = success ? "pay_success" : "pay_failure";
        ActionLogger.logEvent(LOG_TAG, action, "order=" + currentOrderId + "&" + "payment=7");
		String keyPayCode = "Paycode";

		String errMsg = getPayReason(code);

		// Logger, 上报支付结果
		if (success) {
			Logger.markSuccess("pay.dopay", "");
		} else {
			Logger.markFail("pay.dopay", errMsg, "");
		}

		// Callback to CP
		if (success) {
			if (resultMap != null) {
				String keyOrderId = "OrderId";
				// The operator order id and paycode for the success path come from the OrderId and
				// Paycode entries of the result map.
				String operOrderID = (String) resultMap.get(keyOrderId);
				String paycode = (String) resultMap.get(keyPayCode);

				Logger.markSuccess("pay.dopay", "");

				// 更新订单, 0表示订单失败，1表示订单成功，2表示支付取消
				OperatorOrderDao.updateFinishTime(currentOrderId, operOrderID, now(), 1);
				CPNotifyUtil.notifyPaySuccessAsync(appContext, gameId, "", currentOrderId, paycode,
						"CM");
			}
		} else {
			Logs.d(LOG_TAG, "中国移动运营商SDK支付失败, 通知CP");
			// Paycode stays empty when the library sends no result map.
			String paycode = "";
			if (resultMap != null) {
				paycode = (String) resultMap.get(keyPayCode);
			}

			String cancleCode = "1090005";
			String cancleCode2 = "1030008";
			// The four codes listed here are treated as a user cancel, with status 2 and a notice
			// flagged true. Any other failing code writes status 0 and a notice flagged false.
			if (cancleCode.equalsIgnoreCase(code)
					|| cancleCode2.equalsIgnoreCase(code)
					|| "401".equalsIgnoreCase(code)
					|| "1201".equalsIgnoreCase(code)) {
				Logs.d(LOG_TAG, "ChinaMobile MM user cancle pay:" + errMsg);

				// Update operator order
				// 更新订单, 0表示订单失败，1表示订单成功，2表示支付取消
				OperatorOrderDao.updateFinishTime(currentOrderId, "", now(), 2);
				CPNotifyUtil.notifyPayResult(appContext, gameId, currentOrderId, paycode, errMsg,
						"CM", true);
			} else {
				Logs.e(LOG_TAG, 6051, "ChinaMobile MM pay failed reason:"
						+ errMsg, gameId);

				Logger.markFail("pay.dopay", errMsg, "");

				// Update operator order
				// 更新订单, 0表示订单失败，1表示订单成功，2表示支付取消
				OperatorOrderDao.updateFinishTime(currentOrderId, "", now(), 0);
				CPNotifyUtil.notifyPayResult(appContext, gameId, currentOrderId, paycode, errMsg,
						"CM", false);
			}
		}
	}

	/**
	 * 获取计费失败原因
	 */
	private static String getPayReason(String code) {
		// Default text, kept when Purchase.getReason throws; otherwise getReason's text replaces
		// it.
		String errMsg = "pay failed, code=" + code;

		try {
			errMsg = Purchase.getReason(code);
		} catch (Throwable e) {
			e.printStackTrace();
			Logs.d(LOG_TAG, "sClassPurchase.getReason invoke failed" + code);
		}

		return errMsg;
	}

	private void placeholder() {
	}

}
