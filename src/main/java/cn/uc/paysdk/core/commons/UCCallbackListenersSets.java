/*
 * Holds init, pay and exit listeners in three static concurrent maps keyed by game id, so each id
 * has at most one listener of each kind. Setters replace the entry while holding that map's lock,
 * and getters return null for unknown ids. callbackInitResult posts delivery to
 * AppConfig.UiHandler, so init listeners run on that handler's thread. Status 1 means success and
 * any other value an error.
 */
package cn.uc.paysdk.core.commons;

import android.os.Handler;

import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.framework.log.Logger;
import cn.uc.paysdk.lib.config.AppConfig;
import cn.uc.paysdk.lib.logger.Logs;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * CP回调接口管理类
 * 
 */
public class UCCallbackListenersSets {
    /**
     * 日志Tag
     */
    private static final String UC_CALLBACK_LISTENERS_TAG = "UCCallbackListenersSets";

    // 初始化回调
    private static Map<String, SDKCallbackListener> initListeners = new ConcurrentHashMap<String, SDKCallbackListener>();

    // 支付回调
    private static Map<String, SDKCallbackListener> payListeners = new ConcurrentHashMap<String, SDKCallbackListener>();

    // 退出回调
    private static Map<String, SDKCallbackListener> exitListeners = new ConcurrentHashMap<String, SDKCallbackListener>();

    public static void callbackInitResult(final String gameId, final int statusCode, final String msg) {
        // AppConfig.UiHandler must be set before any init result is reported; the listener runs
        // later, not inside this call.
        final Handler handler = AppConfig.UiHandler;
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (initListeners == null)
                    return;
                // Example: with initStartTime at 1000 ms and the runnable running at 1450 ms, 450
                // ms is logged.
                long duration = System.currentTimeMillis() - AppConfig.initStartTime;
                if (statusCode == 1) {
                    Logger.successWithDuration("init", duration, gameId);
                    Response response = new Response();
                    // Type 100 marks an init success response for the listener.
                    response.setType(100);

                    try {
                        if (initListeners.get(gameId) != null) {
                            initListeners.get(gameId).onSuccessful(1, response);
                        }
                    } catch (Exception e) {
                        // A listener exception on success is logged with code 6013 and not
                        // rethrown.
                        Logs.w(UC_CALLBACK_LISTENERS_TAG, 6013,
                                "CP APP Cause Err:" + e.getMessage() + " when INIT SUCCESS on callback");
                    }

                    Logs.d(UC_CALLBACK_LISTENERS_TAG, "Init Success");
                } else {
                    // The listener gets msg with the original statusCode, for example 0 from
                    // InitCommander.
                    Logger.finishWithDuration("init", duration, gameId);

                    if (initListeners.get(gameId) != null) {
                        initListeners.get(gameId).onErrorResponse(new SDKError(msg, statusCode));
                    }
                }
            }

        });
    }

    public static void setInitListener(String gameId, SDKCallbackListener callbackListener) {
        synchronized (initListeners) {
            if (initListeners.containsKey(gameId))
                initListeners.remove(gameId);
            // ConcurrentHashMap rejects null values, so a null listener makes this put throw
            // NullPointerException.
            initListeners.put(gameId, callbackListener);
        }
    }

    public static void setPayListener(String gameId, SDKCallbackListener callbackListener) {
        synchronized (payListeners) {
            if (payListeners.containsKey(gameId))
                payListeners.remove(gameId);
            // A null listener clears the entry for this id instead of storing null.
            if (callbackListener != null)
                payListeners.put(gameId, callbackListener);
        }
    }

    public static void setExitListener(String gameId, SDKCallbackListener callbackListener) {
        synchronized (exitListeners) {
            if (exitListeners.containsKey(gameId))
                exitListeners.remove(gameId);
            exitListeners.put(gameId, callbackListener);
        }
    }

    public static SDKCallbackListener getInitListener(String gameId) {
        // gameId must be non-null, because ConcurrentHashMap throws on null keys.
        return initListeners.containsKey(gameId) ? initListeners.get(gameId) : null;
    }

    public static SDKCallbackListener getPayListener(String gameId) {
        return payListeners.containsKey(gameId) ? payListeners.get(gameId) : null;
    }

    public static SDKCallbackListener getExitListener(String gameId) {
        return exitListeners.containsKey(gameId) ? exitListeners.get(gameId) : null;
    }
}
