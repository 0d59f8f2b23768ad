/*
 * Holds the payment SDK's process-wide state as static fields. Plain flags and strings are read
 * and written directly by callers, while per-game pay steps and config maps are reached only
 * through synchronized methods. restore reloads a subset from a saved Bundle. The plain fields are
 * not guarded by the class lock, so only the maps and restore are serialized.
 */
package cn.uc.paysdk.lib.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.uc.paysdk.framework.common.PaySdk;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK运行时的全局状态与配置
 */
public class AppConfig {

    /**
     * 主线程Handler
     */
    public static final Handler UiHandler = new Handler(Looper.getMainLooper());

    /** 是否已完成过一次初始化（同一进程内再次初始化时跳过一次性的步骤） */
    public static boolean initialized = false;
    /** 初始化开始时间 */
    public static long initStartTime = 0;

    /** 运营商短代SDK模式："SELF"使用运营商SDK，"OTHER"使用第三方通道 */
    public static String sdkMode = "OTHER";
    /** 短信通道归属："SELF"或"OTHER" */
    public static String smsChannelOwner = "OTHER";
    /** 渠道类型："SELF"或"OTHER" */
    public static String channelType = null;

    public static boolean supportOperSdkSms = false;
    public static boolean smsDisabled = false;
    public static boolean operatorCheckEnabled = true;
    public static boolean channelListEnabled = true;
    public static boolean smsPayRefreshed = false;
    public static boolean smsPaySelected = false;
    public static boolean syncRunning = false;
    /** 服务上次是否正常销毁 */
    public static boolean pageLoading = false;
    /** 运营商SDK支付进行中 */
    public static boolean isSdkPaying = false;
    /** 运营商SDK支付中断后重新支付 */
    public static boolean resumeAfterSdk = false;
    /** 本单优惠金额 */
    public static int reduceAmount = 0;

    /**
     * 各游戏的状态：1 已初始化，2 需重新鉴权，4 鉴权成功
     */
    private static final Map<String, Integer> paySteps = new HashMap<String, Integer>();

    /**
     * 各游戏的配置
     */
    private static final Map<String, Map<String, Object>> configs = new HashMap<String, Map<String, Object>>();

    public static synchronized void setPayStep(String gameId, int step) {
        paySteps.put(gameId, step);
    }

    public static synchronized int getPayStep(String gameId) {
        Integer step = paySteps.get(gameId);
        // A game that was never set reads as 0, which is none of the listed states.
        return step == null ? 0 : step;
    }

    /**
     * 保存游戏的一项配置，value为null时删除该项
     */
    public static synchronized void setConfig(String gameId, String key, Object value) {
        Map<String, Object> config = configs.get(gameId);
        // Each game's map is made on its first write, even when that write is a removal; getConfig
        // returns null both for a missing game and for a missing key.
        if (config == null) {
            config = new HashMap<String, Object>();
            configs.put(gameId, config);
        }
        if (value == null) {
            config.remove(key);
        } else {
            config.put(key, value);
        }
    }

    public static synchronized Object getConfig(String gameId, String key) {
        Map<String, Object> config = configs.get(gameId);
        return config == null ? null : config.get(key);
    }

    /**
     * 从保存的状态恢复：键名与字段名相同，"pay_step"为 游戏ID->状态 的Bundle
     */
    public static synchronized void restore(Bundle state) {
        if (state == null) {
            return;
        }
        // Each read falls back to the current value, so a key absent from the bundle leaves its
        // field unchanged.
        sdkMode = state.getString("sdkMode", sdkMode);
        smsChannelOwner = state.getString("smsChannelOwner", smsChannelOwner);
        channelType = state.getString("channelType", channelType);
        supportOperSdkSms = state.getBoolean("supportOperSdkSms", supportOperSdkSms);
        initialized = state.getBoolean("initialized", initialized);
        Bundle steps = state.getBundle("pay_step");
        // Steps are merged: games not in the bundle keep their current step, and a stored value
        // that is not an int reads as 0.
        if (steps != null) {
            for (String gameId : steps.keySet()) {
                paySteps.put(gameId, steps.getInt(gameId));
            }
        }
    }

    /**
     * 日志级别：调试模式或可调试的应用为4（输出调试日志），否则为0
     */
    public static Integer getLogLevel(Context context) {
        // A null context or missing application info counts as not debuggable.
        boolean debuggable = context != null && context.getApplicationInfo() != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // For example, debugMode false with FLAG_DEBUGGABLE set gives 4; with both false the
        // result is 0.
        return Integer.valueOf(PaySdk.debugMode || debuggable ? 4 : 0);
    }
}
