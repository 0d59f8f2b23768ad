package cn.uc.paysdk.framework.common.util;

import android.content.Context;

import cn.uc.paysdk.core.query.HistoryOrderQuery;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.lib.config.AppConfig;

/**
 * The second order-sync job of the sync service: on start it re-queries the tracked history
 * orders once; AppConfig.syncRunning tells whether the service's sync is on.
 */
public class OrderSyncHelper {

    public static void startSync(Context context) {
        if (AppConfig.syncRunning) {
            return;
        }
        AppConfig.syncRunning = true;
        HistoryOrderQuery.queryHistoryOrders(PaySdk.gameId);
    }

    public static void stopSync(Context context) {
        AppConfig.syncRunning = false;
    }
}
