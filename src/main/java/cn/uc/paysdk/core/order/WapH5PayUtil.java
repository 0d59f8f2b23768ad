/*
 * Creates orders for wap/H5 payment methods and records the ones that succeed. createWapOrder sets
 * the pay method on the PayParam, looks up a launch intent for the matching app, submits a
 * WapOrderCreateRequest through GatewayClient and parses the reply into a WapOrderResult. On
 * success onOrderCreated stores the trade id in the PayParam and inserts a history record; on
 * failure the CP is notified and the gateway error is copied onto the result.
 */
package cn.uc.paysdk.core.order;

import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.uc.paysdk.core.control.PayParam;
import cn.uc.paysdk.core.model.PayMethod;
import cn.uc.paysdk.core.history.HistoryOrderDao;
import cn.uc.paysdk.core.order.notify.CPNotifyUtil;
import cn.uc.paysdk.core.ui.ActionLogUtils;
import cn.uc.paysdk.core.utils.PayErrorReporter;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.common.util.TimeFormat;
import cn.uc.paysdk.framework.log.Logger;
import cn.uc.paysdk.lib.logger.Logs;

import java.util.Date;

import org.json.JSONObject;

/**
 * wap/H5支付创建订单
 */
public class WapH5PayUtil {
    public static final String WECHAT_SCHEME = "weixin://";
    public static final String QQ_SCHEME = "mqqapi://";
    private static final String LOG_TAG = "WapH5PayUtil";

    /**
     * Checks only the URL prefix against the two schemes; the URL must not be null.
     */
    public static boolean isThirdPartyAppUrl(String url) {
        return url.startsWith(WECHAT_SCHEME) || url.startsWith(QQ_SCHEME);
    }

    /**
     * 创建wap/H5支付的订单
     */
    public static WapOrderResult createWapOrder(PayParam payParams, String payType) {
        final WapOrderResult orderResult;

        // The pay type is written into payParams before the request is built, so the request and
        // later logging both carry it.
        payParams.setPayMethods(payType);

        // Runs before the gateway call, so the package lookup happens while the order is still
        // being created.
        preLaunchApp(payType);//预热

        Logs.d("WapH5PayUtil", "开始创建订单 orderId:" + payParams.getOrderId());

        long startTime = System.currentTimeMillis();
        final GatewayResult gatewayResult = GatewayClient.submit(
                PaySdk.appContext,
                payParams.getGameId(),
                new WapOrderCreateRequest(payParams, payType)
        );
        long costTime = System.currentTimeMillis() - startTime;

        PayErrorReporter.reportGatewayResult("pay.order.proc", gatewayResult, costTime);

        // Success means only that data was returned; a null data object gives success false and
        // leads to the failure branch.
        orderResult = WapOrderResult.fromJson(gatewayResult.getData());

        if (orderResult.isSuccess()) {
            Logger.successWithDuration("pay.order.proc", costTime, payParams.getGameId());
            // Public so other flows holding a WapOrderResult can record a created order the same
            // way.
            onOrderCreated(payParams, orderResult);
        } else {
            //创建订单失败，通知CP
            ActionLogUtils.logOrderResult(payParams, false, "", "", gatewayResult.getCode(), gatewayResult.getMessage());

            Logs.e(LOG_TAG, 6044,
                    "创建订单失败, 通知CP: orderId:" + payParams.getOrderId() + "&errCode=" + gatewayResult.getCode() + "&errMsg=" + gatewayResult.getMessage(),
                    payParams.getGameId());
            // Code 3 sends the fixed re-login message; any other code uses the generic notifyCP
            // with no trade id.
            if (gatewayResult.getCode() == 3) { //errCode 为 3 表示 sid 校验不通过，需要重新登录
                CPNotifyUtil.notifyPayFailure(payParams.getGameId(),
                        3, "sid校验不通过,请重新登录");
            } else {
                CPNotifyUtil.notifyCP(payParams.getGameId(), PaySdk.appContext, null, payParams.getProductName());
            }

            orderResult.setErrorCode(gatewayResult.getCode());
            orderResult.setErrorMessage(gatewayResult.getMessage());
        }
        return orderResult;
    }

    public static void onOrderCreated(PayParam payParams, WapOrderResult orderResult) {
        Logs.d("WapH5PayUtil", "创建订单成功 orderId:" + payParams.getOrderId());

        // The trade id is stored in payParams so later steps of the payment can find the order.
        payParams.setTradeId(orderResult.getTradeId());

        // WapOrderResult.fromJson never sets a pay mode, so for results made there the logged pay
        // mode is always the empty string.
        ActionLogUtils.logOrderResult(payParams, true, orderResult.getTradeId(), orderResult.getPayMode() == null ? "" : orderResult.getPayMode(), 0, "");

        String orderTime = TimeFormat.format(new Date(), "yyyyMMddHHmmss");

        HistoryOrderDao.insertHistoryOrder(orderResult.getTradeId(),
                payParams.getGameId(),
                orderTime,
                TextUtils.isEmpty(payParams.getAttachInfo()) ? "" : payParams.getAttachInfo());
    }

    /**
     * 预启动app
     */
    public static void preLaunchApp(String payMode) {
        Logs.d("WapH5PayUtil", "getPreLaunchApp start");
        try {
            PayMethod payMethod = PayMethod.findByName(payMode);
            PackageManager pm = PaySdk.appContext.getPackageManager();
            // The intent from getLaunchIntentForPackage is not used; only the lookup is done. Pay
            // methods other than the three listed do nothing. If findByName returns null, the
            // switch throws NullPointerException and the catch takes it.
            switch (payMethod) {
                case WECHAT_H5PAY:
                    pm.getLaunchIntentForPackage("com.tencent.mm");
                    break;
                case NOW_WECHAT_SDK:
                    pm.getLaunchIntentForPackage("com.tencent.mm");
                    break;
                case QQ_H5PAY:
                    pm.getLaunchIntentForPackage("com.tencent.mobileqq");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logs.d("WapH5PayUtil", "getPreLaunchApp end");
    }

    // -------------------------------
    // model classes
    // -------------------------------
    public static class WapOrderResult extends VerifyCodePayUtil.BaseOrderResult {
        private String payUrl;

        public String getPayUrl() {
            return payUrl;
        }

        public void setPayUrl(String payInfo) {
            this.payUrl = payInfo;
        }

        /**
         * A missing trade_id, order_time or pay_url is stored as an empty string.
         */
        public static WapOrderResult fromJson(JSONObject jo) {
            WapOrderResult result = new WapOrderResult();
            result.setSuccess(jo != null);
            if (result.isSuccess()) {
                result.setTradeId(jo.optString("trade_id"));
                result.setOrderTime(jo.optString("order_time"));
                result.setPayUrl(jo.optString("pay_url"));
            }
            return result;
        }
    }
}
