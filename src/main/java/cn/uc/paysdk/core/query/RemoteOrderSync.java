/*
 * Builds the Handler that periodically uploads finished orders to the server. Each message, while
 * the service is alive, runs one sync pass on a background thread and then posts the next message
 * two minutes later. createSyncHandler posts no message itself, so the caller must post the first
 * one. A pass reads CP-notified rows and operator payment rows from HistoryOrderDao, uploads each
 * through OrderSync and sets isServerSync on success; rows flagged that way are deleted the next
 * time createSyncHandler runs.
 */
package cn.uc.paysdk.core.query;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.uc.paysdk.core.history.HistoryOrder;
import cn.uc.paysdk.core.history.HistoryOrderDao;
import cn.uc.paysdk.core.model.ResponseStatus;
import cn.uc.paysdk.core.order3.OperatorOrderDao;
import cn.uc.paysdk.core.order.OrderSync;
import cn.uc.paysdk.framework.common.util.NetworkUtil;
import cn.uc.paysdk.framework.common.util.PayState;
import cn.uc.paysdk.framework.log.Logger;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.protocol.IShareVarsOperater;
import cn.uc.paysdk.lib.thread.BackgroundExecutor;

import java.util.ArrayList;

/**
 * 将已完成通知CP但通知结果未送达服务器的订单，以及运营商sdk支付的订单，定时同步到服务器
 */
public class RemoteOrderSync {
    private static String TAG = "RemoteServerOrderSyncHandler";
    /**
     * 2 * 60 * 1000 = 120000 ms between passes, used both after a pass and when the network is
     * down.
     */
    private static int SYNC_INTERVAL_MS = 2 * 60 * 1000; // 两分钟

    /**
     * Deletes already-synced rows before building the handler; Handler's no-argument constructor
     * binds to the calling thread's Looper, so this must be called on a thread that has one.
     */
    public static Handler createSyncHandler(final Context context) {
        //删除已发送成功的订单
        HistoryOrderDao.deleteSyncedOrders();

        final Handler syncServiceOrderHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Logs.d(TAG, "sync order to service handeler" + msg.what);
                // Once the service is destroyed, pending messages with this what are removed and
                // no new one is posted, which ends the loop.
                if (IShareVarsOperater.isServiceDestroy()) {
                    removeMessages(msg.what);
                } else {
                    BackgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!NetworkUtil.isNetworkAvailable((IShareVarsOperater.getGlobalContext()))) {
                                    // 无网络情况下延迟处理
                                    sendEmptyMessageDelayed(0, SYNC_INTERVAL_MS);
                                    // Returning here skips the sendEmptyMessageDelayed at the end
                                    // of run, so only one follow-up message is queued per pass.
                                    return;
                                }
                                PayState.syncing = true;

                                // Both queries feed the same loop; operator rows carry isQuery -1.
                                ArrayList<HistoryOrder> histOrders = HistoryOrderDao.queryCpNotifiedOrders();
                                // 合并运营商sdk支付的待同步订单
                                histOrders.addAll(HistoryOrderDao.queryOperatorSyncOrders());

                                if (histOrders.size() > 0) {
                                    String tradeID;
                                    String gameId;
                                    int isQuery;
                                    int histCount = histOrders.size();
                                    for (int i = 0; i < histCount; i++) {
                                        HistoryOrder histOrder = histOrders.get(i);
                                        tradeID = histOrder.tradeId;
                                        gameId = histOrder.gameId;
                                        isQuery = histOrder.isQuery;
                                        Logs.d(TAG, "sync order in 2 minutes:" + tradeID + "isQuery = " + isQuery);
                                        // A positive isQuery selects the CP-notification upload;
                                        // operator rows at -1, and any other non-positive value,
                                        // take the operator-order branch.
                                        if (isQuery > 0) {
                                            // 上传CP通知结果到服务器
                                            boolean syncResult = OrderSync.syncNotifyCp(tradeID, gameId, ResponseStatus.fromCode(histOrder.cpResp));
                                            if (syncResult) {
                                                Logger.markSuccess("sync.notifycp", gameId);
                                            }
                                            // A failed upload leaves isServerSync at 0, so the row
                                            // is read again on the next pass.
                                            if (syncResult) {
                                                // 同步成功标记已同步
                                                HistoryOrderDao.updateServerSyncFlag(tradeID);
                                            }
                                        } else {
                                            // 将运营商订单数据同步至服务器
                                            boolean syncResult = OrderSync.syncOrder(OperatorOrderDao.queryOrder(tradeID));
                                            if (syncResult) {
                                                // On success the operator order is deleted from
                                                // OperatorOrderDao before the history row is flagged
                                                // as synced.
                                                OperatorOrderDao.deleteOrder(tradeID);
                                                Logger.markSuccess("sync.order.proc", gameId);
                                            }
                                            if (syncResult) {
                                                HistoryOrderDao.updateServerSyncFlag(tradeID);
                                            }
                                        }
                                    }
                                } else {
                                    Logs.d(TAG, "no orders need to sync to remote service");
                                }
                            } catch (Exception ex) {
                                // An exception ends the rest of this pass but not the loop,
                                // because the reschedule below still runs.
                                Logs.e(TAG, 6019, "syncServiceOrderHandler exception：" + (ex.getMessage() == null ? "" : ex.getMessage()), "");
                            }
                            // Every pass that reaches this line posts the next message, so the
                            // cycle continues until the service is destroyed.
                            sendEmptyMessageDelayed(0, SYNC_INTERVAL_MS);
                        }
                    });
                }
            }
        };
        return syncServiceOrderHandler;
    }

}
