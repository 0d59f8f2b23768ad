/*
 * Creates a web payment order off the caller's thread and opens the returned pay URL in the web
 * view. pay shows the loading view at once. BackgroundExecutor then runs
 * WapH5PayUtil.createWapOrder with the cached PayParam and the pay type, and handleResult runs on
 * that same background thread. Success and failure are both applied only while the loading view is
 * still current, so a user who has left it is not moved.
 */
package cn.uc.paysdk.core.ui.pop.place;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.uc.paysdk.core.control.PayController;
import cn.uc.paysdk.core.order.WapH5PayUtil;
import cn.uc.paysdk.core.ui.PayParamCache;
import cn.uc.paysdk.core.ui.pop.PayViewRouter;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.thread.BackgroundExecutor;

/**
 * h5移动网页支付
 */
public class H5PlaceManager extends PlaceBaseManager implements PlaceManager {

    private static final String TAG5 = "H5PlaceManager";

    @Override
    public void pay(final Context context, final String payType) {
        PayViewRouter.switchView(PayViewRouter.VIEW_LOADING, null);
        // 创建订单
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                WapH5PayUtil.WapOrderResult wapH5PayResult = WapH5PayUtil.createWapOrder(PayParamCache.getPayParam(PaySdk.gameId), payType);
                handleResult(wapH5PayResult);
            }
        });
    }

    @Override
    public void pay(Context context, String payType, PayController.PayCallback cb) {
        pay(context, payType);
    }

    /**
     * A result flagged as success but with an empty or null URL takes the failure branch, using
     * the result's own error code and message.
     */
    protected void handleResult(WapH5PayUtil.WapOrderResult wapH5PayResult) {
        if (wapH5PayResult.isSuccess() && !TextUtils.isEmpty(wapH5PayResult.getPayUrl())) {
            Logs.d(TAG5, "h5 palce result :" + wapH5PayResult.getPayUrl());
            // The null test comes before == because currentViewId is compared as a boxed value,
            // and unboxing null would throw.
            if (PayViewRouter.currentViewId != null && PayViewRouter.currentViewId == PayViewRouter.VIEW_LOADING) {
                PayViewRouter.switchView(PayViewRouter.VIEW_WEB, wapH5PayResult.getPayUrl());
            }
        } else {
            // 错误信息
            Bundle errorBundle = new Bundle();
            errorBundle.putInt("error_code",
                    wapH5PayResult.getErrorCode());
            errorBundle.putString("error_msg",
                    wapH5PayResult.getErrorMessage());
            Logs.d(TAG5, "h5 palce result : failed");
            dispatchResult(PayViewRouter.VIEW_PAY_FAILURE, errorBundle);
        }
    }
}
