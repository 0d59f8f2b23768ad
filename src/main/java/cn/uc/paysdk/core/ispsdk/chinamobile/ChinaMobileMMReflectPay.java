/*
 * Drives the MM purchase SDK entirely through reflection, so no SDK type is needed at compile
 * time. check loads the listener, purchase and code classes into static fields, which
 * initPurchase, doPay and the result handling all depend on, so check has to succeed before init
 * and pay. initPurchase builds a dynamic proxy of the listener interface backed by ReflectHandler,
 * obtains the Purchase instance and registers the proxy with it, and doPay records the trade id
 * and places an order. ReflectHandler receives the SDK callbacks, decides success with codes read
 * from the SDK's code class, then records the outcome and notifies through CPNotifyUtil.
 */
package cn.uc.paysdk.core.ispsdk.chinamobile;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.uc.paysdk.core.ispsdk.AbstractIspSdk;
import cn.uc.paysdk.core.order3.OperatorOrderDao;
import cn.uc.paysdk.core.order3.PayRequest;
import cn.uc.paysdk.core.order.notify.CPNotifyUtil;
import cn.uc.paysdk.core.utils.ActionLogger;
import cn.uc.paysdk.core.utils.ReflectUtil;
import cn.uc.paysdk.framework.log.Logger;
import cn.uc.paysdk.lib.config.AppConfig;
import cn.uc.paysdk.lib.logger.Logs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChinaMobileMMReflectPay extends AbstractIspSdk {

    private static final int SDK_TYPE = 1;
    private static final boolean DEBUG_ENABLED = false;
    private static String gameId = "";
    // MM:当前正在请求支付的订单
    private static String currentTradeId;
    public static Object purchaseInstance;

    private static final String TAG = "ChinaMobileMMReflect";
    /**
     * Set by check and used for getInstance and getReason; stays null until check has loaded it.
     */
    private static Class<?> purchaseClass;
    private static Class<?> listenerClass;
    private static Class<?> codeClass;
    /**
     * Built in initPurchase and passed to both init and order, so every SDK callback reaches
     * ReflectHandler.
     */
    private static Object listenerProxy;

    /**
     * 判断模块是否存在
     */
    @Override
    public boolean check(Context ctx, Bundle bundle) {
        boolean rs = false;
        try {
            // Loaded classes go straight into the static fields; if a later load fails, the ones
            // already assigned stay set while check returns false.
            listenerClass = Class.forName("mm.purchasesdk.OnPurchaseListener");
            purchaseClass = Class.forName("mm.purchasesdk.Purchase");
            codeClass = Class.forName("mm.purchasesdk.core.PurchaseCode");
            Logs.action(TAG, "checkModule", "module=chinaMobileMM" + "&rs=" + "Succ");
            rs = true;
        } catch (Throwable e) {
            Logs.action(
                    TAG,
                    "checkModule",
                    "module=chinaMobileMM" + "&rs=" + "Fail" + "&desc="
                            + e.getMessage());
            rs = false;
        }
        return rs;
    }

    /**
     * 返回运营商类型
     */
    @Override
    public int getISPType() {
        return SDK_TYPE;
    }

    @Override
    public String getISPTypeId() {
        return "CM";
    }

    /**
     * 初始化purchase实例
     */
    @Override
    public void init(final Context context, final Bundle config) {
        try {
            // When this class loads, initPurchase runs at once; if loading throws, the call is
            // posted to the UI handler instead.
            Class.forName("com.secneo.sdkp.DexHelper");
            initPurchase(context, config);
        } catch (Throwable e1) {
            AppConfig.UiHandler.post(new Runnable() {
                @Override
                public void run() {
                    Logs.d(TAG, "MM init: <=3.1.7");
                    initPurchase(context, config);
                }
            });

        }
    }

    public void initPurchase(final Context context, final Bundle config) {
        try {
            String appId = config.getString("app_id");
            String appKey = config.getString("app_key");

            gameId = config.getString("game_id");
            // The proxy implements only the listener interface, and its handler keeps this init
            // context for every later notification rather than the context given to doPay.
            Class<?>[] listenerIntefaces = new Class<?>[]{listenerClass};
            listenerProxy = Proxy.newProxyInstance(getClass().getClassLoader(),
                    listenerIntefaces, new ReflectHandler(context));

            purchaseInstance = ReflectUtil.invokeStatic(purchaseClass, "getInstance", new Object[0]);

            // Only the three-argument setAppInfo form is called here, with SDK_TYPE as the third
            // value.
            ReflectUtil.invokeMethod(purchaseInstance, "setAppInfo", appId, appKey, SDK_TYPE);

            // Parameter types are passed explicitly so the lookup targets init(Context, listener)
            // even though the argument is a generated proxy object.
            ReflectUtil.invokeMethod(purchaseInstance, "init", new Class[]{Context.class, listenerClass}, new Object[]{context, listenerProxy});

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void exit(Context context, Bundle bundle) {

    }

    @Override
    public int getVersion() {
        return 0;
    }

    @Override
    public String getVersionName() {
        // Fixed string; the SDK is not asked for its version.
        return "3.1.10";
    }

    @Override
    protected void doPay(final Context context, PayRequest payRequest) {
        // Stored before the order call because the callback handler reads the trade id only from
        // this static field.
        currentTradeId = mTradeId;

        String spData = payRequest.getAttachInfo();
        // Empty attach info and any value that is not purely ASCII letters and digits both become
        // null, so "a_b" turns into null while "ab12" is kept.
        if (TextUtils.isEmpty(spData)) {
            spData = null;
        } else {
            try {
                String regex = "^[0-9a-zA-Z]+$";
                Pattern pt = Pattern.compile(regex);
                Matcher mt = pt.matcher(spData);
                if (!mt.matches()) {
                    spData = null;
                }
            } catch (Exception e) {
                spData = null;
            }
        }

        // A non-empty value is cut to its first 16 characters, so a 20-character code loses its
        // last four.
        if (!TextUtils.isEmpty(spData)) {
            if (spData.length() > 16) {
                spData = spData.substring(0, 16);
            }
        }

        // Explicit types, including primitive int and boolean, make the lookup match
        // order(Context, String, int, String, boolean, listener); SDK_TYPE, which is 1, fills the
        // int slot.
        ReflectUtil.invokeMethod(purchaseInstance, "order", new Class[]{Context.class, String.class, int.class, String.class, boolean.class, listenerClass},
                new Object[]{context, payRequest.getPaycode(), SDK_TYPE, spData, false, listenerProxy});
    }

    /**
     * MM支付回调接口的动态代理处理
     */
    private static class ReflectHandler implements InvocationHandler {

        /**
         * Context captured at init time and used for every notification sent from the callbacks.
         */
        private Context context;

        public ReflectHandler(Context context) {
            this.context = context;
        }

        @SuppressWarnings("rawtypes")
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Object result = null;
            String methodName = method.getName();
            // Only onBillingFinish with two arguments is acted on: a String code with a HashMap
            // goes to handleBillingResult, an Integer code to handleBillingCode. Calls to any
            // other listener method return null without further work.
            if ("onBillingFinish".equals(methodName) && args.length == 2) {
                if (args[0] instanceof String && args[1] instanceof HashMap) {
                    handleBillingResult((String) args[0], (HashMap) args[1]);
                } else if (args[0] instanceof Integer) {
                    handleBillingCode((Integer) args[0], (HashMap) args[1]);
                }
            }
            return result;
        }

        /**
         * MM支付完成回调结果处理
         */
        public void handleBillingResult(String code, HashMap<String, Object> arg1) {

            Logs.d(TAG, "billing finish, status code = " + code);

            boolean paySuccess = false;
            // Success codes come from static fields of the SDK's code class instead of fixed
            // values; a null code always counts as failure.
            String billOrderOK = (String) ReflectUtil.getStaticFieldValue(codeClass, new String[]{"BILL_ORDER_OK"});
            String authOk = (String) ReflectUtil.getStaticFieldValue(codeClass, new String[]{"AUTH_OK"});
            String weakOrderOK = (String) ReflectUtil.getStaticFieldValue(codeClass, new String[]{"WEAK_ORDER_OK"});
            if ((null != code) && (code.equalsIgnoreCase(billOrderOK)
                    || code.equalsIgnoreCase(authOk) || code.equalsIgnoreCase(weakOrderOK))) {
                paySuccess = true;
            }

            handlePayResult(paySuccess, arg1, code);
        }

        /**
         * MM支付完成回调结果处理
         */
        public void handleBillingCode(int code, HashMap arg1) {

            Logs.d(TAG, "billing finish, status code = " + code);

            boolean paySuccess = false;
            //code为102/104/1001为计费成功
            if (code == 102 || code == 104 || code == 1001) {
                paySuccess = true;
            }
            // The int becomes its decimal string, e.g. 1001 gives "1001", so both callback forms
            // share handlePayResult and getFailReason.
            handlePayResult(paySuccess, arg1, "" + code);
        }

        /**
         * 支付结果处理：更新订单状态并通知CP支付结果
         *
         * @param paySuccess 是否支付成功
         * @param arg1       支付结果详细信息
         * @param code       支付结果反馈码
         */
        @SuppressWarnings("rawtypes")
        private void handlePayResult(boolean paySuccess, HashMap arg1, String code) {

            /** 记录支付成功或失败动作 **/
            String actionType = paySuccess ? "pay_success" : "pay_failure";
            ActionLogger.logEvent(TAG, actionType, "order=" + currentTradeId + "&payment=7");

            String orderId = "";
            // The key for reading the pay code out of the detail map is itself a static field of
            // the listener interface.
            String keyPayCode = (String) ReflectUtil.getStaticFieldValue(listenerClass, new String[]{"PAYCODE"});


            String errMsg = getFailReason(code);

            if (paySuccess) {
                Logger.markSuccess("pay.dopay", "");
                // Besides the success or failure mark, a detail event is logged whose name follows
                // the outcome.
                Logger.logDetail(TAG, TAG, "pay_success_mm", "mm3.1.8", false, "");
            } else {
                Logger.markFail("pay.dopay", errMsg, "");
                Logger.logDetail(TAG, TAG, "pay_fail_mm", "mm3.1.8", false, "");
            }

            if (paySuccess) {
                // A success with no detail map skips the order update and the notification.
                if (null != arg1) {
                    String keyOrderId = (String) ReflectUtil.getStaticFieldValue(listenerClass, new String[]{"ORDERID"});
                    String operOrderID = (String) arg1.get(keyOrderId);
                    String paycode = (String) arg1.get(keyPayCode);

                    Logger.markSuccess("pay.dopay", "");

                    // Status 1 records completion with the operator order id read from the map
                    // under the key taken from the listener interface.
                    OperatorOrderDao.updateFinishTime(currentTradeId, operOrderID, now(), 1);

                    CPNotifyUtil.notifyPaySuccessAsync(context, gameId, "",
                            currentTradeId, paycode, "CM");

                }
            } else {
                Logs.d(TAG, "中国移动运营商SDK支付失败, 通知CP");
                String paycode = "";
                if (null != arg1) {
                    paycode = (String) arg1.get(keyPayCode);
                }
                // Cancels are recognised by two codes read from the code class plus "401" and
                // "1201", and get status 2 with a true flag; other failures get status 0 with a
                // false flag. Both use the empty orderId.
                String cancleCode = (String) ReflectUtil.getStaticFieldValue(codeClass, new String[]{"WEAK_BILL_CANCEL_FAIL"});
                String cancleCode2 = (String) ReflectUtil.getStaticFieldValue(codeClass, new String[]{"BILL_CANCEL_FAIL"});
                if (cancleCode.equalsIgnoreCase(code) || cancleCode2.equalsIgnoreCase(code)
                        || code.equalsIgnoreCase("401") || code.equalsIgnoreCase("1201")) {
                    Logs.d(TAG, "ChinaMobile MM user cancle pay:" + errMsg);
                    OperatorOrderDao.updateFinishTime(currentTradeId, orderId, now(), 2);
                    /**通知CP**/

                    CPNotifyUtil.notifyPayResult(context, gameId, currentTradeId,
                            paycode, errMsg,
                            "CM", true);

                } else {
                    Logs.e(TAG, 6051, "ChinaMobile MM pay failed reason:" + errMsg, gameId);
                    //传递失败原因
                    Logger.markFail("pay.dopay", errMsg, "");
                    OperatorOrderDao.updateFinishTime(currentTradeId, orderId, now(), 0);
                    /**通知CP**/

                    CPNotifyUtil.notifyPayResult(context, gameId, currentTradeId,
                            paycode, errMsg, "CM", false);
                }
            }
        }

        /**
         * 获取错误码对应的提示信息，字符串参数无结果时改用整数参数，获取失败时使用默认提示
         *
         * @param curCode 错误码
         * @return msg 提示信息
         */
        private static String getFailReason(String curCode) {
            // Begins with a generic message, then tries getReason with the string code; if that
            // yields null, the code is parsed and getReason is tried again with an Integer, so
            // "1201" can resolve through the integer form. If any step throws, the catch returns
            // whatever msg holds at that moment.
            String msg = "pay failed, code=" + curCode;
            try {
                msg = (String) ReflectUtil.invokeStatic(purchaseClass, "getReason", new Object[]{curCode});
                if (msg == null) {
                    int c = Integer.parseInt(curCode);
                    msg = (String) ReflectUtil.invokeStatic(purchaseClass, "getReason", new Object[]{Integer.valueOf(c)});
                }
            } catch (Throwable e) {
                e.printStackTrace();
                Logs.d(TAG, "sClassPurchase.getReason invoke failed" + curCode);
            }
            return msg;
        }
    }
}
