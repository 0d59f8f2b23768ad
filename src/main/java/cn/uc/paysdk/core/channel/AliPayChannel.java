/*
 * Adapts the Alipay client library, loaded by class name through reflection, to the AlipayPayer
 * contract, so the app can run whether or not that library is on the classpath. isAvailable probes
 * for PayTask. doPay checks the bundle's "pay_info" string and hands it to payByReflection, which
 * builds a PayTask around the calling Activity and returns its raw result string. preparePay and
 * release do nothing, so doPay can be called on its own. getVersion and isAuthTaskAvailable use
 * the same reflective lookups and turn any failure into an empty string or false.
 */
package cn.uc.paysdk.core.channel;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.uc.paysdk.core.AlipayPayer;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.lib.logger.Logs;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AliPayChannel implements AlipayPayer {
    private static final String TAG = "AliPayment";
    private static final String PAY_TASK_CLASS = "com.alipay.sdk.app.PayTask";


    /**
     * Only the presence of the class is checked here; the pay methods are looked up later, so true
     * does not mean doPay will find a usable pay method. Each call logs success or failure with
     * the game id.
     */
    @Override
    public boolean isAvailable() {
        boolean available = false;

        try {
            Class.forName(PAY_TASK_CLASS);
            available = true;
            Logs.logWithGameId(TAG, "checkModule", "module=alipay&rs=Succ");
        } catch (ClassNotFoundException e) {
            Logs.logWithGameId(TAG, "checkModule", "module=alipay&rs=Fail&desc=" + e.getMessage());
            Logs.w(TAG, 6033, "支付宝JAR包函数不存在");
        }
        return available;
    }

    @Override
    public int getChannelType() {
        return 5;
    }

    @Override
    public void preparePay(Context context, Bundle bundle) {
    }

    @Override
    public Bundle doPay(Context context, Bundle bundle) {
        // A missing key and an empty string both fail fast here, before any reflection happens.
        String payInfo = bundle.getString("pay_info");
        if (TextUtils.isEmpty(payInfo)) {
            throw new IllegalArgumentException("支付宝参数为空!");
        }

        String result = this.payByReflection(context, payInfo);
        // Stays null when the library call yields null or "". That includes every reflective
        // failure swallowed in payByReflection, so callers must handle a null Bundle.
        Bundle outBundle = null;
        if (!TextUtils.isEmpty(result)) {
            outBundle = new Bundle();
            outBundle.putString("result", result);
        }
        return outBundle;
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
        String version = "";
        try {
            Class<?> clsPayTask = Class.forName(PAY_TASK_CLASS);
            Constructor<?> ctr = clsPayTask.getDeclaredConstructor(Activity.class);
            // The PayTask constructor needs an Activity. If PaySdk.appContext is not one, the cast
            // throws ClassCastException, the catch below absorbs it, and "" is returned.
            Object obj = ctr.newInstance((Activity) PaySdk.appContext);
            Method versionMethod = clsPayTask.getDeclaredMethod("getVersion");
            if (versionMethod != null) {
                Object ret = versionMethod.invoke(obj);
                if (ret != null) {
                    version = ret.toString();
                }
            }
        } catch (Exception ex) {
            //不处理异常
        }
        return version;
    }

    private String payByReflection(Context context, String payInfo) {
        // Checked outside the try, so a non-Activity context reaches the caller as an exception
        // instead of becoming a null result.
        if (!Activity.class.isInstance(context)) {
            throw new UnsupportedOperationException("上下文不是Actvity对象!");
        }

        String result = null;
        try {
            Activity activity = (Activity) context;
            Class<?> clsPayTask = Class.forName(PAY_TASK_CLASS);
            Constructor<?> ctr = clsPayTask.getDeclaredConstructor(Activity.class);
            if(ctr != null) {
                ctr.setAccessible(true);
            }
            Object obj = ctr.newInstance(activity);

            try {
                // pay(String) is tried first, and the two-argument overload runs with false only
                // when it is not declared. A NoSuchMethodException from the fallback lookup
                // escapes the inner catch and lands in the outer one, giving null.
                Method payMethod = clsPayTask.getDeclaredMethod("pay", String.class);
                payMethod.setAccessible(true);
                result = (String)payMethod.invoke(obj, payInfo);
            } catch (NoSuchMethodException e) {
                // 没有 pay(String) 时改用 pay(String, boolean)
                Method payMethod = clsPayTask.getDeclaredMethod("pay", String.class,boolean.class);
                payMethod.setAccessible(true);
                result = (String)payMethod.invoke(obj, payInfo,false);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isAuthTaskAvailable(){
        final String ALIPAY_AUTHTASK_CLASSS="com.alipay.sdk.app.AuthTask";
        boolean avaliable = false;
        try{
            Class<?> clsAuthTask = Class.forName(ALIPAY_AUTHTASK_CLASSS);
            // The lookup result is discarded; it only proves that auth(String, boolean) is
            // declared. Any exception, whether a missing class or a missing method, leaves the
            // result false.
            clsAuthTask.getDeclaredMethod("auth",String.class,boolean.class);
            avaliable = true;
        }catch(Exception e){
            // 找不到 AuthTask 或 auth 方法时视为不可用
        }
        return avaliable;
    }

}
