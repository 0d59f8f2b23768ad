/*
 * Creates orders paid by verification code, sends and checks those codes, and turns the gateway's
 * JSON replies into result objects. The intended order is: requestVerifyCode creates the order and
 * stores its trade id in the PayParam; requestYzmCode can then ask for another code;
 * confirmVerifyCode submits the code the user typed and, unless the gateway answers "01", starts
 * an order query whose outcome reaches the PayCallback. Every gateway call goes through
 * GatewayClient.submit with PaySdk.appContext. The static flags allowGetCode and getCodeCount are
 * shared by all calls: SmsOrderResult.fromJson and requestYzmCode write allowGetCode, and the
 * click log reads getCodeCount.
 */
package cn.uc.paysdk.core.order;

import android.os.Bundle;
import android.text.TextUtils;

import cn.uc.paysdk.core.control.PayController.PayCallback;
import cn.uc.paysdk.core.control.PayParam;
import cn.uc.paysdk.core.model.PayMethod;
import cn.uc.paysdk.core.privilege.ReduceInfo;
import cn.uc.paysdk.core.query.RealTimeOrderQuery;
import cn.uc.paysdk.core.order2.QueryResult;
import cn.uc.paysdk.core.history.HistoryOrderDao;
import cn.uc.paysdk.core.order.notify.CPNotifyUtil;
import cn.uc.paysdk.core.store.UserDataStore;
import cn.uc.paysdk.core.ui.ActionLogUtils;
import cn.uc.paysdk.core.utils.ActionLogger;
import cn.uc.paysdk.core.utils.PayErrorReporter;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.common.util.TimeFormat;
import cn.uc.paysdk.framework.log.Logger;
import cn.uc.paysdk.lib.callback.Callback;
import cn.uc.paysdk.lib.logger.Logs;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 创建验证码方式的订单，确认验证码
 */
public class VerifyCodePayUtil {
    public static final int RESEND_INTERVAL_SECONDS = 60;
    public static final int MILLIS_PER_SECOND = 1000;
    public static final int SMS_CODE_LENGTH = 6;
    public static final int MIN_VERIFY_CODE_LENGTH = 3;
    public static final int MAX_VERIFY_CODE_LENGTH = 8;
    public static final String YZM_PAY_TYPE = "YZM";
    public static final String SMS_PAY_TYPE = "SMS";
    public static final String ALLOW_FLAG = "Y";
    private static final String LOG_TAG = "VerifyCodePayUtil";

    /**
     * Values of the "result" field in gateway replies: "00" is the only value that makes a
     * VerifyCodeResult successful, and "01" marks a rejected code or refused resend.
     */
    private static final String SUCCESS_RESULT = "00";
    private static final String ERROR_RESULT = "01";

    // 是否允许再次获取验证码
    public static boolean allowGetCode = true;

    // 获取验证码的次数
    public static int getCodeCount = 1;

    /**
     * 创建短信支付订单方式的订单
     *
     * @param payParams   订单参数
     * @param phoneNumber 手机号
     */
    public static SmsOrderResult requestVerifyCode(PayParam payParams, String phoneNumber) {
        // The pay method is set before the request is built, so the order request and later
        // logging both see SMS_UNIFY.
        payParams.setPayMethods(PayMethod.SMS_UNIFY.getName());

        final SmsOrderResult orderResult;

        final String operator = PaySdk.simOperator;

        // 缓存手机号
        UserDataStore.setPhoneNumber(PaySdk.appContext, phoneNumber);

        Logs.d(
                "PaySequence",
                "VerifyCodePayUtil开始创建订单 orderId:" + payParams.getOrderId() + ";operator:" + operator
        );

        long startTime = System.currentTimeMillis();
        // The call is timed so the same duration can be passed to the error reporter and to the
        // success log.
        final GatewayResult gatewayResult = GatewayClient.submit(
                PaySdk.appContext,
                payParams.getGameId(),
                new PhoneOrderRequest(payParams, operator, phoneNumber)
        );
        long costTime = System.currentTimeMillis() - startTime;

        PayErrorReporter.reportGatewayResult("pay.order.proc", gatewayResult, costTime);

        // A reply with null data gives a result with success false, so the else branch covers both
        // transport failures and gateway errors.
        orderResult = SmsOrderResult.fromJson(gatewayResult.getData());
        if (orderResult.isSuccess()) {
            Logs.d("PaySequence", "VerifyCodePayUtil创建订单成功 orderId:" + payParams.getOrderId());
            Logger.successWithDuration("pay.order.proc", costTime, payParams.getGameId());
            // confirmVerifyCode later reads the trade id back from payParams, so it must be stored
            // here before a code is confirmed.
            payParams.setTradeId(orderResult.getTradeId());

            ActionLogUtils.logOrderResult(payParams, true, orderResult.getTradeId(), orderResult.getPayMode() == null ? "" : orderResult.getPayMode(), 0, "");

            final int type;

            // A pay_mode of "SMS" gives 0; any other value, including an empty string from a
            // missing field, gives 1.
            type = SMS_PAY_TYPE.equals(orderResult.getPayMode()) ? 0 : 1;

            ActionLogger.logEvent(
                    LOG_TAG,
                    "confirm_phonenumber",
                    "object_one=" + type + "&order=" + orderResult.getTradeId()
            );

            // The pattern gives a 14-digit string running from year to second, saved as the order
            // time in the history record.
            String orderTime = TimeFormat.format(new Date(), "yyyyMMddHHmmss");

            HistoryOrderDao.insertHistoryOrder(orderResult.getTradeId(),
                    payParams.getGameId(),
                    orderTime,
                    TextUtils.isEmpty(payParams.getAttachInfo()) ? "" : payParams.getAttachInfo());
        } else { //创建订单失败，通知CP
            ActionLogUtils.logOrderResult(payParams, false, "", "", gatewayResult.getCode(), gatewayResult.getMessage());

            Logs.e(LOG_TAG, 6043,
                    "创建订单失败, 通知CP orderId:" + payParams.getOrderId() + "errCode=" + gatewayResult.getCode() + ";errMsg=" + gatewayResult.getMessage(),
                    payParams.getGameId());
            // Code 3 sends the fixed re-login message; any other failure code goes through the
            // generic notifyCP with no trade id.
            if (gatewayResult.getCode() == 3) { //errCode 为 3 表示 sid 校验不通过，需要重新登录
                CPNotifyUtil.notifyPayFailure(payParams.getGameId(),
                        3, "sid校验不通过,请重新登录");
            } else {
                CPNotifyUtil.notifyCP(payParams.getGameId(), PaySdk.appContext, null, payParams.getProductName());
            }
            // The gateway's code and message are copied onto the returned result so the caller can
            // show why creation failed.
            orderResult.setErrorCode(gatewayResult.getCode());
            orderResult.setErrorMessage(gatewayResult.getMessage());
        }
        return orderResult;
    }

    /**
     * 启动订单查询
     */
    private static void startOrderQuery(final String gameId, final String tradeId, final String productName, final PayCallback callback) {
        try {
            final String orderId = tradeId;
            // The query map is keyed by trade id; each value is a JSONObject holding query flags,
            // the order id and the callback object itself.
            HashMap<String, JSONObject> queryList = new HashMap<String, JSONObject>();
            JSONObject childList = new JSONObject();

            childList.put("isQuery", false);
            childList.put("statistic", true);
            childList.put("orderId", orderId);
            Callback<QueryResult> queryCallback = new Callback<QueryResult>() {

                @Override
                public void accept(QueryResult result) {
                    final int resultCode;

                    // A successful query gives callback code 0 and a failed one gives 1, both with
                    // the query's error code and message as strings in the bundle.
                    if (result.getSuccess()) {
                        resultCode = 0;
                    } else {
                        resultCode = 1;
                    }

                    Logs.d("PaySequence", "VerifyCodePayUtil查询完成：" + resultCode);

                    Bundle errBundle = new Bundle();

                    errBundle.putString("error_code", result.getErrorCode());
                    errBundle.putString("error_msg", result.getMessage());
                    callback.onResult(resultCode, errBundle);
                }
            };

            // JSONObject.put accepts any Object, so the Callback instance is carried inside the
            // JSON entry for the query code to use.
            childList.put("callback", queryCallback);

            queryList.put(orderId, childList);
            // The PayCallback is not called here; it is called only when the query invokes
            // queryCallback.accept.
            RealTimeOrderQuery.startDefaultQuery(gameId, queryList);
            Logs.d("PaySequence", "VerifyCodePayUtiltradeId:" + tradeId + "开始查询");
        } catch (Exception e) {
            e.printStackTrace();
            Logs.e(
                    "PaySequence",
                    6029,
                    "VerifyCodePayUtiltradeID=" + tradeId + " add to query exception:" + e,
                    gameId
            );

            Logger.markFail("query.order.proc", e + "", gameId);
            // If building or starting the query throws, the caller gets code 1 with a null bundle
            // and the CP is notified with the trade id.
            callback.onResult(1, null);

            CPNotifyUtil.notifyCP(gameId, PaySdk.appContext, tradeId, productName);// query失败(异常)，通知cp
        }
    }

    /**
     * 确认验证码
     *
     * @param payParams  订单参数
     * @param verifyCode 验证码
     */
    public static VerifyCodeResult confirmVerifyCode(PayParam payParams, String verifyCode, final PayCallback callback) {
        // The trade id must have been set by requestVerifyCode; it identifies the order for both
        // the log event and the gateway request.
        ActionLogger.logEvent(LOG_TAG, "confirm_verifycode", "order=" + payParams.getTradeId());

        final VerifyCodeResult verifyCodeResult;
        final String tradeId = payParams.getTradeId();

        final GatewayResult gatewayResult = GatewayClient.submit(
                PaySdk.appContext,
                payParams.getGameId(),
                new CodeVerifyRequest(payParams.getTradeId(), verifyCode)
        );

        // The result counts as successful only when "result" is "00"; null data gives success
        // false.
        verifyCodeResult = VerifyCodeResult.fromJson(gatewayResult.getData());
        final String payResult;
        // Only a "result" of "01" is treated as a wrong code: the callback gets 4 with the gateway
        // code as an int. Any other reply, including null data, is marked as paid and goes on to
        // the order query, whose result reaches the same callback.
        if (VerifyCodeResult.isVerifyCodeError(gatewayResult.getData())) {
            payResult = "verify code error";
            Logger.markFail("pay.dopay", "", payParams.getGameId());            //支付失败
            final Bundle bundle = new Bundle();
            bundle.putInt("error_code", gatewayResult.getCode());
            bundle.putString("error_msg", gatewayResult.getMessage());
            callback.onResult(4, bundle);
        } else {
            Logger.markSuccess("pay.dopay", payParams.getGameId());            //支付成功
            payResult = "s";
            startOrderQuery(payParams.getGameId(), tradeId, payParams.getProductName(), callback);
        }

        // The click log is written for both outcomes, with "verify code error" or "s" as the
        // result.
        logVerifyCodeClick(payParams, verifyCode, payResult);
        return verifyCodeResult;
    }

    /**
     * 校验验证码的合法性
     */
    public static boolean isValidVerifyCode(String verifyCode) {
        // Accepts lengths 3 to 8 inclusive: "12" fails, "123" and "12345678" pass, "123456789"
        // fails. The argument must not be null.
        return verifyCode.length() >= MIN_VERIFY_CODE_LENGTH && verifyCode.length() <= MAX_VERIFY_CODE_LENGTH;
    }

    //发送验证码
    public synchronized static VerifyCodeResult requestYzmCode(String tradeId, String gameId) {
        // Synchronized so that concurrent resend requests reach the gateway and update
        // allowGetCode one at a time.
        Logs.d(LOG_TAG, "getYZM start");

        final GatewayResult gatewayResult = GatewayClient.submit(
                PaySdk.appContext,
                gameId,
                new CodeGetRequest(tradeId)
        );

        // A "01" reply clears allowGetCode; this method never sets it back to true, which only a
        // later SmsOrderResult.fromJson can do.
        if (gatewayResult.getData() != null && ERROR_RESULT.equals(gatewayResult.getData().optString("result"))) {
            // 防止后续用户再次刷新验证码
            allowGetCode = false;
        }

        // A "00" reply gives success true; null data gives success false.
        return VerifyCodeResult.fromJson(gatewayResult.getData());
    }

    /**
     * 验证码确认
     */
    private static void logVerifyCodeClick(PayParam payParams, String verifyCode, String result) {
        String payType = SMS_PAY_TYPE;
        // payType stays "SMS" unless the pay method is exactly BANK's name; since
        // requestVerifyCode sets SMS_UNIFY, orders made there log "SMS".
        if (payParams.getPayMethods().equals(PayMethod.BANK.getName())) {
            payType = "BANK";
        }

        StringBuilder logTxt = new StringBuilder();
        logTxt.append("oid=").append(payParams.getOrderId());
        logTxt.append("&amt=").append(payParams.getOrderAmount());
        logTxt.append("&verifyCode=").append(verifyCode);
        logTxt.append("&payType=").append(payType);
        logTxt.append("&bindID=").append(payParams.getBindId());
        logTxt.append("&getCodeNum=").append(getCodeCount);
        logTxt.append("&result=").append(result);
        // tool is 3 when ReduceInfo reports a discount for this pay type, otherwise 0.
        if (ReduceInfo.hasDiscount(payType, false)) {
            logTxt.append("&tool=").append(3);
        } else {
            logTxt.append("&tool=").append(0);
        }

        Logs.logWithGameId(LOG_TAG, "VerifyCodeConfirmClick", logTxt.toString());
    }


    // -------------------------------
    // model classes
    // -------------------------------
    public static class SmsOrderResult extends BaseOrderResult {
        /**
         * Starts as an empty list, so getSmsItems never returns null unless setSmsItems is given
         * null.
         */
        private List<SmsItem> smsItems = new ArrayList<SmsItem>();

        public List<SmsItem> getSmsItems() {
            return smsItems;
        }

        public void setSmsItems(List<SmsItem> smsItems) {
            this.smsItems = smsItems;
        }

        /**
         * Pairs where either the command or the port is null or empty are skipped, so the list
         * holds zero, one or two items.
         */
        private static void addSmsItem(SmsOrderResult result, String cmd, String port) {
            if (TextUtils.isEmpty(cmd) || TextUtils.isEmpty(port)) {
                return;
            }
            SmsItem item = new SmsItem();
            item.setCmd(cmd);
            item.setPort(port);
            result.getSmsItems().add(item);
        }

        public static SmsOrderResult fromJson(JSONObject jo) {
            SmsOrderResult result = new SmsOrderResult();
            // Success means only that the gateway returned a data object; the fields below are
            // read with optString, so missing keys become empty strings.
            result.setSuccess(jo != null);
            if (result.isSuccess()) {
                result.setTradeId(jo.optString("trade_id"));
                result.setOrderTime(jo.optString("order_time"));
                result.setPayMode(jo.optString("pay_mode"));
                // Only the exact value "Y" allows another code, and the shared static flag changes
                // as well as this result's own copy.
                if (ALLOW_FLAG.equals(jo.optString("allow_get_code"))) {
                    allowGetCode = true;
                } else {
                    allowGetCode = false;
                }
                result.setAllowGetCode(allowGetCode);
                String smsPort = jo.optString("sms_port");
                String smsCmd = jo.optString("sms_cmd");

                // The first pair comes from sms_port and sms_cmd, the second from next_port and
                // next_cmd, in that order.
                addSmsItem(result, smsCmd, smsPort);

                String nextPort = jo.optString("next_port");
                String nextCmd = jo.optString("next_cmd");

                addSmsItem(result, nextCmd, nextPort);
            }
            return result;
        }
    }

    public static class SmsItem {
        private String cmd;
        private String port;

        public String getCmd() {
            return cmd;
        }

        public void setCmd(String cmd) {
            this.cmd = cmd;
        }

        public String getPort() {
            return port;
        }

        public void setPort(String port) {
            this.port = port;
        }
    }

    public static class VerifyCodeResult extends BaseOrderResult {
        /**
         * getTradeId and setTradeId are overridden to use this field, so the trade id of a
         * VerifyCodeResult is stored here and not in BaseOrderResult.
         */
        private String tradeId2;
        private String result;

        @Override
        public String getTradeId() {
            return tradeId2;
        }

        @Override
        public void setTradeId(String tradeId) {
            tradeId2 = tradeId;
        }

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }

        public static VerifyCodeResult fromJson(JSONObject jo) {
            VerifyCodeResult result = new VerifyCodeResult();
            if (jo == null) {
                result.setSuccess(false);
            } else {
                result.setTradeId(jo.optString("trade_id"));
                result.setResult(jo.optString("result"));
                // Success needs the exact string "00"; a missing "result" gives an empty string
                // and so failure.
                result.setSuccess(
                        SUCCESS_RESULT.equals(result.getResult())
                );
            }
            return result;
        }

        public static boolean isVerifyCodeError(JSONObject jo) {
            boolean isVerifyCodeError = false;
            // False for null data and for any result other than "01", so a missing field is not
            // counted as a wrong code.
            if (jo != null && ERROR_RESULT.equals(jo.optString("result"))) {
                isVerifyCodeError = true;
            }
            return isVerifyCodeError;
        }
    }

    /**
     * Fields shared by the order and code results; errorCode and errorMessage are set only when
     * order creation fails, and allowGetCode only by SmsOrderResult.fromJson.
     */
    public static class BaseOrderResult {
        private int errorCode;
        private String errorMessage;
        private boolean success;
        private String tradeId;
        private String orderTime;
        private String payMode;
        private boolean allowGetCode;

        public int getErrorCode() {
            return errorCode;
        }

        public void setErrorCode(int errCode) {
            this.errorCode = errCode;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public void setErrorMessage(String errMsg) {
            this.errorMessage = errMsg;
        }

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public String getTradeId() {
            return tradeId;
        }

        public void setTradeId(String tradeId) {
            this.tradeId = tradeId;
        }

        public String getOrderTime() {
            return orderTime;
        }

        public void setOrderTime(String orderTime) {
            this.orderTime = orderTime;
        }

        public String getPayMode() {
            return payMode;
        }

        public void setPayMode(String payMode) {
            this.payMode = payMode;
        }

        public boolean isAllowGetCode() {
            return allowGetCode;
        }

        public void setAllowGetCode(boolean allowGetCode) {
            this.allowGetCode = allowGetCode;
        }
    }
}
