/*
 * Dispatches lifecycle commands by name: ExitSdk cancels pending pay work, Weixin watching and API
 * service calls. StartService marks the service as not yet stopped normally, starts order syncing
 * through a shared HandlerController and installs a main-looper message logger. StopService stops
 * the controller, marks a normal stop and stops and clears the logger. The controller is static,
 * so one instance is shared by every commander, while the logger belongs to each instance. Any
 * other command does nothing, and every path returns null.
 */
package cn.uc.paysdk.core.commands;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import cn.uc.paysdk.core.control.PayController;
import cn.uc.paysdk.core.order2.HandlerController;
import cn.uc.paysdk.core.service.APIServiceManager;
import cn.uc.paysdk.core.utils.WeixinPluginManager;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.ICall;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.log.block.LooperMessageLogger;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.utils.ServiceRecorder;

/**
 * 通用接口调用分发
 * 
 */
public class CommonCommander implements ICall {
    
    /**
     * 日志Tag
     */
    private static final String COMMON_COMMANDER_TAG = "CommonCommander";
    /**
     * Created lazily on the first StartService and reused afterwards; StopService stops it but
     * keeps the reference, so a later StartService restarts the same instance.
     */
    static HandlerController handlerController = null;
    /**
     * Non-null only between StartService and StopService on this instance, so repeated starts
     * install the looper logger once.
     */
    private LooperMessageLogger messageLogger;

    @Override
    public Bundle call(Commands apiName, Bundle params, Activity activity, SDKCallbackListener sdkListener) {
        if (Commands.ExitSdk.equals(apiName)) {
            Logs.logWithGameId(COMMON_COMMANDER_TAG, "ExitSDK", "");
            PayController.cancelAll();
            WeixinPluginManager.stopWatching();
            APIServiceManager.getInstance().cancelAll();
        } else if (Commands.StartService.equals(apiName)) {
            Logs.d(COMMON_COMMANDER_TAG, "Start Service");
            // Written as false here and true on StopService, so a start with no matching stop
            // leaves the recorded flag false.
            ServiceRecorder.setServiceDestroyNormal(PaySdk.appContext, false);
            if (handlerController == null) {
                handlerController = new HandlerController();
            }
            if (handlerController != null) {
                handlerController.startOrderSync(PaySdk.appContext);
            } else {
                Logs.e(COMMON_COMMANDER_TAG, 6009,
                        "HandlerController Create Unsuccessfully", "");
            }
            ServiceRecorder.recordFirstUse(PaySdk.appContext);
            if (messageLogger == null) {
                messageLogger = new LooperMessageLogger(PaySdk.appContext.getApplicationContext());
                // From here every message dispatched on the main thread passes through this
                // logger.
                Looper.getMainLooper().setMessageLogging(messageLogger);
            }
        } else if (Commands.StopService.equals(apiName)) {
            if (handlerController != null) {
                // Uses PaySdk.appContext, which PayCommander also overwrites with the activity it
                // is given.
                handlerController.stop(PaySdk.appContext);
            }
            Logs.d(COMMON_COMMANDER_TAG, "Stop Service");
            ServiceRecorder.setServiceDestroyNormal(PaySdk.appContext, true);
            if (messageLogger != null) {
                messageLogger.stop();
                messageLogger = null;
            }
        }
        return null;
    }

}
