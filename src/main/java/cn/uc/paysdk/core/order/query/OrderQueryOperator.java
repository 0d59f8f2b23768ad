/*
 * Queries an order's state through GatewayClient and routes the parsed OrderQuery to one of two
 * callbacks. The gateway call blocks the calling thread, and the callbacks run on that same thread
 * before queryOrder returns. A successful gateway result first clears the query result in
 * HistoryOrderDao. The success callback then fires only for statuses "00", "01" or "99"; every
 * other case goes to the failure callback.
 */
package cn.uc.paysdk.core.order.query;

import android.content.Context;

import cn.uc.paysdk.core.channel.ResultCallback;
import cn.uc.paysdk.core.order.GatewayClient;
import cn.uc.paysdk.core.order.GatewayResult;
import cn.uc.paysdk.core.model.OrderQuery;
import cn.uc.paysdk.core.history.HistoryOrderDao;
import cn.uc.paysdk.core.utils.PayErrorReporter;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.lib.logger.Logs;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderQueryOperator {
    private final static String STATUS_OK = "00";// 成功
    private final static String STATUS_WAIT = "01";
    private final static String STATUS_CANCEL = "03";//取消
    private final static String STATUS_PENDING = "99";

    private static final String API_ORDER_QUERY = "cn.uc.paysdk.order.query";

    /**
     * 查询订单，同步执行，在主线程中执行时切勿在回调中再次调用此方法
     */
    public static void queryOrder(final Context context,final String gameId, final String tradeId, int queryCount,
                                  String extInfo,
                                  ResultCallback succCall,
                                  ResultCallback failCall) {

        // This overload sends the count as a string with isCancle false and isHisOrder true, so
        // client_status is never sent.
        OrderQueryOperator.queryOrder(context,gameId, tradeId, queryCount + "", false, true, extInfo, succCall, failCall);
    }

    /**
     * 查询订单，同步执行，在主线程中执行时切勿在回调中再次调用此方法
     * @param isHisOrder 区分在线充值和历史订单查询
     */
    public static void queryOrder(final Context context,final String gameId,
                                               final String tradeId, final String queryCount, final boolean isCancle,
                                               final boolean isHisOrder,
                                               String extInfo,
                                               ResultCallback succCall,
                                               ResultCallback failCall) {

        GatewayResult gatewayResult = GatewayClient.submit(context, gameId, new GatewayClient.RequestBuilder() {
            @Override
            public String getServiceName() {
                return API_ORDER_QUERY;
            }

            /**
             * 此处需要特殊处理，如果开启RSA_BIZ流程则使用RSA_BIZ，否则使用RSA
             */
            @Override
            public String getSecureMode() {
                // signMode 1 selects RSA_BIZ; any other value, including 0, selects RSA.
                return PaySdk.signMode == 1 ? "RSA_BIZ" : "RSA";
            }


            @Override
            public void buildParams(JSONObject data) throws JSONException {
                data.put("trade_id", tradeId);
                data.put("user_id", PaySdk.userId);
                data.put("query_count", queryCount);
                data.put("ucid", PaySdk.ucid);
                // client_status is sent only for live recharge queries: "03" when the user
                // cancelled, otherwise "00".
                if (!isHisOrder) {
                    data.put("client_status", isCancle ? STATUS_CANCEL : STATUS_OK);
                }
            }
        });

        Logs.logWithGameId("OrderQueryOperator", "StartQuery", "query rs: " + "tradeId=" + tradeId + "&" + "queryCount=" + queryCount + "&" + "isCancle=" + isCancle + "&code=" + gatewayResult.getCode() + "&msg= " + gatewayResult.getMessage());
        // The error report and parse run before the success check, so failCall also receives the
        // parsed OrderQuery on gateway failure.
        PayErrorReporter.reportGatewayResult("query.order.proc", gatewayResult);
        OrderQuery response = OrderQuery.parse(gatewayResult);
        if (gatewayResult.isSuccess()) {
            // The query result is cleared to an empty string on every successful gateway call,
            // whatever the order status turns out to be.
            HistoryOrderDao.updateQueryResult(tradeId,"");
        }
        // Example: a successful gateway call with status "03" goes to failCall, while "01" goes to
        // succCall with extInfo attached to the body first.
        if (gatewayResult.isSuccess() && (STATUS_WAIT.equalsIgnoreCase(response.getBody().getOrderStatus()) ||
                STATUS_PENDING.equalsIgnoreCase(response.getBody().getOrderStatus()) ||
                STATUS_OK.equalsIgnoreCase(response.getBody().getOrderStatus()))) {
            response.getBody().setExtInfo(extInfo);
            succCall.onResult(response);
        } else {
            failCall.onResult(response);
        }

    }
}
