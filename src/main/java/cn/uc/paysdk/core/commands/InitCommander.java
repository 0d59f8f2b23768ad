/*
 * Runs SDK initialization: call installs the crash handler and hands off to initSdk. initSdk
 * checks the game id, may register the init listener, initializes PaySdk from the bundle, does
 * one-time logging on the first successful pass, then hands off to InitController. Errors found
 * before or by PaySdk init go straight to the caller's listener. Exceptions thrown later are
 * reported through UCCallbackListenersSets.callbackInitResult on the UI handler instead. initSdk
 * is synchronized, so concurrent init calls on one commander run one at a time.
 */
package cn.uc.paysdk.core.commands;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.uc.paysdk.core.control.InitController;
import cn.uc.paysdk.core.commons.UCCallbackListenersSets;
import cn.uc.paysdk.core.crash.CrashHandler;
import cn.uc.paysdk.core.store.UserDataStore;
import cn.uc.paysdk.core.utils.WeixinPluginManager;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.ICall;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.common.util.ActivityUtils;
import cn.uc.paysdk.framework.log.Logger;
import cn.uc.paysdk.lib.config.AppConfig;
import cn.uc.paysdk.lib.logger.Logs;

/**
 * 初始化调用分发
 * 
 */
public class InitCommander implements ICall {

    /**
     * 日志Tag
     */
    private static final String INIT_COMMANDER_TAG = "InitCommander";

    @Override
    public Bundle call(Commands apiName, Bundle params, Activity activity, SDKCallbackListener sdkListener) {
        // activity must be non-null, or getApplicationContext throws before init starts.
        CrashHandler.getInstance().init(activity.getApplicationContext());
        initSdk(activity, params, sdkListener);
        return null;
    }

    /**
     * 初始化
     * 
     * @param activity 初始化起始Activity
     * @param params 初始化参数
     * @param sdkListener 回调接口
     */
    private synchronized void initSdk(Context activity, Bundle params, SDKCallbackListener sdkListener) {
        // Read by callbackInitResult to compute the init duration it logs.
        AppConfig.initStartTime = System.currentTimeMillis();
        // Cleared on every attempt before validation, so a failed attempt still leaves the flag
        // false.
        cn.uc.paysdk.framework.common.service.base.state.ServiceState.initialized = false;

        if (params != null) {
            // 获取gameID
            String gameId = params.getString("game_id");
            // A missing or empty game_id fails with status 0 before any listener registration or
            // pay step change.
            if (TextUtils.isEmpty(gameId)) {
                if (sdkListener != null) {
                    sdkListener.onErrorResponse(new SDKError("初始化失败：GameId初始化参数为空!",
                            0));
                }
                Logs.e(INIT_COMMANDER_TAG, 6012, "初始化参数GameId为空!", gameId);
                return;
            }

            try {
                // The listener is stored for this game id only when this check is false; otherwise
                // callbackInitResult uses whatever an earlier call registered.
                if (!PaySdk.isUcidLoginAvailable(params)) {
                    // 注册回调
                    UCCallbackListenersSets.setInitListener(gameId, sdkListener);
                }

                // 初始化PaySdk
                SDKError err = PaySdk.initFromBundle(activity, params);
                // The pay step becomes 1 whether or not PaySdk init returned an error;
                // PayCommander refuses to pay while the step is below 2.
                AppConfig.setPayStep(gameId, 1);
                // A PaySdk error skips InitController and leaves AppConfig.initialized unchanged.
                if (err != null) {
                    if (sdkListener != null) {
                        sdkListener.onErrorResponse(err);
                    }
                    return;
                }

                // AppConfig.initialized is set only after InitController.init returns, so this
                // block runs on the first successful init and runs again if earlier attempts
                // failed.
                if (!AppConfig.initialized) {

                    PaySdk.deviceOsName = UserDataStore.getGameCi(activity);

                    Logger.initFolder("logs");
                    Logs.sendLog(INIT_COMMANDER_TAG, "InitSDK", true, gameId);
                    Logs.logWithGameId(INIT_COMMANDER_TAG, "GetPhoneNumber", "phone=" + PaySdk.maskedPhone);
                    logInstalledApps(activity);
                }

                InitController.init(activity, params);

                // Later init calls skip the one-time block above.
                AppConfig.initialized = true;
            } catch (Exception e) {
                // Any exception, including one from registration, is reported with status 0 to the
                // stored init listener for this game id.
                AppConfig.setPayStep(gameId, 1);
                UCCallbackListenersSets.callbackInitResult(gameId, 0, "初始化失败："
                        + e.toString());
                Logs.e(INIT_COMMANDER_TAG, 6011, "初始化失败：" + e.toString(), gameId);
            }
        } else {
            if (sdkListener != null) {
                sdkListener.onErrorResponse(new SDKError("初始化失败：初始化参数为空!", 0));
            }
            Logs.e(INIT_COMMANDER_TAG, 6012, "初始化参数为空!", "");
        }
    }

	/**
	 * Builds a string such as alipayInstalled=1&wechatInstalled=0&QQInstalled=1, with 1 when the
	 * app is installed and 0 otherwise.
	 */
	private void logInstalledApps(Context context) {
		StringBuilder sb = new StringBuilder();
        sb.append("alipayInstalled=").append(ActivityUtils.isAppInstalled(context,"com.eg.android.AlipayGphone") ? 1 : 0)
        .append("&wechatInstalled=").append(WeixinPluginManager.isWeChatInstalled(context) ? 1 : 0)
        .append("&QQInstalled=").append(ActivityUtils.isAppInstalled(context,"com.tencent.mobileqq") ? 1 : 0);
        Logs.logWithGameId(INIT_COMMANDER_TAG, "checkInstalled", sb.toString());
    }
}
