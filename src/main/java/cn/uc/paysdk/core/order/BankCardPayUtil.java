/*
 * Creates a bank-card order through the gateway and records it. createOrder tags the PayParam with
 * the BANK method, submits a BankQuickOrderRequest, reports the timing and parses the reply with
 * CreateOrderResult.fromJson. On success, onOrderCreated stores the trade id on the PayParam, logs
 * the result and inserts a local history row; on failure, the result is logged and the CP is
 * notified. fromJson also writes the static VerifyCodePayUtil.allowGetCode.
 */
package cn.uc.paysdk.core.order;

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
 * 银行卡支付相关方法
 */
public class BankCardPayUtil {

    public static final String PAY_TYPE_YZM = "YZM";

    /**
     * WEB WAP
     */
    public static final String PAY_TYPE_WAP = "WAP";

    public static final String PAY_TYPE_NONE = "NONE";

    private static final String LOG_TAG = "BankCardPayUtil";

    /**
     * 创建订单（成功后，创建订单记录）
     */
    public static CreateOrderResult createOrder(PayParam payParam) {
        // Mutates the caller's PayParam, which keeps BANK as its pay method after return.
        payParam.setPayMethods(PayMethod.BANK.getName());
        Logs.d(LOG_TAG, "开始创建订单 orderId:" + payParam.getOrderId());
        long start = System.currentTimeMillis();
        GatewayResult gatewayResult = GatewayClient.submit(PaySdk.appContext, payParam.getGameId(),
                new BankQuickOrderRequest(payParam));
        // Covers only the gateway round trip, and the time is reported whether the call succeeded
        // or not.
        long elapsedTime = System.currentTimeMillis() - start;
        PayErrorReporter.reportGatewayResult("pay.order.proc", gatewayResult, elapsedTime);
        // fromJson marks success only when getData is non-null, so here a failure means a null
        // data object.
        CreateOrderResult result = CreateOrderResult.fromJson(gatewayResult.getData());

        if (result.isSuccess()) {
            Logger.successWithDuration("pay.order.proc", elapsedTime, payParam.getGameId());
            onOrderCreated(payParam, result);
        } else {
            ActionLogUtils.logOrderResult(payParam, false, "", "", gatewayResult.getCode(),
                    gatewayResult.getMessage());
            Logs.e(LOG_TAG, 6045,
                    "创建订单失败, 通知CP: orderId:" + payParam.getOrderId() + "&errCode="
                            + gatewayResult.getCode() + "&errMsg="
                            + gatewayResult.getMessage(), payParam.getGameId());
            // Gateway code 3 sends a failure notice with code 3 asking the user to log in again.
            // Every other failure goes through the general notifyCP path.
            if (gatewayResult.getCode() == 3) {
                CPNotifyUtil.notifyPayFailure(payParam.getGameId(),
                        3,
                        "sid校验不通过,请重新登录");
            } else {
                CPNotifyUtil.notifyCP(payParam.getGameId(), PaySdk.appContext, null, payParam.getProductName());
            }
            // Error code and message are copied only on failure; a successful result keeps its
            // defaults.
            result.setErrorCode(gatewayResult.getCode());
            result.setErrorMessage(gatewayResult.getMessage());
        }
        return result;
    }

    /**
     * 下单成功后，相关数据处理
     */
    public static void onOrderCreated(PayParam payParam, CreateOrderResult result) {
        Logs.d(LOG_TAG,
                "创建订单成功 orderId:" + payParam.getOrderId());
        // The trade id is written back into the caller's PayParam, so later steps on the same
        // object see it.
        payParam.setTradeId(result.getTradeId());

        ActionLogUtils.logOrderResult(payParam, true, result.getTradeId(),
                result.getPayMode() == null ? "" : result.getPayMode(), 0, "");

        // The history row uses device-local time in yyyyMMddHHmmss, not the server's order_time,
        // which is only logged. Empty attach info is stored as "".
        String localOrderTime = TimeFormat.format(new Date(), "yyyyMMddHHmmss");
        Logs.d(LOG_TAG, "向数据库中插入订单条目 orderId:" + payParam.getOrderId()
                + ";orderTime:" + result.getOrderTime() + ";localOrderTime:" + localOrderTime);
        HistoryOrderDao.insertHistoryOrder(result.getTradeId(), payParam.getGameId(),
                localOrderTime, TextUtils.isEmpty(payParam.getAttachInfo()) ? ""
                        : payParam.getAttachInfo());
    }

    /**
     * 下单结果
     */
    public static class CreateOrderResult extends VerifyCodePayUtil.BaseOrderResult {
        /**
         * 充值信息
         */
        private String payInfo;

        public String getPayInfo() {
            return payInfo;
        }

        public void setPayInfo(String payInfo) {
            this.payInfo = payInfo;
        }

        /**
         * 从下单返回数据中解析
         */
        public static CreateOrderResult fromJson(JSONObject json) {
            // A null json yields an unsuccessful result with no fields set.
            CreateOrderResult result = new CreateOrderResult();
            result.setSuccess(json != null);

            if (result.isSuccess()) {
                result.setTradeId(json.optString("trade_id"));
                result.setOrderTime(json.optString("order_time"));
                result.setPayMode(json.optString("pay_mode"));
                result.setPayInfo(json.optString("pay_info"));
                // Only exactly "Y" sets the static flag true; anything else sets it false. The
                // static is overwritten on each successful parse, and the result copies it.
                if ("Y".equals(json.optString("allow_get_code"))) {
                    VerifyCodePayUtil.allowGetCode = true;
                } else {
                    VerifyCodePayUtil.allowGetCode = false;
                }
                result.setAllowGetCode(VerifyCodePayUtil.allowGetCode);
            }
            return result;
        }
    }
}
