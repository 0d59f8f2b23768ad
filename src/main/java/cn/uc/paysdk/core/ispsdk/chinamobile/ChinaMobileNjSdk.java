/*
 * Binds the cn.cmgame.billing GameInterface library to the shared payment flow, entirely through
 * reflection. check loads the three library classes into static fields, and init and doPay call
 * GameInterface through those fields, so check must succeed first. doPay passes a dynamic proxy of
 * the pay callback interface. PayCallbackHandler receives its onResult calls and turns the result
 * code into an order update and a CP notice.
 */
package cn.uc.paysdk.core.ispsdk.chinamobile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.uc.paysdk.core.ispsdk.AbstractIspSdk;
import cn.uc.paysdk.core.order.notify.CPNotifyUtil;
import cn.uc.paysdk.core.order3.OperatorOrderDao;
import cn.uc.paysdk.core.order3.PayRequest;
import cn.uc.paysdk.core.utils.ActionLogger;
import cn.uc.paysdk.core.utils.ReflectUtil;
import cn.uc.paysdk.framework.log.Logger;
import cn.uc.paysdk.lib.config.AppConfig;
import cn.uc.paysdk.lib.logger.Logs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class ChinaMobileNjSdk extends AbstractIspSdk {

	// Set by check and read by init, doPay and the callback handler; null until check has run.
	private static Class<?> gameInterfaceClass;
	private static Class<?> billingResultClass;

	private static Class<?> payCallbackClass;
	private static final String LOG_TAG = "ChinaMobileBaseV20130702Reflect";

	@Override
	public int getISPType() {
		return TYPE_CHINA_MOBILE_NJ;
	}

	@Override
	public String getISPTypeId() {
		return "CM_NJ";
	}

	@Override
	public boolean check(Context ctx, Bundle ext) {
		boolean available = false;

		try {
			gameInterfaceClass = Class.forName("cn.cmgame.billing.api.GameInterface");
			billingResultClass = Class.forName("cn.cmgame.billing.api.BillingResult");
			payCallbackClass = Class.forName("cn.cmgame.billing.api.GameInterface$IPayCallback");
			available = true;

			// 统计 checkModule:chinaMobileNJ
			Logs.logWithGameId(LOG_TAG, "checkModule", "module=chinaMobileNJ&rs=Succ");
		} catch (Throwable e) {
			// 统计 checkModule:chinaMobileNJ
			Logs.logWithGameId(LOG_TAG, "checkModule", "module=chinaMobileNJ&rs=Fail&desc=" + e.getMessage());
			available = false;
		}

		return available;
	}

	@Override
	public String getVersionName() {
		return "v26009";
	}

	@Override
	public int getVersion() {
		return 0;
	}

	@Override
	public void init(Context ctx, Bundle ext) {
		AppConfig.UiHandler.post(new Runnable() {
			public void run() {
				// Runs on the UI thread. ctx must be an Activity; a failed cast or call is only
				// printed, not reported.
				try {
					ReflectUtil.invokeStatic(gameInterfaceClass, "initializeApp", new Class<?>[] { Activity.class },
							new Object[] { (Activity) ctx });
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void exit(Context ctx, Bundle ext) {

	}

	@Override
	protected void doPay(Context ctx, PayRequest paydata) {

		String attachInfo = paydata.getAttachInfo();
		// Empty attach info, or attach info with any character the pattern does not allow, is
		// passed on as null.
		if (TextUtils.isEmpty(attachInfo)) {
			attachInfo = null;
		} else {
			try {
				Pattern pt = Pattern.compile("^[0-9a-zA-Z\\!\\#\\*\\/\\=\\+\\-\\,\\.]+$");
				Matcher mt = pt.matcher(attachInfo);
				if (!mt.matches()) {
					attachInfo = null;
				}
			} catch (Exception e) {
				attachInfo = null;
			}
		}

		// 透传信息补齐或截断为16个字符
		if (!TextUtils.isEmpty(attachInfo)) {
			// Non-empty values are forced to exactly 16 characters: "abcdefghijklmnopqrst" keeps
			// its first 16, and "ab12" is padded with twelve x to "ab12xxxxxxxxxxxx".
			if (attachInfo.length() > 16) {
				attachInfo = attachInfo.substring(0, 16);
			} else if (attachInfo.length() < 16) {
				int length = attachInfo.length();
				for (int i = 0; i < 16 - length; i++) {
					attachInfo = attachInfo + "x";
				}
			}
		}

		Class<?>[] classArray = { payCallbackClass };
		// The handler captures mTradeId, which pay set before calling doPay, so the result stays
		// tied to this request even if a later pay changes the field.
		Object payCallback = Proxy.newProxyInstance(getClass().getClassLoader(), classArray, new PayCallbackHandler(
				ctx, mTradeId, paydata));

		boolean isRepeat = true;
		boolean isMusicOn = true;
		String billingIndex = paydata.getPaycode(); // 计费点
		// 透传信息，只允许英文字母、数字和 ! # * / = + - , . 这几个符号，最多16个字符
		String aliasID = attachInfo;

		// Arguments follow the reflected signature: context, repeat flag, music flag, paycode,
		// alias and callback. Both flags are always true here.
		ReflectUtil.invokeStatic(gameInterfaceClass, "doBilling", new Class<?>[] { Context.class, boolean.class,
				boolean.class, String.class, String.class, payCallbackClass }, new Object[] { ctx, isRepeat, isMusicOn,
				billingIndex, aliasID, payCallback });
	}

	/**
	 * 支付回调
	 */
	private static class PayCallbackHandler implements InvocationHandler {
		private final Context context;
		private final String tradeId;
		private final PayRequest payData;

		public PayCallbackHandler(Context context, String tradeId, PayRequest data) {
			this.context = context;
			this.tradeId = tradeId;
			this.payData = data;
		}

		/**
		 * Only onResult with three arguments is handled; any other call on the proxy returns null
		 * without acting.
		 */
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			String methodName = method.getName();

			if ("onResult".equals(methodName) && args.length == 3) {
				onPayResult((Integer) args[0], (String) args[1], args[2]);
			}

			return null;
		}

		public void onPayResult(int resultCode, String billingIndex, Object obj) {
			Logs.d(LOG_TAG, "移动NJ支付结果回调开始");
			String result = "";
			// The result constants are read from BillingResult on each callback rather than
			// written into the code.
			int SUCCESS = (Integer) ReflectUtil.getStaticFieldValue(billingResultClass, new String[] { "SUCCESS" });
			int FAILED = (Integer) ReflectUtil.getStaticFieldValue(billingResultClass, new String[] { "FAILED" });
			int EXTRA_SENDSMS_TIMEOUT = (Integer) ReflectUtil.getStaticFieldValue(billingResultClass,
					new String[] { "EXTRA_SENDSMS_TIMEOUT" });

			// 上报支付成功率
            String action = (resultCode == SUCCESS) ? "pay_success" : "pay_failure";
            // The event is logged before the SMS timeout check, so a timed-out SUCCESS still
            // counts as pay_success here.
            ActionLogger.logEvent(LOG_TAG, action, "order=" + tradeId + "&" + "payment=8");

			// A SUCCESS whose extra object prints as the EXTRA_SENDSMS_TIMEOUT value is recorded
			// as a failure with status 0, and any other SUCCESS writes status 1. FAILED writes
			// status 0 with a false-flagged notice. Any other code is treated as a cancel, with
			// status 2 and a true-flagged notice.
			if (resultCode == SUCCESS) {
				// 上报支付结果
				if (obj != null && (EXTRA_SENDSMS_TIMEOUT + "").equals(obj.toString())) {
					result = "短信计费超时";

					OperatorOrderDao.updateFinishTime(tradeId, "", now(), 0);
					CPNotifyUtil.notifyPayResult(context, payData.getGameId(), tradeId, payData.getPaycode(), result,
							"CM_NJ", false);
					Logger.markFail("pay.dopay", result, "");
				} else {
					result = "购买道具：" + billingIndex + " 成功！";

					// 更新订单, 0表示订单失败，1表示订单成功，2表示支付取消
					OperatorOrderDao.updateFinishTime(tradeId, "", now(), 1);
					CPNotifyUtil.notifyPaySuccessAsync(context, payData.getGameId(), "", tradeId, payData.getPaycode(),
							"CM_NJ");
					Logger.markSuccess("pay.dopay", "");
				}
			} else if (resultCode == FAILED) {
				result = "购买道具：" + billingIndex + " 失败！";

				// Record
				Logger.markFail("pay.dopay", result, "");
				// 更新订单, 0表示订单失败，1表示订单成功，2表示支付取消
				OperatorOrderDao.updateFinishTime(tradeId, "", now(), 0);
				CPNotifyUtil.notifyPayResult(context, payData.getGameId(), tradeId, payData.getPaycode(), result,
						"CM_NJ", false);
			} else {
				result = "购买道具：" + billingIndex + " 取消！";

				// 更新订单, 0表示订单失败，1表示订单成功，2表示支付取消
				OperatorOrderDao.updateFinishTime(tradeId, "", now(), 2);
				CPNotifyUtil.notifyPayResult(context, payData.getGameId(), tradeId, payData.getPaycode(), result,
						"CM_NJ", true);
			}

			Logs.d(LOG_TAG, "移动NJ支付结果回调结束：result= " + result);
		}

	}

}
