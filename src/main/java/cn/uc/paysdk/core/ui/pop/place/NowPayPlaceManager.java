/*
 * Runs the NOW_WECHAT_SDK method through PayController.payInContext and maps its callback codes to
 * views. The loading view goes up first. Every result goes through dispatchResult, so nothing
 * changes unless the loading view is still current when the callback fires.
 */
package cn.uc.paysdk.core.ui.pop.place;

import android.content.Context;
import android.os.Bundle;

import cn.uc.paysdk.core.control.PayController;
import cn.uc.paysdk.core.control.PayParam;
import cn.uc.paysdk.core.ui.PayParamCache;
import cn.uc.paysdk.core.ui.pop.PayViewRouter;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.lib.logger.Logs;

/**
 * 微信SDK支付
 */
public class NowPayPlaceManager extends PlaceBaseManager implements
        PlaceManager {

    private static final String TAG6 = "NowPayPlaceManager";

    @Override
    public void pay(Context context, String payType) {
        PayViewRouter.switchView(PayViewRouter.VIEW_LOADING, null);
        // Read once and captured as final, so the success bundle uses the same PayParam object
        // that was passed to payInContext rather than a fresh cache lookup.
        final PayParam payParam = PayParamCache.getPayParam(PaySdk.gameId);
        // 调用now支付
        PayController.payInContext(context, payType, payParam,
                new PayController.PayCallback() {
                    @Override
                    public void onResult(int resultCode, Bundle resultBundle) {
                        Logs.d(TAG6, "now pay result:" + resultCode);
                        // Code 1 is failure and code 0 is success. Any other code, for example 2,
                        // calls dispatchResult with the loading view; that only re-shows the
                        // loading view already current, so the user keeps waiting.
                        if (resultCode == 1) {
                            dispatchResult(PayViewRouter.VIEW_PAY_FAILURE, resultBundle);
                        } else if (resultCode == 0) {
                            // 创建传递的参数
                            Bundle params = new Bundle();
                            params.putString("product_name",
                                    payParam.getProductName());
                            params.putString("amount",
                                    "\uffe5"
                                            + payParam.getOrderAmount());
                            dispatchResult(PayViewRouter.VIEW_PAY_SUCCESS, params);
                        } else {
                            Bundle information = new Bundle();
                            information.putString("information", "");
                            dispatchResult(PayViewRouter.VIEW_LOADING, null);
                        }
                    }
                });
    }

    @Override
    public void pay(Context context, String payType, PayController.PayCallback cb) {
        pay(context,payType);
    }
}
