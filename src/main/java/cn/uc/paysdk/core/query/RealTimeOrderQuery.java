/*
 * Polls a just-paid order's status on a schedule and passes each result to the game's callback,
 * and in client-notify mode to the CP notifier; when polling ends, the order is handed over to
 * history. startDefaultQuery and startCancelQuery set PayState.queryRunning, then on
 * AppConfig.UiHandler pick an interval table and call queryLoop. queryLoop creates a Handler whose
 * message what is the count of queries already made. Each message runs one query on
 * BackgroundExecutor. Its callbacks then stop, follow a server-sent interval through
 * scheduleNextQuery, or take the next delay from the table through finishedOrReschedule. tradeItem
 * is expected to hold a single trade id mapped to its query parameters.
 */
package cn.uc.paysdk.core.query;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.uc.paysdk.core.channel.ResultCallback;
import cn.uc.paysdk.core.control.SdkViewCtrl;
import cn.uc.paysdk.core.model.OrderQuery;
import cn.uc.paysdk.core.model.PayMethod;
import cn.uc.paysdk.core.order.notify.CPNotifyUtil;
import cn.uc.paysdk.core.order.notify.QueryStateCache;
import cn.uc.paysdk.core.order.query.OrderQueryOperator;
import cn.uc.paysdk.core.order2.QueryResult;
import cn.uc.paysdk.core.ui.ActionLogUtils;
import cn.uc.paysdk.core.ui.PayParamCache;
import cn.uc.paysdk.core.ui.util.PayTypeSorter;
import cn.uc.paysdk.core.utils.ActionLogger;
import cn.uc.paysdk.core.utils.StringUtil;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.common.util.PayState;
import cn.uc.paysdk.framework.log.Logger;
import cn.uc.paysdk.lib.callback.Callback;
import cn.uc.paysdk.lib.config.AppConfig;
import cn.uc.paysdk.lib.protocol.IShareVarsOperater;
import cn.uc.paysdk.lib.thread.BackgroundExecutor;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * <p>
 *     实时订单轮询：按间隔查询订单状态，必要时通知 CP 支付结果，
 *     轮询结束后订单转为历史订单。
 * </p>
 *
 */
public class RealTimeOrderQuery extends QueryScheduler {
    private static String TAG = "RealTimeOrderHandler";
    /**
     * Delays in seconds, indexed by message what. Query 1 runs 5 s after start and each later
     * query waits for the next entry, giving at most ten queries, the last one 130 s after the
     * ninth.
     */
    private static int[] DEFAULT_INTERVALS = new int[]{5, 5, 5, 5, 5, 10, 30, 50, 80, 130};
    /**
     * Used after a payment notification: the first query runs at once, with at most nine queries
     * in all.
     */
    private static int[] NOTIFY_INTERVALS = new int[]{0, 2, 3, 5, 10, 30, 50, 80, 130};
    /**
     * Cancel polling: queries at 0 s, then after 2 s, then after 5 s, three in all before the
     * table runs out.
     */
    private static int[] CANCEL_INTERVALS = new int[]{0, 2, 5};
    /**
     * Delay in milliseconds before the CP notifier is asked to sync with the server.
     */
    private static int NOTIFY_DELAY_MS = 500;

    /**
     * The table chosen for this loop; it must not be empty, because queryLoop reads entry 0 to
     * start.
     */
    private final int[] queryIntervals;

    public RealTimeOrderQuery(int[] queryIntervals){
        this.queryIntervals = queryIntervals;
    }

    private static void syncOrderStatusDelayed(final String gameId, final String tradeId) {
        // Runs on AppConfig.UiHandler's thread NOTIFY_DELAY_MS after posting, independently of the
        // polling messages.
        AppConfig.UiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CPNotifyUtil.notifyCPServerNotify(gameId, tradeId);
            }
        }, NOTIFY_DELAY_MS);
    }

    public static void startCancelQuery(final HashMap<String, JSONObject> tradeItem, final String gameId, final boolean isCancl){
        PayState.queryRunning = true;
        AppConfig.UiHandler.post(new Runnable() {
            @Override
            public void run() {
                // True selects client-notify mode, where query results go to the CP notifier and
                // handleMessage skips the Activity check. False triggers the delayed server sync
                // below.
                boolean isClientNotify = QueryStateCache.isQueryDone(gameId);

                //非客户端通知时，延时同步订单状态
                if(!isClientNotify){
                    syncOrderStatusDelayed(gameId, tradeItem.keySet().iterator().next());
                }
                // Cancel polling uses the short three-query table; otherwise the notify table is
                // used.
                int[] queryQueue=NOTIFY_INTERVALS;
                if(isCancl){
                    queryQueue=CANCEL_INTERVALS;
                }
                new RealTimeOrderQuery(queryQueue).queryLoop(PaySdk.appContext, gameId, tradeItem, isCancl, isClientNotify);
            }
        });
    }
    /*
     * 按默认间隔开始定时轮询
     * @param gameId
     * @param tradeItem key->tradeId，value 为查询参数
     */
    public static void startDefaultQuery(final String gameId, final HashMap<String, JSONObject> tradeItem) {
        PayState.queryRunning = true;
        AppConfig.UiHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean isClientNotify = QueryStateCache.isQueryDone(gameId);

                //非客户端通知时，延时同步订单状态
                if(!isClientNotify){
                    syncOrderStatusDelayed(gameId, tradeItem.keySet().iterator().next());
                }
                // Default polling always runs as a non-cancel query with the ten-entry table.
                new RealTimeOrderQuery(DEFAULT_INTERVALS).queryLoop(PaySdk.appContext, gameId, tradeItem, false, isClientNotify);
            }
        });
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void queryLoop(final Context context, final String gameId, final HashMap<String, JSONObject> tradeItem, final boolean isCancl, final boolean isClientNotify) {
        // Reads the first key only; an empty trade id skips polling entirely, and no message is
        // ever sent.
        final String tradeId = tradeItem.keySet().iterator().next();
        if (!TextUtils.isEmpty(tradeId)) {
            // Query parameters, including ext_info and the optional callback read by
            // notifyCallback. Polling starts with message 0 after queryIntervals[0] seconds: 5 s
            // for the default table and at once for the other two.
            final JSONObject queryObj = tradeItem.get(tradeId);

            // Records the start of result timing in a shared static field, which each new loop
            // overwrites.
            ActionLogUtils.resultsStartTime = System.currentTimeMillis();

            // 用于订单轮询的handler
            final Handler paymentWallHandler = new Handler() {
                @Override
                public void handleMessage(final Message msg) {

                    // Stops on service teardown, or in server-notify mode once the SDK Activity is
                    // gone. Clearing tradeItem ends the loop without marking the order as history.
                    if (IShareVarsOperater.isServiceDestroy()
                            || (!isClientNotify && !SdkViewCtrl.getInstance().isActivityAlive())) {
                        removeMessages(msg.what);
                        tradeItem.clear();
                        return;
                    }

                    final String key = tradeId;
                    final Message msg2 = new Message();
                    // msg2 only carries the number of the query about to run: message 0 runs query
                    // 1, and a reschedule with what 1 later runs query 2.
                    msg2.what = msg.what + 1;

                    final Handler o = this;
                    BackgroundExecutor.execute(new Runnable() {
                        public void run() {
                            Logger.logInfo(TAG, "startQuery","第"+msg2.what+"次查询："+" tradeId:" + key); //启动查询
                            String extInfo = queryObj.optString("ext_info", "");
                            // 发起查询
                            OrderQueryOperator.queryOrder(context, gameId, key,""+msg2.what, isCancl, false, extInfo, new ResultCallback() {
                                public void onResult(Object... value) {
                                    ActionLogUtils.logOrderQuery(true, key, msg2.what, "");
                                    OrderQuery response = (OrderQuery) value[0];
                                    String orderStatus = response.getBody().getOrderStatus();
                                    Logger.logInfo(TAG, "startQuery","查询结果："+response.getBody());

                                    // Defaults to true, so in server-notify mode one successful
                                    // response ends polling. In client-notify mode polling
                                    // continues while the CP notifier returns false.
                                    boolean finished = true; //是否查询结束，不再继续顺序查询队列
                                    if (isClientNotify) {
                                        //本地支付通知，调用CP接口
                                        finished = CPNotifyUtil.notifyCPOrderResult(context, gameId, response, false);
                                    } else {
                                        PayTypeSorter.recordPayment(context, 2, PayParamCache.getPayParam(PaySdk.gameId).getPayMethods());
                                    }

                                    // Runs whether or not polling continues; notifyCallback
                                    // ignores any status other than "00", "01" and "99".
                                    notifyCallback(orderStatus, queryObj, response.getBody().getUpayRechargeInfo());

                                    // 未结束时：有服务端下发间隔则按其调度，否则按顺序间隔调度
                                    if (!finished) {
                                        String queryIntervalStr = response.getBody().getQueryInterval();
                                        if (!TextUtils.isEmpty(queryIntervalStr)) {
                                            int queryInterval = StringUtil.parseIntOrDefault(queryIntervalStr);
                                            // A server interval takes precedence over the table.
                                            // For example, "10" reschedules the next query number
                                            // after 10 s, and a negative value ends polling.
                                            scheduleNextQuery(context, tradeItem, o, msg2.what, queryInterval);
                                        } else {
                                            finishedOrReschedule(context, tradeItem, o, msg2.what, queryIntervals);
                                        }
                                        // Logged each time polling continues after a successful
                                        // response.
                                        ActionLogUtils.logOrderQuery(true, key, msg2.what, "CP Response Fail Order Query Try Later");
                                    } else {
                                        // Clears any pending message for the next number; nothing
                                        // further is sent, so the loop ends here.
                                        removeMessages(msg2.what);
                                    }
                                }
                            }, new ResultCallback() {
                                // 异常回调
                                public void onResult(Object... value) {
                                    OrderQuery response = (OrderQuery) value[0];
                                    Logger.logInfo(TAG, "startQuery.ABSCallBack","查询结果："+response.getBody());

                                    // The error path always reports status "01". When the body is
                                    // absent, queryInterval stays empty and only table scheduling
                                    // is possible.
                                    String orderStatus = "01";
                                    String queryInterval = "";
                                    if(response.getBody()!=null) {
                                        response.getBody().getOrderStatus();
                                        queryInterval = response.getBody().getQueryInterval();
                                    }
                                    ActionLogUtils.logOrderQuery(true, key, msg2.what, "Order Status Error Order Status:" + orderStatus);

                                    // 有服务端下发间隔则按其调度
                                    if (!TextUtils.isEmpty(queryInterval)) {
                                        int queryIntervalVal = StringUtil.parseIntOrDefault(queryInterval);
                                        scheduleNextQuery(context, tradeItem, o, msg2.what, queryIntervalVal);
                                    } else { //顺序调度
                                        // The game's callback hears of failure only when the table
                                        // is exhausted; a stop caused by a negative server
                                        // interval sends no callback.
                                        boolean finished = finishedOrReschedule(context, tradeItem, o, msg2.what, queryIntervals);
                                        if (finished) { //异常回调-失败通知
                                            notifyCallback("01", queryObj, null);
                                        }
                                    }
                                }
                            });
                        }
                    });
                }
            };
            // 启动订单轮询
            paymentWallHandler.sendEmptyMessageDelayed(0, queryIntervals[0] * 1000);
        }
    }

    /**
     * 统计上报
     */
    @Deprecated
    private void reportStatistic(OrderQuery response, JSONObject queryObj) {
        // Reports only requests that carry a "statistic" key. "00" maps to pay_success, "01" or
        // "99" to pay_failure, and any other status logs nothing.
        if (queryObj.has("statistic")) { // 行为日志手动上报支付结果
            OrderQuery.ResponseBody body = response.getBody();
            String orderStatus = body.getOrderStatus();
            String action = null;
            if ("00".equalsIgnoreCase(orderStatus)) {
                action = "pay_success";
            } else if ("01".equalsIgnoreCase(orderStatus)
                    || "99".equalsIgnoreCase(orderStatus)) {
                action = "pay_failure";
            }
            if (!TextUtils.isEmpty(action)) {
                // Stays 0 when the body has no pay type name.
                int payType = 0;
                if (!TextUtils.isEmpty(body.getPayType())) {
                    PayMethod method = PayMethod.findByName(body.getPayType());
                    payType = ActionLogger.getChannelCode(method);
                }

                body.getOrderAmt();
                ActionLogger.logEvent(TAG, action,
                        "order=" + body.getTradeId() + "&payment=" + payType + "&money=" + body.getOrderAmt());
            }
        }
    }

    private void notifyCallback(String orderStatus, JSONObject queryObj, String uctbiAmount) {
        // The callback travels inside the query JSON under "callback". "00" reports success, "01"
        // and "99" report failure, and any other status leaves it uncalled.
        if (queryObj.has("callback")) { // 自定义回调接口
            Callback<QueryResult> runnable = (Callback<QueryResult>) queryObj.opt("callback");
            if (runnable != null) {
                if ("00".equalsIgnoreCase(orderStatus)) {
                    runnable.accept(new QueryResult(true, orderStatus, uctbiAmount));
                } else if ("01".equalsIgnoreCase(orderStatus)
                        || "99".equalsIgnoreCase(orderStatus)) {
                    runnable.accept(new QueryResult(false, orderStatus, uctbiAmount));
                }
            }
        }
    }
}
