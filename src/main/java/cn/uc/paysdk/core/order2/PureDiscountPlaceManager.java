/*
 * Starts a pure-discount payment through PayController and turns the numeric result into a view
 * change. pay(Context, String) shows the loading view, then routes the result through onPayResult,
 * which picks the failure view for codes 10 and 1 and the success view otherwise. The overload
 * taking a callback skips both views and hands raw results to the caller.
 */
package cn.uc.paysdk.core.order2;

import android.content.Context;
import android.os.Bundle;

import cn.uc.paysdk.core.control.PayController;
import cn.uc.paysdk.core.control.PayController.PayCallback;
import cn.uc.paysdk.core.control.PayParam;
import cn.uc.paysdk.core.ui.PayParamCache;
import cn.uc.paysdk.core.ui.pop.PayViewRouter;
import cn.uc.paysdk.core.ui.pop.place.PlaceBaseManager;
import cn.uc.paysdk.core.ui.pop.place.PlaceManager;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.log.Logger;
import cn.uc.paysdk.lib.logger.Logs;

/**
 * Place manager for pure-discount orders; it always pays with the parameters cached under
 * PaySdk.gameId.
 */
public class PureDiscountPlaceManager extends PlaceBaseManager implements
		PlaceManager {

	private static final String TAG2 = "PureDiscountPlaceManager";

	public PureDiscountPlaceManager() {
	}

	@Override
	public void pay(Context context, String payType) {
		PayViewRouter.switchView(PayViewRouter.VIEW_LOADING, null);
		PayParam payParam = PayParamCache.getPayParam(PaySdk.gameId);

		PayController.payByName(payType, payParam, new PayCallback() {
			@Override
			public void onResult(int resultCode, Bundle result) {
				onPayResult(resultCode, result);
			}
		});
		Logger.logInfo(TAG2, "execute", "纯立减下单");
	}

	@Override
	public void pay(Context context, String payType, PayCallback payback) {
		if (payback == null) {
			// A null callback falls back to the view-driven flow, so the loading and result views
			// are still shown.
			pay(context, payType);
		} else {
			PayParam payParam = PayParamCache.getPayParam(PaySdk.gameId);
			PayController.payByName(payType, payParam, payback);
			Logger.logInfo(TAG2, "execute", "纯立减下单");
		}

	}

	private void onPayResult(int code, Bundle params) {
		Logger.logInfo(TAG2, "handleResult", "code=" + code + ", param="
				+ params);
		Logs.d(TAG2, "==handleResult==" + code);
		// Params are read again when the result arrives, so the success screen shows whatever is
		// cached for PaySdk.gameId at that moment.
		PayParam param = PayParamCache.getPayParam(PaySdk.gameId);
		if (code == 10 || code == 1) {
			// The failure view gets the transaction's Bundle unchanged, with its error_code and
			// error_msg.
			dispatchResult(PayViewRouter.VIEW_PAY_FAILURE, params);
		} else {
			Bundle extraInfo = new Bundle();
			extraInfo.putString("product_name", param.getProductName());
			// The amount is the order amount prefixed with a yuan sign, e.g. 6 becomes ￥6; the
			// incoming Bundle is not passed to the success view.
			extraInfo.putString("amount", "￥" + param.getOrderAmount());
			dispatchResult(PayViewRouter.VIEW_PAY_SUCCESS, extraInfo);
		}
	}
}
