/*
 * Adapts the Ipaynow payment plugin, reached only through reflection, to the AlipayPayer contract.
 * doPay validates "pay_info" and passes it to payByNowPlugin. That method tries the plugin's
 * static pay entry and otherwise falls back to payByReflection, which drives the plugin's
 * singleton through init, the result Activity and pay. Results come back through the plugin
 * itself, so doPay returns only an empty Bundle, and a failed call reaches the caller as
 * IllegalStateException. preparePay and release do nothing; setPayLoading forwards a progress
 * dialog to the plugin and ignores failures.
 */
package cn.uc.paysdk.core.channel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.uc.paysdk.core.AlipayPayer;
import cn.uc.paysdk.core.utils.ReflectUtil;
import cn.uc.paysdk.lib.logger.Logs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NowPayChannel implements AlipayPayer {
    private static final String TAG = "NowPayment";
    private static final String PLUGIN_CLASS = "com.ipaynow.plugin.api.IpaynowPlugin";


    @Override
    public boolean isAvailable() {
        // Only the presence of the class is checked. A miss is logged with the game id but, unlike
        // the Alipay adapter, without an extra warning.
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
        // This is the same value WechatNowPayChannel returns, so code keyed on this number treats
        // both adapters as one type.
        return 6;
    }

    @Override
    public void preparePay(Context context, Bundle bundle) {
    }

    @Override
    public Bundle doPay(Context context, Bundle bundle) {
        String payInfo = bundle.getString("pay_info");
        if (TextUtils.isEmpty(payInfo)) {
            throw new IllegalArgumentException("现在支付参数为空!");
        }

        payByNowPlugin(context, payInfo);

        // An empty, non-null Bundle once the plugin call was made; a failed call throws instead.
        return new Bundle();
    }

    @Override
    public void release(Context context, Bundle bundle) {

    }

    @Override
    public int getSubType() {
        return 0;
    }

    @Override
    public String getVersion() {
        // A fixed string; nothing is read from the plugin.
        return "1.3.1";
    }

    public void setPayLoading(ProgressDialog progress) {
        try {
            Class<?> clsIpaynowPlugin = Class.forName(PLUGIN_CLASS);
            // Invoked with a null target, so this works only if setPayLoading is static in the
            // plugin. A missing class or method, or an exception inside the call, is only printed.
            Method payMethod = clsIpaynowPlugin.getDeclaredMethod("setPayLoading", ProgressDialog.class);
            payMethod.setAccessible(true);
            payMethod.invoke(null, progress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries the static pay(Activity, String) first. If that method cannot be reached, the instance
     * API is used; an exception thrown inside the static pay call is rethrown without a second
     * pay attempt.
     */
    private void payByNowPlugin(Context context, String payInfo) {
        if (!Activity.class.isInstance(context)) {
            // Thrown before the try, so this exception reaches doPay's caller unchanged instead of
            // triggering the fallback.
            throw new UnsupportedOperationException("上下文不是Actvity对象!");
        }

        Activity activity = (Activity) context;
        try {
            // 通过反射调用插件的静态 pay 方法
            Class<?> clsIpaynowPlugin = Class.forName(PLUGIN_CLASS);
            Method payMethod = clsIpaynowPlugin.getDeclaredMethod("pay", Activity.class, String.class);
            payMethod.setAccessible(true);
            payMethod.invoke(null, activity, payInfo);
        } catch (InvocationTargetException e) {
            // The plugin's own exception is taken from getCause, so the reflection wrapper does
            // not hide it.
            throw new IllegalStateException("现在支付调用失败!", e.getCause());
        } catch (Exception e) {
            // 静态调用失败时改用实例方式调用
            try {
                // Reached for ClassNotFoundException, NoSuchMethodException,
                // IllegalAccessException and any other non-invocation failure around the static
                // call.
                payByReflection(activity, payInfo);
            } catch (Exception ex) {
                ex.printStackTrace();
                throw new IllegalStateException("现在支付调用失败!", ex);
            }
        }
    }

    /**
     * Runs getInstance, init, setCallResultActivity and pay in that order. A failure at any step
     * skips the rest, is printed and is rethrown.
     */
    private void payByReflection(Activity activity, String payInfo) {
        try {
            Logs.d("ddd","handleOtherNowPay=");
            Class<?> clsIpaynowPlugin = Class.forName(PLUGIN_CLASS);
            // Assumes getInstance is static and takes no arguments. The returned object is the
            // target of all three calls that follow.
            Object IpaynowPlugin = ReflectUtil.invokeStatic(clsIpaynowPlugin, "getInstance", new Object[0]);
            ReflectUtil.invokeMethod(IpaynowPlugin, "init", new Class[]{Context.class}, new Object[]{
                    activity
            });
            ReflectUtil.invokeMethod(IpaynowPlugin, "setCallResultActivity", new Class[]{Activity.class},
                    new Object[]{activity});
            ReflectUtil.invokeMethod(IpaynowPlugin, "pay", new Class[]{String.class}, new Object[]{payInfo});
        } catch (Exception e) {
        	e.printStackTrace();
        	throw new IllegalStateException("现在支付调用失败!", e);
        }
    }
}
