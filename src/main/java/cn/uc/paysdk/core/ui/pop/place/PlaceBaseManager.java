/*
 * Shared helpers for the place managers. queryOrder hands one trade id to RealTimeOrderQuery and
 * reports the outcome through a PayCallback, and dispatchResult changes the pop view only while
 * the loading view is shown. Managers show the loading view when they start and route their
 * results through dispatchResult. A result that arrives after the user has moved on is therefore
 * discarded instead of replacing the current view.
 */
package cn.uc.paysdk.core.ui.pop.place;

import android.os.Bundle;

import cn.uc.paysdk.core.control.PayController;
import cn.uc.paysdk.core.control.PayParam;
import cn.uc.paysdk.core.order2.QueryResult;
import cn.uc.paysdk.core.query.RealTimeOrderQuery;
import cn.uc.paysdk.core.ui.PayParamCache;
import cn.uc.paysdk.core.ui.pop.PayViewRouter;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.log.Logger;
import cn.uc.paysdk.lib.callback.Callback;
import cn.uc.paysdk.lib.logger.Logs;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 管理器基类
 */
public class PlaceBaseManager {

    /**
     * Key under which queryOrder's callback bundle carries the trade id, which QueryPlaceManager
     * compares against the current cached order.
     */
    public static final String TRADE_ID = "tradeId";

    private static final String TAG = "PalceBaseManager";

    /**
     * 查询订单
     *
     * @param tradeId  订单号
     * @param isCancle 是否取消
     * @param callback 查询回调
     */
    public static void queryOrder(final String tradeId, final String gameId, final boolean isCancle,
                                  final PayController.PayCallback callback) {
        // The gameId argument only feeds this mark; the query itself uses the game id from the
        // cached PayParam.
        Logger.markSuccess("pay.dopay", gameId);
        final PayParam mPayParam = PayParamCache.getPayParam(PaySdk.gameId);
        // With no cached PayParam nothing is queued and the callback is never called.
        if (mPayParam != null) {
            final JSONObject json;
            try {
                final HashMap<String, JSONObject> queryMap = new HashMap<String, JSONObject>();
                json = new JSONObject();
                // Each query entry is a JSONObject holding isQuery false and the Callback object
                // itself, stored in a one-entry map keyed by the trade id.
                json.put("isQuery", false);
                json.put("callback",
                        new Callback<QueryResult>() {

                            @Override
                            public void accept(QueryResult result) {
                                int resultCode = 1;
                                // Maps the query outcome to the PayCallback codes used by the
                                // managers: 0 when getSuccess is true, otherwise 1.
                                if (result.getSuccess()) {
                                    resultCode = 0;
                                } else {
                                    resultCode = 1;
                                }
                                Logs.d("PaySequence", "PalceBaseManager查询完成resultCode=" + resultCode);
                                Bundle bundle = new Bundle();
                                // The bundle handed to the callback carries only the TRADE_ID
                                // entry, which is what QueryPlaceManager checks before acting.
                                bundle.putString(TRADE_ID, tradeId);
                                Bundle data = new Bundle();
                                data.putString("error_code",
                                        result.getErrorCode());
                                data.putString("error_msg",
                                        result.getMessage());
                                if (callback != null) {
                                    callback.onResult(resultCode, bundle);
                                }
                            }
                        });
                queryMap.put(tradeId, json);
                RealTimeOrderQuery.startCancelQuery(queryMap,
                        mPayParam.getGameId(), isCancle);
            } catch (Exception e) {
                e.printStackTrace();
                // If building or queuing the entry throws, the failure is logged with code 6008
                // and marked as query.order.proc, and the callback is never called.
                Logs.e(TAG, 6008,
                        "tradeId:" + tradeId + " add to queue exception:" + e, mPayParam.getGameId());
                Logger.markFail("query.order.proc", e+"", mPayParam.getGameId());
            }
        }
    }

    /**
     * 分发转向到支付结果查询
     *
     * @param viewId 即将切换view的id
     * @param params 参数
     */
    public static void dispatchResult(int viewId, Bundle params) {
        // 仅当前界面为加载界面(2)时才切换
        if (PayViewRouter.currentViewId != null
                && PayViewRouter.currentViewId == PayViewRouter.VIEW_LOADING) {
            // The null test guards the unboxing in the == comparison. When any other view is
            // current, both the switch and its params are dropped.
            PayViewRouter.switchView(viewId, params);
        }
    }

}
