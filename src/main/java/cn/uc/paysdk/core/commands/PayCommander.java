/*
 * Handles payment commands. It records the page start time, reads the order fields from params and
 * reconciles the game id with the one PaySdk holds. It copies the session id and service ticket
 * into PaySdk, then for Pay checks the init pay step before registering the listener and starting
 * PayController. Only an incomplete init returns a bundle, with status -1; otherwise the result is
 * null.
 */
package cn.uc.paysdk.core.commands;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import cn.uc.paysdk.core.commons.UCCallbackListenersSets;
import cn.uc.paysdk.core.control.PayController;
import cn.uc.paysdk.core.ui.ActionLogUtils;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.ICall;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.common.util.PayState;
import cn.uc.paysdk.framework.log.Logger;
import cn.uc.paysdk.lib.config.AppConfig;
import cn.uc.paysdk.lib.logger.Logs;

/**
 * 支付调用分发
 * 
 */
public class PayCommander implements ICall {

	/**
	 * 日志Tag
	 */
	private static final String PAY_COMMANDER_TAG = "PayCommander";

	@Override
	public Bundle call(Commands apiName, Bundle params, Activity activity, SDKCallbackListener sdkListener) {
		ActionLogUtils.payPageStartTime = System.currentTimeMillis();
		Bundle resultBundle = new Bundle();

		// Default taken from PaySdk, possibly replaced below.
		String gameId = PaySdk.gameId;
		
		// params must be non-null, since its fields are read before any check.
		String orderId = params.getString("cp_order_id");
		String amount = params.getString("order_amount");
		String payGameId = params.getString("game_id");
		boolean reduce = params.getBoolean("buy_preferential", false);
		String buyInfo = params.getString("buy_detail");
		
		if(TextUtils.isEmpty(buyInfo)){
			buyInfo= "";
		}
		Logs.logWithGameId(PAY_COMMANDER_TAG, "AppInfo", "orderId=" + orderId 
									+ "&amount="+ amount +"&reduce="
									+ reduce + "&buyDetail=" + buyInfo);

		// Example: with bizId "ap", a global id of "100" and a bundle id of "200", both become
		// "200". With any other bizId the id stays "100", the mismatch is marked as a failure, and
		// params gets game_id "100".
		if (PaySdk.bizId.equalsIgnoreCase("AP")) {
			if (TextUtils.isEmpty(payGameId)) {
				gameId = PaySdk.gameId;
			} else {
				gameId = PaySdk.gameId = payGameId;
			}
		} else {
			if (!TextUtils.isEmpty(payGameId) && !gameId.equalsIgnoreCase(payGameId)) {
				Logger.markFail("pay.gameid", "CommonVars.GAME_ID=" + PaySdk.gameId + ";payGameId=" + payGameId, PaySdk.gameId);
			}
			params.putString("game_id", gameId);
		}

		String sessionId = params.getString("session_id");
		// Empty values leave the previously stored session id and ticket in place.
		if (!TextUtils.isEmpty(sessionId)) {
			PaySdk.sessionId = sessionId;
		}
		String sT = params.getString("service_ticket");
		if (!TextUtils.isEmpty(sT)) {
			PaySdk.serviceTicket = sT;
		}
		// The global context is replaced by this activity, and CommonCommander later uses it to
		// start and stop the service.
		PaySdk.appContext = activity;

		switch (apiName) {
		case Pay:
			String gameIdOnCI = gameId;
			// InitCommander sets the step to 1, so a step below 2 means init has not progressed
			// far enough; the caller gets error code 4095.
			if (AppConfig.getPayStep(gameIdOnCI) < 2) {
				Logger.markFail("pay.start", "pay.init_not_success", "");
				Logs.w(PAY_COMMANDER_TAG, "尚未完成初始化，不能调用支付功能:gameId=" + gameIdOnCI);
				if (sdkListener != null) {
					sdkListener.onErrorResponse(new SDKError("Has not been initialized",
							4095));
				}

				resultBundle.putInt("status", -1);
				return resultBundle;
			}

			// The listener is registered before PayController.pay so the pay flow can find it; a
			// null listener removes the previous one.
			PayState.payStarted = true;
			// 注册回调
			UCCallbackListenersSets.setPayListener(gameId, sdkListener);
			PayController.pay(activity, params);
			ActionLogUtils.logActionWithUserInfo("StartPay");
			return null;
		default:
			return null;
		}
	}
}
