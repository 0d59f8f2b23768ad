/*
 * Connects the pay flow to the MM purchase SDK by calling its Purchase class directly. check
 * confirms that the SDK classes load. init sets up the shared static purchase from the config
 * bundle and registers purchaseListener, and doPay cleans the attach info and places an order. The
 * SDK answers through purchaseListener, whose callbacks turn a string or integer result code into
 * a success flag for handlePayResult, which logs the outcome, records it through OperatorOrderDao
 * and notifies through CPNotifyUtil. init must run before doPay and getVersionName, since both
 * call through the static purchase that initPurchase assigns.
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
import cn.uc.paysdk.framework.log.Logger;
import cn.uc.paysdk.lib.config.AppConfig;
import cn.uc.paysdk.lib.logger.Logs;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

/**
 * 中国移动MM 非反射支付接口
 */
public class ChinaMobileMMPay extends AbstractIspSdk {

    /**
     * Passed as the third argument of setAppInfo and returned as the operator type.
     */
    private static final int SDK_TYPE = 1;
    private static final boolean DEBUG_ENABLED = false;
    /**
     * Read from the config bundle in initPurchase and sent with every result notification; being
     * static, the latest init sets it for all instances.
     */
    private static String gameId = "";
    /**
     * Shared SDK instance assigned by initPurchase; doPay and getVersionName call through it.
     */
    public static Purchase purchase;
    private static final String TAG = "ChinaMobileMMCall";
    /**
     * Stored by doPay and read later by getVersionName and the result handlers, so it holds the
     * context of the most recent payment.
     */
    private Context context;

    /**
     * 判断模块是否存在
     */
    @Override
    public boolean check(Context ctx, Bundle bundle) {
        boolean rs = false;
        try {
            // Each required SDK class is loaded by name; any failure, including a missing class,
            // lands in the catch and makes check return false.
            Class.forName("mm.purchasesdk.OnPurchaseListener");
            Class.forName("mm.purchasesdk.Purchase");
            Class.forName("mm.purchasesdk.core.PurchaseCode");
            Logs.action(TAG, "checkModule", "module=chinaMobileMM" + "&rs=" + "Succ");
            rs = true;
        } catch (Throwable e) {
            Logs.action(TAG, "checkModule", "module=chinaMobileMM" + "&rs=" + "Fail"
                    + "&desc=" + e.getMessage());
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

    @Override
    public void init(final Context context, final Bundle config) {
        try {
            // When this class loads, initPurchase runs at once on the calling thread; if loading
            // throws, the same call is posted to the UI handler and runs later instead.
            Class.forName("com.secneo.sdkp.DexHelper");
            initPurchase(context, config);
        } catch (Throwable e1) {
            AppConfig.UiHandler.post(new Runnable() {
                @Override
                public void run() {
                    Logs.d(TAG, "MM init: run on UI thread");
                    initPurchase(context, config);
                }
            });

        }
    }

    public void initPurchase(final Context context, final Bundle config) {
        try {
            // Everything here sits inside the outer catch, so any throw is printed and the
            // remaining setup steps are skipped.
            String appId = config.getString("app_id");
            String appKey = config.getString("app_key");

            gameId = config.getString("game_id");
            purchase = Purchase.getInstance();

            /** 三参数setAppInfo不可用时退回两参数版本 **/
            try {
                // Catching Throwable rather than Exception lets linkage errors as well as
                // exceptions switch to the two-argument form.
                purchase.setAppInfo(appId, appKey, SDK_TYPE);
            } catch (Throwable t) {
                purchase.setAppInfo(appId, appKey);
                t.printStackTrace();
            }

            try {
                // Registers purchaseListener, which later receives both the init result and the
                // billing results handled below.
                purchase.init(context, purchaseListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getVersion() {
        return 0;
    }

    @Override
    public String getVersionName() {
        String version;
        try {
            // Asks the SDK for its version using the context saved by doPay; any exception falls
            // back to the fixed version string.
            version = purchase.getSDKVersion(context);
        } catch (Exception e) {
            e.printStackTrace();
            version = "3.1.10";
        }
        return version;
    }

    @Override
    public void exit(Context context, Bundle bundle) {

    }

    @Override
    protected void doPay(final Context context, PayRequest payRequest) {

        // Saved because the result handlers run later from the listener and need a context for the
        // notifications they send.
        this.context = context;
        String spData = payRequest.getAttachInfo();
        // Empty attach info becomes null, while a non-empty value that is not purely ASCII letters
        // and digits becomes the empty string. For example "abc123" passes unchanged but "abc-123"
        // becomes "".
        if (TextUtils.isEmpty(spData)) {
            spData = null;
        } else { //字母和数字
            try {
                String regex = "^[0-9a-zA-Z]+$";
                Pattern pt = Pattern.compile(regex);
                Matcher mt = pt.matcher(spData);
                if (!mt.matches()) {
                    spData = "";
                }

            } catch (Exception excep) {
                spData = "";
            }

        }

        // Only a non-empty value is cut, to its first 16 characters: the 20-character
        // "ABCDEFGHIJKLMNOPQRST" becomes "ABCDEFGHIJKLMNOP".
        if (!TextUtils.isEmpty(spData)) {
            if (spData.length() > 16) {
                spData = spData.substring(0, 16);
            }
        }


        try {
            // First an order method is looked up by reflection and invoked with the integer 1
            // before the attach info. If lookup or invocation throws, the direct order call with
            // the attach info before the integer is tried, and a failure there is only logged.
            Method m = purchase.getClass().getDeclaredMethod("order", context.getClass(), String.class.getClass(), Integer.class.getClass(),
                    String.class.getClass(), Boolean.class.getClass(), purchaseListener.getClass());
            m.invoke(purchase, context, payRequest.getPaycode(), 1, spData, false, purchaseListener);
        } catch (Exception e) {
            Logs.d(TAG, e.getMessage());
            try {
                purchase.order(context, payRequest.getPaycode(), spData, 1, false, purchaseListener);
            } catch (Exception e2) {
                Logs.d(TAG, e2.getMessage());
            }
        }
    }

    /**
     * MM支付完成回调结果处理
     */
    public void handleBillingResult(String code, HashMap<String, Object> arg1) {

        Logs.d(TAG, "billing finish, status code = " + code);

        boolean paySuccess = false;
        String billOrderOK = "1030000";
        String authOk = "1020000";
        String weakOrderOK = "1090003";
        // Any of three fixed string codes, compared ignoring case, counts as success; a null code
        // or any other value is a failure. For example "1020000" sets paySuccess while "1030008"
        // leaves it false.
        if ((null != code)
                && (code.equalsIgnoreCase(billOrderOK) || code
                .equalsIgnoreCase(authOk) || code
                .equalsIgnoreCase(weakOrderOK))) {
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
        // The int is turned into its decimal string, e.g. 104 becomes "104", so both callback
        // forms share handlePayResult and getFailReason.
        handlePayResult(paySuccess, arg1, "" + code);
    }

    /**
     * 支付结果处理：更新订单状态并通知CP支付结果
     *
     * @param paySuccess 是否支付成功
     * @param arg1       支付结果详细信息
     * @param code       支付结果反馈码
     */
    private void handlePayResult(boolean paySuccess, HashMap arg1, String code) {

        /** 记录支付成功或失败动作 **/
        String actionType = paySuccess ? "pay_success" : "pay_failure";
        // mTradeId is inherited and read when the callback arrives, not when the order was placed.
        ActionLogger.logEvent(TAG, actionType, "order=" + mTradeId + "&payment=7");

        String orderId = "";
        String keyPayCode = "Paycode";

        // Computed before the branches so the failure mark and both failure notifications carry
        // the same message.
        String errMsg = getFailReason(code);

        if (paySuccess) {
            Logger.markSuccess("pay.dopay", "");
        } else {
            Logger.markFail("pay.dopay", errMsg, "");
        }

        if (paySuccess) {
            // A success with a null detail map neither updates the order nor notifies; only the
            // log marks above happen.
            if (null != arg1) {
                String keyOrderId = "OrderId";
                String operOrderID = (String) arg1.get(keyOrderId);
                String paycode = (String) arg1.get(keyPayCode);

                Logger.markSuccess("pay.dopay", "");

                // Status 1 records completion together with the operator order id taken from the
                // detail map.
                OperatorOrderDao.updateFinishTime(mTradeId, operOrderID, now(), 1);

                CPNotifyUtil.notifyPaySuccessAsync(context, gameId, "",
                        mTradeId, paycode, "CM");

            }
        } else {
            Logs.d(TAG, "中国移动运营商SDK支付失败, 通知CP");
            String paycode = "";
            if (null != arg1) {
                paycode = (String) arg1.get(keyPayCode);
            }

            String cancleCode = "1090005";
            String cancleCode2 = "1030008";
            // Four codes count as a user cancel, recorded with status 2 and a true flag; every
            // other failure gets status 0 and a false flag. For example "401" takes the cancel
            // branch and "1234" the failure branch. Both pass the empty orderId as the operator
            // order id.
            if (cancleCode.equalsIgnoreCase(code) || cancleCode2.equalsIgnoreCase(code)
                    || "401".equalsIgnoreCase(code) || "1201".equalsIgnoreCase(code)) {
                Logs.d(TAG, "ChinaMobile MM user cancle pay:" + errMsg);
                OperatorOrderDao.updateFinishTime(mTradeId, orderId, now(), 2);
                /**通知CP**/

                CPNotifyUtil.notifyPayResult(context, gameId, mTradeId,
                        paycode, errMsg,
                        "CM", true);

            } else {
                Logs.e(TAG, 6051, "ChinaMobile MM pay failed reason:" + errMsg, gameId);
                //传递失败原因
                Logger.markFail("pay.dopay", errMsg, "");
                OperatorOrderDao.updateFinishTime(mTradeId, orderId, now(), 0);
                /**通知CP**/

                CPNotifyUtil.notifyPayResult(context, gameId, mTradeId,
                        paycode, errMsg, "CM", false);
            }
        }
    }

    /**
     * 获取错误码对应的提示信息，获取失败时使用默认提示
     *
     * @param curCode 错误码
     * @return msg 提示信息
     */
    private static String getFailReason(String curCode) {
        // Starts from a generic message holding the code, e.g. "pay failed, code=1234", which is
        // returned if the SDK's getReason throws.
        String msg = "pay failed, code=" + curCode;
        try {
            msg = Purchase.getReason(curCode);
        } catch (Throwable e) {
            e.printStackTrace();
            Logs.d(TAG, "sClassPurchase.getReason invoke failed" + curCode);
        }
        return msg;
    }

    /**
     * MM支付结果回调实现
     */
    private OnPurchaseListener purchaseListener = new OnPurchaseListener() {

        public void onInitFinish(String code) {
            Logs.d("ddd", "onInitFinish=" + code);
        }

        public void onBillingFinish(String code, HashMap<String, Object> arg1) {
            handleBillingResult(code, arg1);
        }

        public void onQueryFinish(String arg0, HashMap<String, Object> arg1) {

        }

        public void onUnsubscribeFinish(String arg0) {

        }

        // Integer-coded billing results from this callback go to handleBillingCode.
        public void a(int arg0, HashMap<String, Object> arg1) {
            ChinaMobileMMPay.this.handleBillingCode(arg0, arg1);
        }

        public void onBeforeApply() {
        }

        public void onBeforeDownload() {
        }

        public void onAfterApply() {
        }

        public void onAfterDownload() {
        }

    };
}
