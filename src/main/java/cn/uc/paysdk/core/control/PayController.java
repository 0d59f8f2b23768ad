/*
 * Drives a payment: pay() validates the host's Bundle and stores session fields in PaySdk. If the
 * game's pay step is below 4, it authorises again on a background thread before payForNormal
 * builds a PayParam and chooses supported methods. A single eligible operator method goes straight
 * to PayCtrlOper; otherwise selectPay asks the host to show the SDK screen and sends a pre-pay
 * request. The static doPay entry points create a PayTransaction per method, keep it in a map
 * keyed by method name until cancelAll releases it, and wrap the caller's callback to log the
 * outcome. lastPayData and startTime are static state shared with resumePay, getPayCode, repeatPay
 * and reportStart.
 */
package cn.uc.paysdk.core.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.uc.paysdk.core.CoreDispatcher;
import cn.uc.paysdk.core.model2.AdInfo;
import cn.uc.paysdk.core.model2.RealNameInfo;
import cn.uc.paysdk.core.model.PayMethod;
import cn.uc.paysdk.core.order.notify.CPNotifyUtil;
import cn.uc.paysdk.core.order.AuthService;
import cn.uc.paysdk.core.order.VerifyCodePayUtil.SmsOrderResult;
import cn.uc.paysdk.core.paytype.bankcard.network.BankCardInfo;
import cn.uc.paysdk.core.discount.status.CardStatus;
import cn.uc.paysdk.core.privilege.ReduceInfo;
import cn.uc.paysdk.core.order2.AlipayTransaction;
import cn.uc.paysdk.core.order2.OperatorPayTransaction;
import cn.uc.paysdk.core.order2.PayTransaction;
import cn.uc.paysdk.core.order2.PureDiscountOrder;
import cn.uc.paysdk.core.order2.UPayOrder;
import cn.uc.paysdk.core.order2.WeChatTransaction;
import cn.uc.paysdk.core.ui.PayParamCache;
import cn.uc.paysdk.core.utils.ActionLogger;
import cn.uc.paysdk.core.utils.StringUtil;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.log.Logger;
import cn.uc.paysdk.lib.config.AppConfig;
import cn.uc.paysdk.lib.thread.BackgroundExecutor;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.prepay.PayPreRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 支付控制类。
 */
public class PayController {

	private static final String TAG = "PayCtrl";

	volatile public static boolean payEnabled = true;

	/**
	 * resumePay clears this after any operator dispatch.
	 */
	volatile public static boolean payInProgress = false;

	/**
	 * 支付请求标记
	 */
	volatile public static boolean payRequested = true;

	/**
	 * 单例
	 */
	private static PayController INSTANCE = new PayController();

	/**
	 * 支付流程起始时间
	 */
	private static long startTime = 0L;

	/**
	 * 界面回调支付参数保存
	 */
	private static Bundle lastPayData = null;
	
	/**
	 * Holds one transaction per method name; a new payment with the same method replaces the
	 * earlier entry, and cancelAll releases and empties the map.
	 */
	private final Map<String, PayTransaction> transactions = new ConcurrentHashMap<String, PayTransaction>();

	private PayController() {
	}

	public static void cancelAll() {
		INSTANCE.closeTransactions();
	}

	/**
	 * Releases each stored transaction before clearing the map, so no entry is dropped without its
	 * release call.
	 */
	private void closeTransactions() {
		Iterator<PayTransaction> iter = transactions.values().iterator();
		while (iter.hasNext()) {
			PayTransaction transaction = iter.next();
			transaction.release();
		}
		transactions.clear();
	}

	public static void payWithResult(String methodName, final PayParam param,SmsOrderResult prePayResult,
			final PayCallback callback) {
		PayMethod method = PayMethod.findByName(methodName);
		INSTANCE.doPay(PaySdk.appContext, method, param,prePayResult, callback);
	}

	public static void payInContext(Context context, String methodName,final PayParam param, final PayCallback callback) {
		PayMethod method = PayMethod.findByName(methodName);
		INSTANCE.doPay(context, method, param, null, callback);
	}

	public static void payByName(String methodName, final PayParam param,final PayCallback callback) {
		PayMethod method = PayMethod.findByName(methodName);
		INSTANCE.doPay(PaySdk.appContext, method, param, null, callback);
	}

	public static void reportStart(String gameId) {
		long now = System.currentTimeMillis();
		// Measures from the last pay() call; repeatPay reuses that startTime, so its reported span
		// also covers the time since the first request.
		long time_span = now - startTime;
		Logger.successWithDuration("pay.start", time_span, gameId);
	}

	private void doPay(final Context context, final PayMethod method,final PayParam param, final SmsOrderResult prePayResult,
			final PayCallback callback) {
		final int payMethodId = ActionLogger.getChannelCode(method);
		
		Logs.d("PaySequence","doPay:orderId:"+param.getOrderId()+";method:"+method.getName());
		// Operator methods get prePayResult through setOrderInfo inside createTransaction, before
		// the callback wrapper below is attached.
		PayTransaction transaction = createTransaction(method, context,param,prePayResult);
		// An unsupported method returns here without invoking the callback, so the caller receives
		// no result.
		if (transaction == null) {
			Logs.d(TAG, "no transaction for method:" + method.getName());
			return;
		}
		transactions.put(method.getName(), transaction);
		transaction.startPay(new PayCallback() {

			@Override
			public void onResult(int result, Bundle data) {
				// Results 2 and 3 reach the caller without an action-log event; 0 is logged as
				// pay_success and every other value as pay_failure.
				if(result!=2&&result!=3){
					String event = (result == 0)?"pay_success":"pay_failure";
					ActionLogger.logEvent(TAG, event, "order=" + param.getTradeId() + "&payment="+ payMethodId + "&money=" + param.getOrderAmount());
				}
				
				// A null callback is allowed; the event is still logged.
				if (callback!=null) {
					callback.onResult(result, data);
				}
			}
		});

	}

	private void selectPay(Context context, PayParam param, Boolean preferential) {
		CardStatus.refresh(param);
		PayParamCache.putPayParam(param);
		showSdkActivity(0, null, true);

		Logger.logInfo("TAG_FOR_PREFERENTIAL", "payCtr selectPay & showLoading & PayPreRequest.request",
				"preferential=" + preferential);
		// Reads back the param cached for PaySdk.gameId. When its methods are exactly one operator
		// method, the method returns after showing the screen, before clearing state or sending
		// the pre-pay request.
		PayParam payParam = PayParamCache.getPayParam(PaySdk.gameId);
		String payMethods = payParam.getPayMethods();
		if(payMethods != null) {
			String[] payTypeList = payMethods.split(",");
			if(payTypeList.length==1 &&
			( PayMethod.OPERATOR_CHINA_UNICOM.equals(payTypeList[0])
			|| PayMethod.OPERATOR_CHINA_MOBILE.equals(payTypeList[0])
			|| PayMethod.OPERATOR_CHINA_TELECOM.equals(payTypeList[0])))
				return;
		}
		
		// 预支付请求的数据位
		boolean lcmShowAd = true;
		// The request flags are built as bits: 8, 0x10 and 0x80 always, 1 always because lcmShowAd
		// is true, and 2, 0x40, 4 and 0x20 by the conditions below. Example: no ucid and no bank
		// support give 8|1|0x10|0x80 = 0x99 (153). With a ucid, bank support and no alipay or upay
		// method, the value becomes 0x99|0x40|4 = 0xDD (221).
		int requestChannel = 8;
		if (lcmShowAd || !"AP".equals(PaySdk.bizId)) {
			requestChannel |= 1;
		}
		if (!TextUtils.isEmpty(param.getPayMethods()) && param.getPayMethods().contains(PayMethod.UPOINTER_PAY_102.getName())
				&& !TextUtils.isEmpty(PaySdk.ucid)) {
			requestChannel = requestChannel | 2;
		}
		if (!TextUtils.isEmpty(PaySdk.ucid)) {
			requestChannel = requestChannel | 0x40;
		}
		if (CardStatus.getSupportedMethods() != null && CardStatus.getSupportedMethods().contains(PayMethod.BANK)) {
			requestChannel = requestChannel | 4;
		}
		if ((CardStatus.getSupportedMethods().contains(PayMethod.ALIPAY_211)
				|| CardStatus.getSupportedMethods().contains(PayMethod.ALIPAY_207)
				|| CardStatus.getSupportedMethods().contains(PayMethod.ALIPAY_BANK)) && !TextUtils.isEmpty(PaySdk.ucid)) {
			requestChannel = requestChannel | 0x20;
		}
		requestChannel = requestChannel | 0x10;
		requestChannel = requestChannel | 0x80;
		// Runs just before the pre-pay request, so the discount, bank-card, ad and upay values
		// cached for the previous order are gone when the new request is sent.
		clearPayState();
		PayPreRequest.request(requestChannel, param.getGameId(), param.getScene(), param.getBuyDetail(), param.getOrderAmount());
	}

	private void clearPayState() {
		ReduceInfo.clearAll();
		CardStatus.bankCardId = "";
		AdInfo.clearCache();
		AppConfig.setConfig(PaySdk.gameId, "data_upay_info", null);
		BankCardInfo.clear();
	}

	/**
	 * 通过回调请求宿主展示Sdk界面，界面已展示时不重复请求。
	 */
	public static void showSdkActivity(int typeCode, String[] permissions,boolean show_loading) {
		// PaySdk.initialized serves as the shown flag: only a call made while it is false sends
		// the callback, and a call made after it is set only logs.
		if (!PaySdk.initialized) {
			PaySdk.initialized = true;
			Bundle data = new Bundle();
			data.putString("from", "loader");
			data.putInt("activity_work_type", typeCode);
			data.putBoolean("show_loading", show_loading);
			if (permissions != null) {
				data.putStringArray("permissions", permissions);
			}
			Intent intent = new Intent();
			// The Intent is wrapped in a Bundle under "intent" and handed to the host callback
			// with code 0.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("data", data);

			Bundle Cdata = new Bundle();
			Parcelable p = intent;
			Cdata.putParcelable("intent", p);
			CoreDispatcher.getInstance().getCallbackListener().callback(0, Cdata);
		}
		Logs.d(TAG, "CommonVars.SDK_ACTIVITY_IS_SHOW=" + PaySdk.initialized);
	}

	private PayTransaction createTransaction(PayMethod method, Context context,PayParam payParam, final SmsOrderResult prePayResult) {
		// Overwrites the param's method list with this single method name, so later reads of
		// getPayMethods on this object see only it.
		payParam.setPayMethods(method.getName());
		PayTransaction transaction = null;
		switch (method) {
		case OPERATOR_CHINA_MOBILE:
		case OPERATOR_CHINA_UNICOM:
		case OPERATOR_CHINA_TELECOM:
			// Only operator transactions get the pre-pay result attached; the other types ignore
			// prePayResult.
			transaction = new OperatorPayTransaction(context, payParam);
			((OperatorPayTransaction)transaction).setOrderInfo(prePayResult);
			return transaction;
		case ALIPAY_211:
		case ALIPAY_207:
		case ALIPAY_BANK:
		case HUABEI:
			transaction = new AlipayTransaction(context, payParam);
			break;
		case PURE_DISCOUNT:
			transaction = new PureDiscountOrder(context, payParam);
			break;
		case NOW_WECHAT_SDK:
		case WECHAT:
			transaction = new WeChatTransaction(context, payParam);
			break;
		case UPOINTER_PAY_102:
			transaction = new UPayOrder(context, payParam);
			break;
		default:
			return null;
		}
		return transaction;
	}

	public static void pay(final Context context, final Bundle data) {

		// 会话凭证不写入日志
		Bundle logData = new Bundle(data);
		// Removing keys from a copy leaves the caller's Bundle intact, because the original is
		// still used for the payment below.
		logData.remove("session_id");
		logData.remove("service_ticket");
		Logger.logInfo("TAG_FOR_PREFERENTIAL", "payCtr  pay：", logData.toString());

		payRequested = true;

		// An empty game_id falls back to the last known PaySdk.gameId, and a non-empty one
		// replaces it; user_id, session_id and service_ticket likewise overwrite only when
		// non-empty.
		String gameId = data.getString("game_id");
		// game id
		if (TextUtils.isEmpty(gameId)) {
			gameId = PaySdk.gameId;
		} else {
			PaySdk.gameId = gameId;
		}

		String userId = data.getString("user_id");
		if (!TextUtils.isEmpty(userId)) {
			PaySdk.userId = userId;
		}

		String sessionId = data.getString("session_id");
		if (!TextUtils.isEmpty(sessionId)) {
			PaySdk.sessionId = sessionId;
		}

		String service_ticket = data.getString("service_ticket");
		if (!TextUtils.isEmpty(service_ticket)) {
			PaySdk.serviceTicket = service_ticket;
		}

		startTime = System.currentTimeMillis();

		// 校验价格
		String amount = data.getString("order_amount");
		// A non-positive or malformed amount ends here with code -3, leaving lastPayData and the
		// pay step unchanged.
		if (!StringUtil.isPositiveAmount(amount)) {
			CPNotifyUtil.notifyPayFailure(gameId, -3, "订单价格格式不对:order_amount=" + amount);
		} else {
			Logs.d(TAG, "GlobalVars.getPayStep("+gameId+")="+AppConfig.getPayStep(gameId));
			// Stored before the step check so that operator paths, getPayCode and repeatPay can
			// read the raw Bundle later.
			lastPayData = data;
			if(AppConfig.getPayStep(gameId) < 4) {
				BackgroundExecutor.execute(new Runnable() {
					
					@Override
					public void run() {
						String gameId = data.getString("game_id");
						// game id
						if (TextUtils.isEmpty(gameId)) {
							gameId = PaySdk.gameId;
						}
						Logs.d(TAG, "gameId=" + gameId);
						
						// Authorisation blocks, hence the background thread. Flag 1 raises the
						// step to 4. Flag 3 with biz_id AP aborts with a re-login failure. Every
						// other flag still continues to payForNormal with the step unchanged,
						// which takes the operator-method branch there.
						int authFlag = AuthService.authorize(gameId);
						if (1 == authFlag) {
							AppConfig.setPayStep(gameId, 4);
							if (!AppConfig.supportOperSdkSms) {
								AppConfig.sdkMode = "OTHER";
							}
						} else {
							if (3 == authFlag && "AP".equalsIgnoreCase(data.getString("biz_id"))) {
								CPNotifyUtil.notifyPayFailure(gameId, 3, "sid校验不通过,请重新登录");
								return;
							}
						}
						payForNormal(data);
					}
				});
			}else{
				payForNormal(data);
			}
		}
	}

	private static void payForNormal(Bundle data) {
		reportStart(data.getString("game_id"));

		String appName = data.getString("app_name");
		String orderId = data.getString("cp_order_id");
		String orderAmount = data.getString("order_amount");
		String productName = data.getString("product_name");
		String paytype = data.getString("pay_type");
		String attachInfo = data.getString("attach_info");
		String notifyUrl = data.getString("notify_url");
		String gameId = data.getString("game_id");
		String scene = data.getString("scene");
		String buyDetail = data.getString("buy_detail");
		Boolean preferential = data.getBoolean("buy_preferential",false);
		Logger.logInfo("TAG_FOR_PREFERENTIAL", "payCtr  payForNormal：preferential", "" + preferential);
		// game id
		if (TextUtils.isEmpty(gameId)) {
			gameId = PaySdk.gameId;
		} else {
			PaySdk.gameId = gameId;
		}

		PayParam param = new PayParam();
		param.setAppName(appName);
		param.setOrderId(orderId);
		param.setGameId(gameId);
		param.setOrderAmount(orderAmount);
		param.setProductName(productName);
		param.setPayType(paytype);
		param.setAttachInfo(attachInfo);
		param.setNotifyUrl(notifyUrl);
		param.setScene(scene);
		param.setBuyDetail(buyDetail);
		param.setBizId(PaySdk.bizId);

		PayParamCache.putPayParam(param);
		
		// At step 4 or higher the filtered list is used, and the current list is kept when the
		// filter returns null. Lower steps keep any existing list, create an empty one if needed,
		// and add the operator SMS method to it.
		if(AppConfig.getPayStep(gameId) >= 4) {
			List<PayMethod> list = PayCtrlFilter.filterPayMethods(param);
			if (list !=null) {
				CardStatus.setSupportedMethods(list);
				Logger.logInfo(TAG, "setMethods", "1");
			}
		} else {
			if(CardStatus.getSupportedMethods() == null) {
				CardStatus.setSupportedMethods(new ArrayList<PayMethod>());
				Logger.logInfo(TAG, "setMethods", "2");
			}
			PayCtrlOper.addOperatorSmsMethod(CardStatus.getSupportedMethods());
		}

		// 如果仅有一种运营商支付方式以及Sms网关不可用，则触发运营商短代
		if (CardStatus.getSupportedMethods().size() == 1) {
			// The direct operator SDK path needs all of these: the sole method is an operator
			// method, init left SELF mode, there is no real-name URL, and neither isJy2SmsChannel
			// nor isJy2LongCodeChannel holds. It is given lastPayData rather than the built param.
			if (PayCtrlFilter.isOperatorMethod(CardStatus.getSupportedMethods().get(0)) && AppConfig.sdkMode.equals("SELF") 
					&& TextUtils.isEmpty(RealNameInfo.INSTANCE.getUrl()) && !PayCtrlOper.isJy2SmsChannel() && !PayCtrlOper.isJy2LongCodeChannel()) { 
				PayCtrlOper.callOperSdkPay(lastPayData);
			}
			else {
				INSTANCE.selectPay(PaySdk.appContext, param, preferential);
			}
		} else {
			INSTANCE.selectPay(PaySdk.appContext, param, preferential);

		}

	}

	public static void resumePay() {
		// Only SELF mode with a stored request and a non-empty SIM operator dispatches again;
		// payInProgress is cleared in every case.
		if (AppConfig.sdkMode.equals("SELF")) {
			if (lastPayData != null && PaySdk.simOperator.length() > 0) {
				PayCtrlOper.dispatchOperatorPay(lastPayData);
			}
		}
		payInProgress = false;
	}
	
	public static String getPayCode() {
		// Returns an empty string, never null, when no payment was stored or the stored one had no
		// pay_code.
		String payCode = "";
		if(lastPayData != null) {
			payCode = lastPayData.getString("pay_code");
			if(payCode==null) {
				payCode = "";
			}
		}
		Logs.d(TAG, "getPayCode = "+payCode);
		return payCode;
	}
	
	public static void repeatPay() {
		if (lastPayData != null) {
			// Replays the stored Bundle from method selection onward, skipping the amount check
			// and authorisation done in pay().
			payForNormal(lastPayData);
		}
	}

	public static interface PayCallback {
		public static final String KEY_ERROR_CODE = "error_code";
		public static final String KEY_ERROR_MSG = "error_msg";
		
		public void onResult(int result, Bundle data);
	}
}
