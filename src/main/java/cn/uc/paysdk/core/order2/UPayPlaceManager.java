/*
 * Starts a U-point payment through PayController behind a loading view and turns the returned code
 * into the failure or success view. Codes 10, from a failed order, and 1, from a failed query,
 * pass the transaction's Bundle to the failure view. Any other code shows the product name and
 * amount from the cached params.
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
 * Place manager for U-point orders; it always uses the parameters cached under PaySdk.gameId.
 */
public class UPayPlaceManager extends PlaceBaseManager implements PlaceManager {

	private static final String TAG3 = "UPayPlaceManager";

	public UPayPlaceManager() {
	}

	@Override
	public void pay(Context context, String payType) {

		PayViewRouter.switchView(PayViewRouter.VIEW_LOADING, null);
		PayParam payParam = PayParamCache.getPayParam(PaySdk.gameId);
		
        
		// The anonymous callback keeps results inside this manager, so this path always ends in a
		// view change rather than reaching the caller.
		PayController.payByName(payType, payParam, new PayCallback() {
			@Override
			public void onResult(int resultCode, Bundle result) {
				onPayResult(resultCode, result);
			}
		});
		Logger.logInfo(TAG3, "execute", "U点支付下单");
	}

	@Override
	public void pay(Context context, String payType, PayCallback payback) {
	}

	private void onPayResult(int code, Bundle params) {
		Logger.logInfo(TAG3, "handleResult", "code=" + code + ", param="
				+ params);
		Logs.d(TAG3, "==handleResult==" + code);
		// Params are read again when the result arrives; the success Bundle is built from them,
		// not from the incoming one.
		PayParam param = PayParamCache.getPayParam(PaySdk.gameId);
		if (code == 10 || code == 1) {
			dispatchResult(PayViewRouter.VIEW_PAY_FAILURE, params);
		} else {
			Bundle extraInfo = new Bundle();
			extraInfo.putString("product_name", param.getProductName());
			// The amount is shown with a yuan sign, e.g. an order amount of 30 becomes ￥30.
			extraInfo.putString("amount", "￥" + param.getOrderAmount());
			dispatchResult(PayViewRouter.VIEW_PAY_SUCCESS, extraInfo);
		}
	}
}
