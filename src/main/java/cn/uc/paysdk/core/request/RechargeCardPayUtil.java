/*
 * Creates recharge-card orders through the gateway. On success, createOrder parses the result and
 * calls onOrderCreated, which stores the trade id and writes the order to history. On failure it
 * logs and notifies the game: code 3 sends a login-check failure, and any other code takes the
 * general notification path.
 */
package cn.uc.paysdk.core.request;

import android.text.TextUtils;

import cn.uc.paysdk.core.order.GatewayClient;
import cn.uc.paysdk.core.order.GatewayResult;
import cn.uc.paysdk.core.control.PayParam;
import cn.uc.paysdk.core.history.HistoryOrderDao;
import cn.uc.paysdk.core.order.notify.CPNotifyUtil;
import cn.uc.paysdk.core.paytype.upay.direct.UPayDirectResult;
import cn.uc.paysdk.core.ui.ActionLogUtils;
import cn.uc.paysdk.core.utils.PayErrorReporter;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.common.util.TimeFormat;
import cn.uc.paysdk.framework.log.Logger;
import cn.uc.paysdk.lib.logger.Logs;

import java.util.Date;

/**
 * 充值卡
 */

public class RechargeCardPayUtil {

    private static final String TAG = "RechargeCardPayUtil";

    /**
     * 创建充值卡订单
     */
    public static UPayDirectResult createOrder(PayParam param) {
        // Stays null when order creation fails, so callers must check for null.
        UPayDirectResult result = null;
        Logs.d(TAG, "开始创建订单 orderId:" + param.getOrderId());
        long startTime = System.currentTimeMillis();
        GatewayResult gatewayResult = GatewayClient.submit(PaySdk.appContext, param.getGameId(),
                new CardOrderRequest(param));
        // Measures only the gateway submit, not the parsing or logging that follows.
        long proctime = System.currentTimeMillis() - startTime;

        // The gateway result is reported whether it succeeded or failed.
        PayErrorReporter.reportGatewayResult("pay.order.proc", gatewayResult, proctime);
        if (gatewayResult.isSuccess()) {
            Logger.successWithDuration("pay.order.proc", proctime, param.getGameId());

            result = UPayDirectResult.parse(gatewayResult.getData().toString());
            onOrderCreated(param, result);
        } else {
            ActionLogUtils.logOrderResult(param, false, "", "",
                    gatewayResult.getCode(), gatewayResult.getMessage());
            Logs.e(TAG,
                    6046,
                    "创建订单失败, 通知CP: orderId:" + param.getOrderId() + "&errCode="
                            + gatewayResult.getCode() + "&errMsg=" + gatewayResult.getMessage(),
                    param.getGameId());

            // Code 3 gets a failure notice telling the user to log in again. Every other failure
            // code goes through notifyCP.
            if (gatewayResult.getCode() == 3) {
                CPNotifyUtil.notifyPayFailure(param.getGameId(),
                        3, "sid校验不通过,请重新登录");
            } else {
                CPNotifyUtil.notifyCP(param.getGameId(),
                        PaySdk.appContext, null, param.getProductName());
            }
        }

        return result;
    }

    /**
     * 创建订单成功后的处理
     */
    public static void onOrderCreated(PayParam params, UPayDirectResult uPayResult) {
        Logs.d(TAG, "创建订单成功 orderId:" + params.getOrderId());
        //取TradeId
        params.setTradeId(uPayResult.getTradeId());
        ActionLogUtils.logOrderResult(params, true, uPayResult.getTradeId(), "", 0, "");

        //入历史订单记录
        String timestamp = TimeFormat.format(new Date(),
                "yyyyMMddHHmmss");
        // The timestamp is a 14-digit string from the yyyyMMddHHmmss pattern. Null or empty attach
        // info is stored as "".
        HistoryOrderDao.insertHistoryOrder(uPayResult.getTradeId(), params.getGameId(), timestamp, TextUtils.isEmpty(params.getAttachInfo()) ? ""
                : params.getAttachInfo());

    }

}
