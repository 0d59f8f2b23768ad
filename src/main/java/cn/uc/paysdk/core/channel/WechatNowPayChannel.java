/*
 * Adapts the Ipaynow WeChat pay plugin, reached by reflection, to the AlipayPayer contract,
 * keeping the plugin singleton in pluginInstance between calls. preparePay fetches and initializes
 * that instance. doPay validates "pay_info", reruns preparePay, and then payByPlugin sets the
 * result Activity and calls pay. release tells the stored instance that the Activity is being
 * destroyed. Failures in preparePay and release are only printed, while a failure in payByPlugin
 * reaches the caller as a RuntimeException.
 */
package cn.uc.paysdk.core.channel;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.uc.paysdk.core.AlipayPayer;
import cn.uc.paysdk.core.utils.ReflectUtil;
import cn.uc.paysdk.lib.logger.Logs;

public class WechatNowPayChannel implements AlipayPayer {
    private static final String TAG = "NowPayment2";
    private static final String PLUGIN_CLASS = "com.ipaynow.wechatpay.plugin.api.WechatPayPlugin";

    /**
     * Null until getInstance first succeeds in preparePay. A failure in getInstance leaves the
     * previous value in place.
     */
    private Object pluginInstance = null;

    @Override
    public boolean isAvailable() {
        boolean available = false;

        try {
            Class.forName(PLUGIN_CLASS);
            available = true;
            Logs.logWithGameId(TAG, "checkModule", "module=nowpay&rs=Succ");
        } catch (ClassNotFoundException e) {
            Logs.logWithGameId(TAG, "checkModule", "module=nowpay&rs=Fail&desc=" + e.getMessage());
        }
        return available;
    }

    @Override
    public int getChannelType() {
        return 6;
    }

    @Override
    public void preparePay(Context context, Bundle bundle) {
        try {
            Class<?> cls = Class.forName(PLUGIN_CLASS);
            pluginInstance = ReflectUtil.invokeStatic(cls, "getInstance", new Object[0]);
            ReflectUtil.invokeMethod(pluginInstance, "init", new Class[]{Context.class}, new Object[]{context});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Bundle doPay(Context context, Bundle bundle) {
        String payInfo = bundle.getString("pay_info");
        if (TextUtils.isEmpty(payInfo)) {
            throw new IllegalArgumentException("现在支付参数为空!");
        }

        // Runs on every payment, so the instance is fetched and re-initialized with this context
        // before each pay.
        this.preparePay(context, bundle);
        this.payByPlugin(context, payInfo);

        return new Bundle();
    }

    @Override
    public void release(Context context, Bundle bundle) {
        try {
            // Acts on whatever instance the last preparePay stored.
            ReflectUtil.invokeMethod(pluginInstance, "onActivityDestroy", new Object[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getSubType() {
        return 0;
    }

    @Override
    public String getVersion() {
        return "2.0.1";
    }

    private void payByPlugin(Context context, String payInfo) {
        if (!Activity.class.isInstance(context)) {
            throw new UnsupportedOperationException("上下文不是Actvity对象!");
        }

        Activity activity = (Activity) context;
        try {
            // Both calls use the instance stored by preparePay, and setCallResultActivity always
            // runs before pay.
            ReflectUtil.invokeMethod(pluginInstance, "setCallResultActivity", new Class[]{Activity.class},
                    new Object[]{activity});
            ReflectUtil.invokeMethod(pluginInstance, "pay", new Class[]{String.class}, new Object[]{payInfo});
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
