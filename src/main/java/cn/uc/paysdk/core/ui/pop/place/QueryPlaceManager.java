/*
 * Handles the BANK method, whose follow-up depends on the pay mode in the create-order result. pay
 * shows the loading view, then creates the order with BankCardPayUtil on a BackgroundExecutor
 * thread, and handleQueryResult runs on that thread. A successful order leads to a code-input view
 * (YZM), a full-screen web page (WAP) or, with no mode, a status query through queryOrder. A
 * failed one goes to the failure view. Every branch acts only while the loading view is current.
 */
package cn.uc.paysdk.core.ui.pop.place;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.uc.paysdk.core.control.PayController;
import cn.uc.paysdk.core.control.PayParam;
import cn.uc.paysdk.core.order.BankCardPayUtil;
import cn.uc.paysdk.core.ui.PayParamCache;
import cn.uc.paysdk.core.ui.pop.PayViewRouter;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.lib.thread.BackgroundExecutor;

/**
 * 查询模式方式管理器
 */
public class QueryPlaceManager extends PlaceBaseManager implements PlaceManager {

    @Override
    public void pay(Context context, final String payType) {
        PayViewRouter.switchView(PayViewRouter.VIEW_LOADING, null);
        // 创建订单
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                BankCardPayUtil.CreateOrderResult createOrderResult = BankCardPayUtil
                        .createOrder(PayParamCache.getPayParam(PaySdk.gameId));
                handleQueryResult(createOrderResult);
            }
        });

    }

    @Override
    public void pay(Context context, String payType, PayController.PayCallback cb) {
        pay(context,payType);
    }
    private void handleQueryResult(BankCardPayUtil.CreateOrderResult createOrderResult) {
        if (createOrderResult.isSuccess()) {
            // 获取支付模式
            String payMode = null;
            // An empty or null mode is normalized to NONE so it takes the query branch. Modes are
            // matched ignoring case, so "wap" selects WAP, while an unknown mode such as "SMS"
            // changes no view and leaves the loading view up.
            if (TextUtils.isEmpty(createOrderResult.getPayMode())) {
                payMode = "NONE";        // 当payMode为空
                // 设置为NONE
            } else {
                payMode = createOrderResult.getPayMode();
            }
            // 根据支付模式方式做展现
            if ("YZM".equalsIgnoreCase(payMode)) {

                Bundle params = new Bundle();
                // Passes the create result's isAllowGetCode flag to the validate-input view under
                // paramAllowGet.
                params.putBoolean("paramAllowGet",
                        createOrderResult.isAllowGetCode());
                if (PayViewRouter.currentViewId != null
                        && PayViewRouter.currentViewId == PayViewRouter.VIEW_LOADING) {
                    PayViewRouter.switchView(PayViewRouter.VIEW_VALIDATE_INPUT, params);
                }
            } else if ("WAP".equalsIgnoreCase(payMode)) {
                // An empty pay info skips both the full-screen call and the switch, leaving the
                // loading view shown.
                if (!TextUtils.isEmpty(createOrderResult.getPayInfo())
                        && PayViewRouter.currentViewId != null
                        && PayViewRouter.currentViewId == PayViewRouter.VIEW_LOADING) {
                    PayViewRouter.fullScreen();
                    PayViewRouter.switchView(PayViewRouter.VIEW_WEB,
                            createOrderResult.getPayInfo());
                }
            } else if ("NONE".equalsIgnoreCase(payMode)) {
                // 展现等待栏，然后查询该订单状态
                dispatchResult(PayViewRouter.VIEW_LOADING, null);
                // The trade id from the create result is queried. queryOrder does nothing, and
                // never calls back, if no PayParam is cached.
                queryOrder(createOrderResult.getTradeId(), PaySdk.gameId, false,
                        new PayController.PayCallback() {
                            @Override
                            public void onResult(int resultCode,
                                                 Bundle resultBundle) {
                                // PayParam is read again when the callback runs, so the comparison
                                // below uses whichever order is cached when the query finishes.
                                PayParam payParam = PayParamCache
                                        .getPayParam(PaySdk.gameId);
                                if (resultBundle != null && payParam != null) {
                                    // 判断当前账单
                                    String cTradeid = resultBundle
                                            .getString(TRADE_ID);
                                    // 判断当前是否仍为等待界面
                                    if (cTradeid != null
                                            && cTradeid.equals(payParam
                                            .getTradeId())
                                            && PayViewRouter.currentViewId != null
                                            && PayViewRouter.currentViewId == PayViewRouter.VIEW_LOADING) {
                                        // Reached only if the bundle's TRADE_ID equals the cached
                                        // order's trade id and the loading view is still current,
                                        // so a query that completes after another order has
                                        // replaced the cache is ignored.
                                        if (resultCode == 1) {
                                            // View id 5 receives the query bundle, which holds
                                            // only TRADE_ID. Codes other than 0 and 1 do nothing,
                                            // though queryOrder only produces those two.
                                            dispatchResult(
                                                    5,
                                                    resultBundle);
                                        } else if (resultCode == 0) {
                                            Bundle bundle1 = new Bundle();
                                            bundle1.putString(
                                                    "product_name",
                                                    payParam.getProductName());
                                            bundle1.putString(
                                                    "amount",
                                                    "\uffe5"
                                                            + payParam
                                                            .getOrderAmount());
                                            dispatchResult(
                                                    4,
                                                    bundle1);
                                        }
                                    }
                                }
                            }
                        });
            }
        } else {
            // A failed create goes to the failure view with its integer error_code and its
            // error_msg.
            Bundle errorBundle = new Bundle();
            errorBundle.putInt("error_code",
                    createOrderResult.getErrorCode());
            errorBundle.putString("error_msg",
                    createOrderResult.getErrorMessage());
            dispatchResult(PayViewRouter.VIEW_PAY_FAILURE, errorBundle);
        }
    }
}
