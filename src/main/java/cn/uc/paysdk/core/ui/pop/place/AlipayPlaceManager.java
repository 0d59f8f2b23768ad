/*
 * Starts an order through PayController.payByName with the cached PayParam for PaySdk.gameId, and
 * turns the callback result into a view change. The loading view is shown first. The later
 * dispatchResult calls only switch while that view is current, so a result that arrives after the
 * user has left the loading view is dropped.
 */
package cn.uc.paysdk.core.ui.pop.place;

import android.content.Context;
import android.os.Bundle;

import cn.uc.paysdk.core.control.PayController;
import cn.uc.paysdk.core.control.PayParam;
import cn.uc.paysdk.core.model.PayMethod;
import cn.uc.paysdk.core.ui.PayParamCache;
import cn.uc.paysdk.core.ui.pop.PayViewRouter;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.lib.logger.Logs;

/**
 * 支付宝客户端支付方式管理器
 */
public class AlipayPlaceManager extends PlaceBaseManager implements PlaceManager {

    private static final String TAG4 = "AlipayPlaceManager";

    @Override
    public void pay(Context context, String payType) {
        PayViewRouter.switchView(PayViewRouter.VIEW_LOADING, null);
        PayController.payByName(payType, PayParamCache.getPayParam(PaySdk.gameId),
                new PayController.PayCallback() {
                    @Override
                    public void onResult(int resultCode, Bundle resultBundle) {
                        handleResult(resultCode, resultBundle);
                    }
                });
    }

    @Override
    public void pay(Context context, String payType, PayController.PayCallback cb) {
        pay(context,payType);
    }
    /**
     * Result code 10 counts as failure and every other code as success. With code 10, the
     * ALIPAY_211 method shows the paying-tip view only for error_code 8 or 9: error_code 8 gives
     * the tip, while error_code 3 or a null bundle leaves the view as it is. Other methods go to
     * the failure view.
     */
    private void handleResult(int resultCode, Bundle resultBundle) {
        Logs.d(TAG4, "==handleResult==" + resultCode);
        PayParam payParam = PayParamCache.getPayParam(PaySdk.gameId);
        if (resultCode == 10) {
            if (payParam.getLastPayType().equals(PayMethod.ALIPAY_211.getName())) {
                if (resultBundle != null) {
                    int errcode = resultBundle.getInt("error_code");
                    if (errcode == 9 || errcode == 8) {
                        String[] payFailTips = new String[1];
                        payFailTips[0] = "如支付成功，请稍后留意到账情况";
                        // Calls switchView directly, so unlike dispatchResult this switch does not
                        // depend on the loading view being current.
                        PayViewRouter.switchView(PayViewRouter.VIEW_PAYING_TIP,
                                payFailTips);
                    }
                }
            } else {
                dispatchResult(PayViewRouter.VIEW_PAY_FAILURE, resultBundle);
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("product_name",
                    payParam.getProductName());
            bundle.putString(
                    "amount",
                    "\uffe5"
                            + payParam.getOrderAmount());
            dispatchResult(PayViewRouter.VIEW_PAY_SUCCESS, bundle);
        }
    }
}
