/*
 * Starts and stops background order syncing. startOrderSync lazily creates one sync Handler,
 * queues message 0 on it at once and starts OrderSyncHelper. stop clears pending work on that
 * Handler and on AppConfig.UiHandler, resets AppConfig.syncRunning, stops OrderSyncHelper and then
 * runs exitPlugins.
 */
package cn.uc.paysdk.core.order2;

import android.content.Context;
import android.os.Handler;

import cn.uc.paysdk.core.ispsdk.IspSdk;
import cn.uc.paysdk.core.ispsdk.IspSdkManager;
import cn.uc.paysdk.core.query.RemoteOrderSync;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.common.util.OrderSyncHelper;
import cn.uc.paysdk.lib.config.AppConfig;
import cn.uc.paysdk.lib.logger.Logs;

/**
 * 订单同步的启动与停止
 *
 */
public class HandlerController {

    private final String TAG = "HandlerController";

    /**
     * Created on the first start and then kept, so later starts reuse the same Handler.
     */
    private Handler handler = null;

    /**
     * 启动订单同步
     */
    public void startOrderSync(Context context) {
        Logs.d(TAG, "start Order Sync Handler");

        if (handler == null) {
            handler = RemoteOrderSync.createSyncHandler(context);
        }

        // A delay of 0 queues the message straight away; because the Handler is reused, each
        // repeated start queues another message.
        handler.sendEmptyMessageDelayed(0, 0);
        try {
            // Any Throwable from the helper is printed and ignored, so starting the sync never
            // throws to the caller.
            OrderSyncHelper.startSync(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止订单同步
     */
    public void stop(Context context) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (AppConfig.UiHandler != null) {
            AppConfig.UiHandler.removeCallbacksAndMessages(null);
        }
        AppConfig.syncRunning = false;
        try {
            OrderSyncHelper.stopSync(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        exitPlugins();
    }

    /**
     * Looks up each id in sdkList and calls exit on every IspSdk it finds; any failure is printed
     * and ignored.
     */
    private void exitPlugins() {
        try {
            IspSdkManager manager = IspSdkManager.getInstance(PaySdk.appContext);
            int[] sdkList = new int[]{};
            for (int sdkId : sdkList) {
                IspSdk reflect = manager.findSdk(sdkId, null);
                if (reflect != null) {
                    reflect.exit(PaySdk.appContext, null);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
