/*
 * Abstract base page for the bank-card flow that turns order-query results into calls on a
 * PayResultCallback view. The constructor snapshots the cached PayParam for the current game. A
 * subclass registers the result view with setPayProResultView, and showPayProResult adds that view
 * to a parent and hides this page. queryOrder hands the trade id to RealTimeOrderQuery with a
 * callback that maps success to code 0 and failure to 1. That code then goes to onPayResult, which
 * converts it to a PayResultCallback constant.
 */
package cn.uc.paysdk.core.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.uc.paysdk.core.control.PayController;
import cn.uc.paysdk.core.control.PayParam;
import cn.uc.paysdk.core.order2.QueryResult;
import cn.uc.paysdk.core.query.RealTimeOrderQuery;
import cn.uc.paysdk.core.ui.payindex.ViewUtils;
import cn.uc.paysdk.core.ui.payindex.PayUiUtils;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.log.Logger;
import cn.uc.paysdk.lib.callback.Callback;
import cn.uc.paysdk.lib.logger.Logs;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 表示从卡列表到信用卡，银联，和其它银行卡卡详情的交易，状态结果布局
 */
public abstract class BankFrameLayout extends FrameLayout implements ViewLifecycle {
    private final static String TAG = "BankFrameLayout";
    /**
     * Read once at construction; a PayParam stored in the cache later is not seen by this page.
     */
    protected final PayParam payParam;
    /**
     * 支付结果页面
     */
    protected PayResultCallback payProResultView = null;

    public BankFrameLayout(Context context) {
        super(context);
        payParam = PayParamCache.getPayParam(PaySdk.gameId);
    }

    protected void setPayProResultView(PayResultCallback payProResultView) {
        this.payProResultView = payProResultView;
    }

    protected void showPayProResult(Context context, ViewGroup parent) {
        if (payProResultView != null) {
            // The callback object must also be a View, since it is cast to one here.
            parent.addView((View) payProResultView);
			/*
			 * 结果页出来之后将当前页面设置为不可见的
			 */
            this.setVisibility(View.INVISIBLE);
            PayController.payEnabled = true;
            // The context passed in must be an Activity for this cast to succeed.
            ViewUtils.hideKeyboard((Activity) context);
        }
    }

    protected void onPayResult(int resultCode, Bundle params) {
        if (payProResultView != null) {
            // Code mapping: 0 gives SUCCESS, 1 or 10 gives FAILURE, and any other value gives
            // PENDING (for example 5). queryOrder itself only produces 0 or 1.
            if (resultCode != 1 && resultCode != 10) {
                if (resultCode == 0) {
                    payProResultView.handleResult(PayResultCallback.RESULT_SUCCESS, params);
                } else {
                    payProResultView.handleResult(PayResultCallback.RESULT_PENDING, params);
                }
            } else {
                payProResultView.handleResult(PayResultCallback.RESULT_FAILURE, params);
            }
            // 支付完成,立即解锁
            PayController.payEnabled = false;
            PayUiUtils.backPageFlag = false;
        }
    }

    /**
     * 查询订单或加入到实时查询
     */
	protected void queryOrder(final String tradeId, String gameId, boolean isCancle) {

        Logger.markSuccess("pay.dopay", gameId);
        try {
            HashMap<String, JSONObject> orders = new HashMap<String, JSONObject>();
            JSONObject order = new JSONObject();
            // Each entry in the map is keyed by trade id and carries the isQuery flag and the
            // callback that RealTimeOrderQuery receives.
            order.put("isQuery", false);
            Callback callback = new Callback<QueryResult>() {

				@Override
				public void accept(QueryResult result) {
					boolean ret = result.getSuccess();
					// Collapses the query outcome to the two codes onPayResult maps to SUCCESS and
					// FAILURE.
					int resultCode = ret ? 0 : 1;
					Logs.d("PaySequence", "BankFrameLayout查询完成"+"resultCode="+resultCode);
					
	                Bundle params = new Bundle();
	                params.putString("error_code", result.getErrorCode());
	                params.putString("error_msg", result.getMessage());
	                onPayResult(resultCode, params);
					
				}
			};
			order.put("callback", callback);
			orders.put(tradeId, order);
            RealTimeOrderQuery.startCancelQuery(orders, payParam.getGameId(), isCancle);

        } catch (Exception e) {
            // On any exception while building or submitting the query, the failure is logged with
            // code 6008 and marked on "query.order.proc". onPayResult is not called, so the result
            // view receives nothing.
            e.printStackTrace();
            Logs.e(
                    TAG,
                    6008,
                    "tradeId:" + tradeId + " add to queue exception:" + e,
                    payParam.getGameId());

            Logger.markFail(
                    "query.order.proc", "" + e,
                    payParam.getGameId());
        }
    }
}
