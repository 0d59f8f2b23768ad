/*
 * Re-checks a game's stored history orders in the background and forwards each query result to the
 * game's callback. queryHistoryOrders reads the orders from HistoryOrderDao on a
 * BackgroundExecutor thread. For every order with a trade id it calls
 * OrderQueryOperator.queryOrder with an incremented query count and the order's ext info. The
 * success callback copies the ext info onto the response body, logs the query and notifies the CP
 * with the history flag set; the error callback only logs the order status.
 */
package cn.uc.paysdk.core.query;

import android.text.TextUtils;

import cn.uc.paysdk.core.channel.ResultCallback;
import cn.uc.paysdk.core.model.OrderQuery;
import cn.uc.paysdk.core.history.HistoryOrder;
import cn.uc.paysdk.core.history.HistoryOrderDao;
import cn.uc.paysdk.core.order.notify.CPNotifyUtil;
import cn.uc.paysdk.core.order.query.OrderQueryOperator;
import cn.uc.paysdk.core.ui.ActionLogUtils;
import cn.uc.paysdk.lib.thread.BackgroundExecutor;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.protocol.IShareVarsOperater;

import java.util.ArrayList;

public class HistoryOrderQuery {
    private static String TAG = "HistoryOrderQueryThread";

    public static void queryHistoryOrders(final String gameId) {
        BackgroundExecutor.execute(new Runnable() {
            public void run() {
                Logs.d(TAG, "HistoryOrderQueryThread start");
                try{
                    // A failure here, or anywhere in the loop, is swallowed by the outer catch, so
                    // the remaining orders are skipped without notice.
                    ArrayList<HistoryOrder> orders = HistoryOrderDao.queryHistoryOrders(gameId);
                    if (orders.size() > 0) {
                        int size = orders.size();
                        for (int i = 0; i < size; i++) {
                            final HistoryOrder order = orders.get(i);
                            final String tradeID = order.tradeId;
                            Logs.d(TAG, "order in 30 minutes:" + tradeID);
                            if (!TextUtils.isEmpty(tradeID)) {
                                int times = 0;
                                try {
                                    // The stored query count is incremented for this attempt: a
                                    // stored "2" becomes 3, while a null or non-numeric value
                                    // leaves times at 0.
                                    times = Integer.parseInt(order.queryResult) + 1;
                                } catch (Exception e) {
                                }
                                // The global context comes from IShareVarsOperater rather than
                                // being passed in, so the caller supplies only the game id.
                                OrderQueryOperator.queryOrder(IShareVarsOperater.getGlobalContext(), gameId, tradeID, times, order.extInfo, new ResultCallback() {
                                    @Override
                                    public void onResult(Object... value) {
                                        OrderQuery response = (OrderQuery) value[0];
                                        OrderQuery.ResponseBody body = response.getBody();
                                        // The stored order's ext info is put back on the response
                                        // before the CP is notified with it.
                                        body.setExtInfo(order.extInfo);
                                        ActionLogUtils.logOrderQuery(true, tradeID, 1, "History order");
                                        CPNotifyUtil.notifyCPOrderResult(IShareVarsOperater.getGlobalContext(), gameId, response, true);
                                    }
                                }, new ResultCallback() {
                                    @Override
                                    public void onResult(Object... value) {
                                        try {
                                            // The cast and getBody are inside the try, so a
                                            // malformed error result is only printed.
                                            OrderQuery response = (OrderQuery) value[0];
                                            String desc = "Order Status Error Order Status:" + response.getBody().getOrderStatus();
                                            ActionLogUtils.logOrderQuery(true, tradeID, 1, desc);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    }
                }catch (Exception e){
                }
            }
        });
    }
}
