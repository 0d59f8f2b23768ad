/*
 * Single entry point for the game's SDK calls. call wraps the game's listener in SDKCallbackProxy.
 * It then runs Upgrade on BackgroundExecutor and returns null, or looks up the command's ICall in
 * an EnumMap and returns that commander's synchronous result. A replaceable host callback starts
 * SDKActivity from an Intent passed in a Bundle.
 */
package cn.uc.paysdk.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.uc.paysdk.SDKActivity;
import cn.uc.paysdk.core.commands.CommonCommander;
import cn.uc.paysdk.core.commands.InitCommander;
import cn.uc.paysdk.core.commands.PayCommander;
import cn.uc.paysdk.core.commons.SDKCallbackProxy;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.ICall;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.listener.CallbackListener;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.thread.BackgroundExecutor;
import cn.uc.paysdk.upgrade.control.UpgradeCtrl;

import java.util.EnumMap;
import java.util.Map;

/**
 * 游戏调用SDK的入口：按接口名分发给对应的Commander。
 */
public class CoreDispatcher {

    private static final String TAG = "CoreDispatcher";

    /**
     * Created eagerly when the class loads; the private constructor fills the command map once.
     */
    private static final CoreDispatcher instance = new CoreDispatcher();

    /**
     * Commands with no entry here, Upgrade included, never reach a commander.
     */
    private final Map<Commands, ICall> commanders = new EnumMap<Commands, ICall>(Commands.class);

    /**
     * 宿主回调：状态码0附带Bundle{"intent"}时展示SDK界面。
     */
    private CallbackListener<Boolean, Bundle> callbackListener = new CallbackListener<Boolean, Bundle>() {
        @Override
        public Object callback(int status, Object extData) {
            // Only status 0 with a Bundle is handled; any other status or payload returns false.
            if (status == 0 && extData instanceof Bundle) {
                Intent intent = ((Bundle) extData).getParcelable("intent");
                if (intent != null && PaySdk.appContext != null) {
                    // setClass replaces the intent's target with SDKActivity, keeping its extras
                    // such as "data".
                    intent.setClass(PaySdk.appContext, SDKActivity.class);
                    PaySdk.appContext.startActivity(intent);
                    return true;
                }
            }
            // Reached when the status does not match, the Bundle has no "intent", or
            // PaySdk.appContext is null.
            return false;
        }
    };

    public static CoreDispatcher getInstance() {
        return instance;
    }

    private CoreDispatcher() {
        commanders.put(Commands.Init, new InitCommander());
        commanders.put(Commands.Pay, new PayCommander());
        // One CommonCommander, so StopService finds what StartService installed.
        CommonCommander common = new CommonCommander();
        commanders.put(Commands.ExitSdk, common);
        commanders.put(Commands.StartService, common);
        commanders.put(Commands.StopService, common);
    }

    /**
     * 调用SDK接口
     *
     * @param apiName 接口名
     * @param params 接口参数
     * @param activity 调用方Activity
     * @param sdkListener 游戏的结果回调，其中抛出的异常不会传回SDK
     * @return 接口的同步结果，可为null
     */
    public Bundle call(Commands apiName, Bundle params, Activity activity, SDKCallbackListener sdkListener) {
        Logs.d(TAG, "call " + apiName);
        // Every path, Upgrade included, passes on the proxy, never the game's listener itself.
        SDKCallbackListener listener = new SDKCallbackProxy(sdkListener);
        // Checked before the map lookup because Upgrade has no commander entry.
        if (Commands.Upgrade.equals(apiName)) {
            // The check and a forced download block (network, then a progress dialog posted to the
            // UI thread), so they run off the caller's thread.
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    new UpgradeCtrl(activity, listener).checkUpdate();
                }
            });
            // The caller gets null at once; the upgrade outcome reaches only the listener.
            return null;
        }
        ICall commander = commanders.get(apiName);
        if (commander == null) {
            // An unregistered command returns null, and this method never calls its listener.
            return null;
        }
        return commander.call(apiName, params, activity, listener);
    }

    public CallbackListener<Boolean, Bundle> getCallbackListener() {
        return callbackListener;
    }

    public void setCallbackListener(CallbackListener<Boolean, Bundle> callbackListener) {
        // Replaces the default SDKActivity launcher; getCallbackListener then returns whatever was
        // set here, null included.
        this.callbackListener = callbackListener;
    }
}
