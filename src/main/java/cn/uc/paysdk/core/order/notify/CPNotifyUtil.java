/*
 * Sends payment outcomes to the game's registered callback and records them. Each entry point
 * picks the pay listener for the gameId, falls back to the init listener, and then calls
 * onSuccessful or onErrorResponse. After a success callback, the message left on the Response
 * ("00", "01" or any other value) decides what is written to HistoryOrderDao and what is sent
 * through OrderSync. Operator-order paths send the stored order through OrderSync and delete it on
 * success; otherwise they insert it with HistoryOrderDao.insertOperatorSyncOrder. Shared state
 * lives in static holders: PayParamCache under PaySdk.gameId, AppConfig.isSdkPaying and the SMS
 * fail count in UserDataStore.
 */
package cn.uc.paysdk.core.order.notify;

import android.content.Context;
import android.text.TextUtils;

import cn.uc.paysdk.core.commons.UCCallbackListenersSets;
import cn.uc.paysdk.core.control.PayController;
import cn.uc.paysdk.core.control.PayParam;
import cn.uc.paysdk.core.order.OrderSync;
import cn.uc.paysdk.core.model.OrderQuery;
import cn.uc.paysdk.core.model.PayMethod;
import cn.uc.paysdk.core.model.ResponseStatus;
import cn.uc.paysdk.core.order3.OperatorOrderDao;
import cn.uc.paysdk.core.order3.OperatorOrderData;
import cn.uc.paysdk.core.history.HistoryOrderDao;
import cn.uc.paysdk.core.store.UserDataStore;
import cn.uc.paysdk.core.ui.ActionLogUtils;
import cn.uc.paysdk.core.ui.PayParamCache;
import cn.uc.paysdk.core.ui.util.PayTypeSorter;
import cn.uc.paysdk.core.utils.ActionLogger;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.common.util.VersionComparator;
import cn.uc.paysdk.framework.log.Logger;
import cn.uc.paysdk.lib.config.AppConfig;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.thread.BackgroundExecutor;
import cn.uc.paysdk.lib.utils.PhoneUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CPNotifyUtil {

    /**
     * Order status codes read from the query body. In notifyCPOrderResult, "00" leads to a success
     * callback, "01" and "99" lead to a failure callback, and any other value sends no callback
     * and returns false.
     */
    public static final String STATUS_SUCCESS = "00";
    public static final String STATUS_FAILURE = "01";
    public static final String STATUS_NOT_RESP = "99";

    private static String TAG="CPNotifyUtil";

    /**
     * 通知CP支付失败
     */
    public static void notifyCP(String gameId,Context context, String tradeId, String productName) {

        // The pay listener wins over the init listener. This is the same lookup that getListener
        // performs.
        SDKCallbackListener listener = null;
        if (UCCallbackListenersSets.getPayListener(gameId) != null) {

            listener = UCCallbackListenersSets.getPayListener(gameId);

        } else if (UCCallbackListenersSets.getInitListener(gameId) != null) {
            listener = UCCallbackListenersSets.getInitListener(gameId);
        }

        // With no listener, only a log line is written, so the pay logging, history flags and SMS
        // count update in notifyCPFailure are skipped as well.
        if (listener == null) {
            Logs.logWithGameId(TAG, "NotifyCP", "oid=" + tradeId

                    + "&rs=Fail&desc=Notify Fail For No Available Listeners");

        } else {
            notifyCPFailure(context, tradeId, productName, listener);
        }
    }

    public static void notifyCPServerNotify(String gameId, String tradeId) {

        SDKCallbackListener listener = null;
        if (UCCallbackListenersSets.getPayListener(gameId) != null) {

            listener = UCCallbackListenersSets.getPayListener(gameId);

        } else if (UCCallbackListenersSets.getInitListener(gameId) != null) {
            listener = UCCallbackListenersSets.getInitListener(gameId);
        }

        if (listener == null) {

            Logs.logWithGameId(TAG, "notifiCP4ServerNotify", "rs=Fail&desc=Notify Fail For No Available Listeners");

        } else {

            // Only the trade id is set, and the callback code is 2. The query and async success
            // paths instead send status, type and data with code 1.
            Response odeResp = new Response();

            odeResp.setTradeId(tradeId);

            Logs.d(TAG, "notifiCP4ServerNotify,tid=" + tradeId);

            listener.onSuccessful(2, odeResp);
        }
    }


    /**
     * 查询订单成功后，根据返回的订单状态通知CP
     */
    public static boolean notifyCPOrderResult(Context context, String gameId, OrderQuery response, boolean isHistoryOrder) {
        // A null response returns false before any listener is looked up.
        if (response == null) {
            return false;
        }
        Logs.d(TAG, "order query success , begin notify CP");
        boolean isSucc = false;
        OrderQuery.ResponseBody body = response.getBody();
        try {
            // The params are built before the listener lookup, so a JSONException here lands in
            // the outer catch and the method returns false.
            JSONObject resp = buildCPParams(body);
            Logs.d(TAG, "GenerateCPNotifyParams:" + resp.toString());

            SDKCallbackListener listener = null;
            if (UCCallbackListenersSets.getPayListener(gameId) != null) {
                listener = UCCallbackListenersSets.getPayListener(gameId);
            } else if (UCCallbackListenersSets.getInitListener(gameId) != null) {
                listener = UCCallbackListenersSets.getInitListener(gameId);
            }

            // With no listener, the method returns false and nothing is written to history or
            // synced.
            if (listener == null) {
                Logs.logWithGameId(TAG, "NotifyCP", "oid=" + body.getTradeId()
                        + "&rs=Fail&desc=Notify Fail For No Available Listeners");
                return false;
            }

            if (STATUS_SUCCESS.equalsIgnoreCase(body.getOrderStatus())) {
                Logger.markSuccess("query.order.proc", gameId);
                Response odeResp = new Response();
                odeResp.setStatus(1);
                odeResp.setType(101);
                odeResp.setData(resp.toString());
                odeResp.setTradeId(body.getTradeId());

                Logs.d(TAG, "NotifyCP,oid=" + body.getTradeId()
                        + "&rs=Start&msg=Notify Start");

                // A throwing callback is logged but does not stop the sync. syncTradeResult then
                // grades whatever message is on odeResp at that point, or null if none was set.
                try {
                    listener.onSuccessful(1, odeResp);
                    // The call_add event is logged only for history orders, and only when the
                    // callback returns normally.
                    if (isHistoryOrder) {
                        ActionLogger.logEvent(TAG, "call_add",
                                "order=" + body.getTradeId() + "&money=" + body.getOrderAmt());
                    }
                } catch (Exception e1) {
                    Logger.markFail("notifycp", "e=" + e1.getMessage(), gameId);
                    Logs.e(TAG, 6013, "CP APP Cause An Err:" + e1.getMessage() + " ,On Order:" + body.getTradeId(), gameId);
                }

                // This is true when the message is "00" or "01", so a CP-reported failure still
                // counts as handled here.
                isSucc = syncTradeResult(context, gameId, odeResp, body.getTradeId());

                // When the result is handled, the cached pay method is recorded with
                // PayTypeSorter. If that method equals SMS_UNIFY's name, the SMS fail count is
                // reset to 0.
                if (isSucc) {

                    PayParam cachedParam = PayParamCache.getPayParam(PaySdk.gameId);
                    if (cachedParam != null) {
                        String paytype = cachedParam.getPayMethods();
                        PayTypeSorter.recordPayment(context, 2, paytype);

                        //如果为短信，则清除短信缓存标志
                        if (PayMethod.SMS_UNIFY.getName().equals(paytype)) {
                            UserDataStore.setSmsFailCount(PaySdk.appContext, 0);
                        }
                    }
                }
                return isSucc;
            } else if (
                    STATUS_FAILURE.equalsIgnoreCase(body.getOrderStatus()) ||
                            STATUS_NOT_RESP.equalsIgnoreCase(body.getOrderStatus())
                    ) {
                // Returns true once the failure callback is sent. Statuses other than "00", "01"
                // and "99" fall through to the final return false.
                notifyCPFailure(context, body.getTradeId(), body.getPrdName(), listener);
                return true;
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return false;
    }

    /**
     * 同步订单状态到服务器
     */
    private static boolean syncTradeResult(Context context, String gameId, Response odeResp, String tradeId) {
        boolean isSucc = false;
        try {
            // The pay log is written before the message is graded, whatever the outcome.
            PayParam payParam = PayParamCache.getPayParam(PaySdk.gameId);
            if (payParam != null) {
                ActionLogUtils.logPay(ActionLogUtils.payFrom + "", payParam.getLastPayType(), payParam
                        .getLastPayType(), "Success", tradeId, payParam.getRecommandPayType(), PaySdk.appKey);
            }
            // Example: message "00" leads to updateCpNotify with the SUCCESSFUL code, then
            // syncStatusToServer with SUCCESSFUL, and returns true. "01" does the same with
            // FAILURE. Null or any other value writes NOT_RESP and returns false.
            if (odeResp.getMessage() != null && odeResp.getMessage().equalsIgnoreCase("00")) {

                Logger.markSuccess("notifycp", gameId);
                Logs.logWithGameId(TAG, "NotifyCP", "oid=" + tradeId
                        + "&rs=Succ&desc=CP Resp 'Success',Start Sync To Server");

                HistoryOrderDao.updateCpNotify(tradeId, ResponseStatus.SUCCESSFUL.getCode());
                syncStatusToServer(context, gameId, tradeId, ResponseStatus.SUCCESSFUL);

                isSucc = true;

            } else if (odeResp.getMessage() != null && odeResp.getMessage().equalsIgnoreCase("01")) {

                Logger.markFail("notifycp", "Response.OPERATE_FAIL_MSG", gameId);
                Logs.logWithGameId(TAG, "NotifyCP", "oid=" + tradeId
                        + "&rs=Succ&desc=CP Resp 'UnSuccess',Start Sync To Server");

                HistoryOrderDao.updateCpNotify(tradeId, ResponseStatus.FAILURE.getCode());
                syncStatusToServer(context, gameId, tradeId, ResponseStatus.FAILURE);

                isSucc = true;
            } else {
                Logger.markFail("notifycp", "odeResp.getMessage() illegal", gameId);
                if (odeResp.getMessage() != null) {
                    Logs.logWithGameId(TAG, "NotifyCP", "oid=" + tradeId + "&rs=Fail&desc=CP Resp Invalid Value " + odeResp.getMessage());
                } else {
                    Logs.logWithGameId(TAG, "NotifyCP", "oid=" + tradeId + "&rs=Fail&desc=CP Do No Resp");
                }
                HistoryOrderDao.updateCpNotify(tradeId, ResponseStatus.NOT_RESP.getCode());
                syncStatusToServer(context, gameId, tradeId, ResponseStatus.NOT_RESP);
            }

        } catch (Exception e1) {
            // An exception from logging, the DAO or the server sync lands here, and isSucc stays
            // false because it is set only after the sync call returns.
            e1.printStackTrace();
            Logs.e(TAG, 6013, "NotifyCPMsg Err:" + e1.getMessage() + " ,tradeId:" + tradeId, gameId);
            Logger.markFail("notifycp", "e=" + e1.getMessage(), gameId);
        }
        return isSucc;
    }

    /**
     * 通知失败处理
     */
    private static void notifyCPFailure(Context context, String tradeId, String productName,
                                        SDKCallbackListener listener) {
        // The activity check only chooses the log text; the failure callback below is sent either
        // way.
        if (PhoneUtil.isSdkActivityTop(context) || PhoneUtil.isSdkActivityRunning(context)) {
        	Logs.logWithGameId(TAG, "NotifyCP", "oid=" + tradeId
                    + "&rs=Fail&desc=Order occur failure.");
        }else{
        	Logs.logWithGameId(TAG, "NotifyCP", "oid=" + tradeId
                    + "&rs=Fail&desc=Notify Fail For Is Not SDKActivity.");
        }

        PayParam payParam = PayParamCache.getPayParam(PaySdk.gameId);
        if (payParam != null) {
            ActionLogUtils.logPay(ActionLogUtils.payFrom + "", payParam.getLastPayType(), payParam.getLastPayType(),
                    "failure", tradeId, payParam.getRecommandPayType(), PaySdk.appKey);
        }
        
        // The callback always gets code 4104 with a fixed message, whatever the order status was.
        listener.onErrorResponse(new SDKError("Pay Unsuccess", 4104));

        // The CP notify column is set to "02" and the server sync flag is set directly, without
        // any call to OrderSync.
        HistoryOrderDao.updateCpNotify(tradeId, "02");
        HistoryOrderDao.updateServerSyncFlag(tradeId); // 标记为已经同步

        clearSmsState();
    }

    /**
     * Maps query body fields to the JSON sent as the callback's data. ATTACH_INFO is written as an
     * empty string when null, because JSONObject.put with a null value removes the key instead of
     * storing it.
     */
    private static JSONObject buildCPParams(OrderQuery.ResponseBody body) throws JSONException {
        JSONObject resp = new JSONObject();
        resp.put("CP_ORDER_ID", body.getOrderId());
        resp.put("TRADE_ID", body.getTradeId());
        resp.put("PAY_TYPE", body.getPayType());
        resp.put("PAY_MONEY", body.getOrderAmt());
        resp.put("ORDER_STATUS", body.getOrderStatus());
        resp.put("ORDER_FINISH_TIME", body.getFinishTime());
        resp.put("PRO_NAME", body.getPrdName());
        if (body.getAttachInfo() != null) {
            resp.put("ATTACH_INFO", body.getAttachInfo());
        } else {
            resp.put("ATTACH_INFO", "");
        }
        return resp;
    }

    /**
     * 同步cp通知状态到服务器
     */
    private static void syncStatusToServer(Context context, String gameId, String tradeId, ResponseStatus status) {

        // The server sync flag is set only when OrderSync reports success. Otherwise the history
        // row keeps the notify status already written but stays unflagged.
        boolean syncFlag = OrderSync.syncNotifyCp(tradeId, gameId, status);

        if (syncFlag) {
            Logger.markSuccess("sync.notifycp", gameId);
            HistoryOrderDao.updateServerSyncFlag(tradeId);
        }
    }

    /**
     * Returns the pay listener for gameId, else the init listener, else null.
     */
    private static SDKCallbackListener getListener(String gameId){
        SDKCallbackListener listener = null;
        if (UCCallbackListenersSets.getPayListener(gameId) != null) {

            listener = UCCallbackListenersSets.getPayListener(gameId);

        } else if (UCCallbackListenersSets.getInitListener(gameId) != null) {
            listener = UCCallbackListenersSets.getInitListener(gameId);
        }
        return listener;
    }
    public static void notifyPayResult(Context context, final String gameId, final String tradeId,
                                       final String paycode,String errorMsg,String operator, boolean isCancle){
        SDKCallbackListener listener = getListener(gameId);
        if (listener == null) {

            Logs.logWithGameId(TAG, "NotifyCP", "rs=Fail&desc=Notify Fail For No Available Listeners");
        } else {
            // While isSdkPaying is true, the CP error callback is skipped; the block at the end of
            // this method then clears the flag and calls PayController.repeatPay.
            if (!AppConfig.isSdkPaying) {
                listener.onErrorResponse(new SDKError("Pay Unsuccess:"+errorMsg, 4104));
            }
            // Both branches log cp_notify_rs=Succ, including when the callback above was skipped.
            if(isCancle){
                Logs.logWithGameId(TAG,"OrderPayResult","oid="+tradeId+"&pay_rs=Cancel"+
                        "&cp_notify_rs=Succ&reason="+errorMsg+"&operator="+operator);

            }else{
                Logs.logWithGameId(TAG,"OrderPayResult","oid="+tradeId+"&pay_rs=Fail"+
                    "&cp_notify_rs=Succ&reason="+errorMsg+"&operator="+operator);
            }

        }

        // Runs even when no listener was found, so the failure is still logged for pay statistics.
        PayParam payParam = PayParamCache.getPayParam(PaySdk.gameId);
        if (payParam != null) {
            ActionLogUtils.logPay(ActionLogUtils.payFrom + "", payParam.getLastPayType(), payParam.getLastPayType(),
                    "failure", tradeId, payParam.getRecommandPayType(), PaySdk.appKey);
        }

        //后台异步处理
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                UserDataStore.incrementSmsFailCount(PaySdk.appContext);
                boolean successFlag = OrderSync.syncOrder(OperatorOrderDao.queryOrder(tradeId));
                if (successFlag) {
                    Logger.markSuccess("sync.order.proc", gameId);
                    OperatorOrderDao.deleteOrder(tradeId);
                } else if (!HistoryOrderDao.insertOperatorSyncOrder(tradeId,gameId)) {
                    Logger.markFail("sync.order.proc", "db_insert_error", gameId);
                }
            }
        });

        // Checked after the background task is queued. It sets resumeAfterSdk and clears
        // isSdkPaying before calling repeatPay.
        if (AppConfig.isSdkPaying == true) {
            AppConfig.resumeAfterSdk = true;
            AppConfig.isSdkPaying = false;
            PayController.repeatPay();
        }
    }

    public static void notifyPaySuccessAsync(final Context context, final String gameId, final String attachInfo,
                                                  final String tradeId, final String paycode,final String operator){

        // The whole success path, including the CP callback in notifyCPAsync, runs on
        // BackgroundExecutor rather than on the caller's thread.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                PayParam payParam = PayParamCache.getPayParam(PaySdk.gameId);
                if (payParam != null) {
                    ActionLogUtils.logPay(ActionLogUtils.payFrom + "", payParam.getLastPayType(), payParam.getLastPayType(),
                            "Success", tradeId, payParam.getRecommandPayType(), PaySdk.appKey);
                }
                CPNotifyUtil.notifyCPAsync(context, gameId, attachInfo, tradeId, paycode,operator);
            }
        });
    }

    /**
     * 支付成功后通知CP并同步订单
     */
    private static void notifyCPAsync(final Context context, final String gameId, final String attachInfo, final String tradeId,
                                               String paycode,String operator) {

        SDKCallbackListener listener = getListener(gameId);
        if (listener == null) {

            Logs.logWithGameId(TAG, "NotifyCP", "rs=Fail&desc=Notify Fail For No Available Listeners");
        } else {

            // 支付成功通知CP
            Response odeResp = new Response();
            odeResp.setStatus(1);
            odeResp.setType(101);
            odeResp.setTradeId(tradeId);
            try {

                // Data comes from the stored OperatorOrderData. With no stored order, the method
                // returns here and skips the callback, the payment record and the sync.
                JSONObject resp = buildOrderJson(tradeId);
                if (resp == null) {
                    Logs.logWithGameId(TAG, "NotifyCP", "resp = null,tradeId =" + tradeId);
                    return;
                }
                odeResp.setData(resp.toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            Logs.d(TAG, "NotifyCP,tradeId=" + tradeId + "&rs=Start&msg=Notify Start");

            try {
                listener.onSuccessful(1, odeResp);
            } catch (Exception e) {
                Logs.e(TAG, 6013, "CP APP Cause An Err:" + e.getMessage() + " ,On tradeId:"
                        + tradeId, gameId);
            }

            // cpNotifyResult stays "Fail" unless the message is "00". Unlike syncTradeResult, this
            // path writes no history notify status and makes no syncStatusToServer call.
            String cpNotifyResult = "Fail";
            if (odeResp.getMessage() != null && odeResp.getMessage().equalsIgnoreCase("00")) {

                Logger.markSuccess("notifycp", gameId);
                Logs.logDeferred(TAG, "NotifyCP", "oid=" + tradeId + "&paycode=" + paycode
                        + "&rs=Succ&desc=CP Resp 'Success',Start Sync To Server",gameId);

                cpNotifyResult = "Succ";
            } else if (odeResp.getMessage() != null && odeResp.getMessage().equalsIgnoreCase("01")) {
                Logger.markFail("notifycp", "Response FAIL MSG", gameId);
                Logs.logDeferred(TAG, "NotifyCP", "oid=" + tradeId + "&paycode=" + paycode
                        + "&rs=Succ&desc=CP Resp 'UnSuccess',Start Sync To Server",gameId);
            } else {
                Logger.markFail("notifycp", "odeResp.getMessage() illegal", gameId);
                if (odeResp.getMessage() != null) {
                    Logs.logDeferred(TAG, "NotifyCP", "oid=" + tradeId + "&rs=Fail&desc=CP Resp Invalid Value " + odeResp.getMessage(),gameId);
                } else {
                    Logs.logDeferred(TAG, "NotifyCP", "oid=" + tradeId + "&rs=Fail&desc=CP Do No Resp",gameId);
                }
            }

            Logs.logDeferred(TAG,"OrderPayResult","oid="+tradeId+"&pay_rs=Succ"+
                    "&cp_notify_rs="+cpNotifyResult+"&operator="+operator,gameId);

            // The payment is recorded as SMS_UNIFY and the SMS fail count is reset on every path
            // past the null check, whatever the CP answered.
            PayTypeSorter.recordPayment(
                    context,
                    2, PayMethod.SMS_UNIFY.getName());
            //如果为短信，则清除短信缓存标志
            UserDataStore.setSmsFailCount(PaySdk.appContext, 0);

            // This is the same sync as the background task in notifyPayResult: delete the row on
            // success, otherwise insert it into history for a later sync.
            boolean successFlag = OrderSync.syncOrder(OperatorOrderDao.queryOrder(tradeId));

            if (successFlag) {
                Logger.markSuccess("sync.order.proc", gameId);
                OperatorOrderDao.deleteOrder(tradeId);
            } else if (!HistoryOrderDao.insertOperatorSyncOrder(tradeId,gameId)) {
                Logger.markFail("sync.order.proc", "db_insert_error", gameId);
            }

        }
    }

    /**
     * Returns null when no operator order is stored under tradeId. ORDER_STATUS is always
     * STATUS_SUCCESS, and PAY_TYPE is mapped by toPayTypeCode.
     */
    private static JSONObject buildOrderJson(String tradeId) throws JSONException {
        OperatorOrderData data = OperatorOrderDao.queryOrder(tradeId);
        JSONObject resp = null;
        if (data != null) {
            resp = new JSONObject();
            resp.put("CP_ORDER_ID", data.getOrderId());
            resp.put("TRADE_ID", tradeId);
            resp.put("PAY_TYPE",toPayTypeCode(data.getOper()));
            resp.put("PAY_MONEY", data.getOrderAmt());
            resp.put("ORDER_STATUS", STATUS_SUCCESS);
            resp.put("ORDER_FINISH_TIME", data.getFinishTime());
            resp.put("PRO_NAME", data.getPrdName());
            if (data.getAttachInfo() != null) {
                resp.put("ATTACH_INFO", data.getAttachInfo());
            } else {
                resp.put("ATTACH_INFO", "");
            }
        }
        return resp;
    }


    /**
     * 将运营商标识转换为通知CP的支付类型
     */
    private static String toPayTypeCode(String oper) {
        // Unknown operators map to an empty string. A null oper throws NullPointerException, since
        // equals is called on it.
        String paytype = "";
        if (oper.equals("CM")) {
            paytype = "990";
        } else if (oper.equals("CM_NJ")) {
            paytype = "993";
        } else if (oper.equals("CU")) {
            paytype = "991";
        } else if (oper.equals("CT")) {
            paytype = "992";
        }

        return paytype;
    }
    /**
     * 应付结果直接通知CP失败
     */
    public static void notifyPayFailure(String gameId,int errorCode,String errorMsg){
        // Only the callback is sent, with the caller's error code. No pay log, history update or
        // sync happens here, unlike notifyPayResult.
        SDKCallbackListener listener = getListener(gameId);
        if (listener == null) {
            Logs.logDeferred(TAG, "notifyCpFailed4NotPay", "rs=Fail&desc=Notify Fail For No Available Listeners",gameId);
        } else {
            listener.onErrorResponse(new SDKError("Pay Unsuccess:"+errorMsg, errorCode));
            Logs.logDeferred(TAG, "notifyCpFailed4NotPay", "errorCod="+errorCode+"&errorMsg="+errorMsg,gameId);
        }
    }


    /**
     * No cached PayParam under DEFAULT_KEY, an empty pay method list, or one without
     * SMS_UNIFY, leaves the count unchanged.
     */
    private static void clearSmsState() {
        // Example: a pay methods string that contains SMS_UNIFY's name as a substring raises the
        // fail count by one.
        PayParam payParam = PayParamCache.getPayParam(PaySdk.gameId);
        String paytype = payParam == null ? null : payParam.getPayMethods();
        if (!TextUtils.isEmpty(paytype) && paytype.contains(PayMethod.SMS_UNIFY.getName())) {
            UserDataStore.incrementSmsFailCount(PaySdk.appContext);
        }
    }

    public static void notifyOpenFail(int errorCode,String msg){
        // Uses PaySdk.gameId instead of a caller-supplied id. The callback depends on
        // VersionComparator.compare of two fixed strings returning a positive value.
        SDKCallbackListener listener = getListener(PaySdk.gameId);
        if (listener == null) {
            Logs.logDeferred(TAG, "notifyCPOpenFail", "rs=Fail&desc=Notify Fail For No Available Listeners",PaySdk.gameId);
        } else {
            if (VersionComparator.compare("5.1.41", "5.1.0") > 0){
                listener.onErrorResponse(new SDKError(msg, errorCode));
            } 
           
        }
    }

    public static void notifyOpenSuccess(int openSuccessful) {
        // Passes openSuccessful as the callback code with an empty Response. The missing-listener
        // log reuses the notifyCPOpenFail event name.
        SDKCallbackListener listener = getListener(PaySdk.gameId);
        if (listener == null) {
            Logs.logDeferred(TAG, "notifyCPOpenFail", "rs=Fail&desc=Notify Fail For No Available Listeners",PaySdk.gameId);
        } else {
            if (VersionComparator.compare("5.1.41", "5.1.0") > 0){
                listener.onSuccessful(openSuccessful, new Response());
            } 
           
        }
    }
}
