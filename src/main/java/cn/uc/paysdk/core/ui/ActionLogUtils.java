/*
 * Builds analytics records as "key=value&key=value" strings and sends each one through Logs.action
 * under LOG_TAG, with the method choosing the action name. Several methods read the current order
 * from PayParamCache using PaySdk.gameId, so they expect a PayParam to have been stored for that
 * game beforehand. Static fields hold timers shared between callers: startPageStay arms a page
 * timer that endPageStay or endCurrentPageStay reports once and then clears. resultsStartTime and
 * payPageStartTime are likewise reset to 0 after their report. The last two methods go through
 * ReportLogger.reportEvent instead of Logs.action.
 */
package cn.uc.paysdk.core.ui;

import android.text.TextUtils;

import cn.uc.paysdk.core.model2.RealNameInfo;
import cn.uc.paysdk.core.control.PayCtrlFilter;
import cn.uc.paysdk.core.control.PayParam;
import cn.uc.paysdk.core.model.PayMethod;
import cn.uc.paysdk.core.privilege.ReduceInfo;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.common.util.DeviceInfo;
import cn.uc.paysdk.framework.log.report.ReportLogger;
import cn.uc.paysdk.lib.config.AppConfig;
import cn.uc.paysdk.lib.logger.Logs;

public class ActionLogUtils {
    public static final String LOG_TAG = "ActionLogUtils";
    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;

    public static final int CODE_0 = 0;
    public static final int CODE_1 = 1;
    public static final int CODE_2 = 2;
    public static final int CODE_3 = 3;
    public static final int CODE_6 = 6;
    public static final int CODE_7 = 7;
    public static final int CODE_8 = 8;
    public static final int CODE_9 = 9;
    public static final int CODE_10 = 10;
    public static final int CODE_11 = 11;
    public static final int CODE_12 = 12;
    public static final int CODE_13 = 13;

    public static final int STATE_0 = 0;
    public static final int STATE_1 = 1;
    public static final int FLAG_1 = 1;
    public static final int FLAG_2 = 2;

    public static long resultsStartTime = 0;
    public static int reduceAmount = 0;
    public static int payFrom = 0;
    public static int payFromDefault = 1;

    private static long pageStartTime = 0;
    /**
     * -999 means no page is being timed; both end methods log nothing while it holds this value.
     */
    private static int pageCode = -999;

    /**
     * logPayPageTime treats any value of 0 or below as not started.
     */
    public static long payPageStartTime = 0;//计算支付页展示时长

    /**
     * Returns the timer to idle, so a second end call right after a report logs nothing.
     */
    public static void resetPageStay(){
    	pageCode = -999;
    	pageStartTime = 0;
    }

    //开始计时
    public static void startPageStay(int pageNo){
    	pageCode = pageNo;
    	pageStartTime = System.currentTimeMillis();
    }

    //结束计时，入参pageNo为当前页的页面标识号
    public static void endPageStay(int pageNo){
    	// A mismatched page number still falls through to the reset, so the running timer is
    	// discarded; for example startPageStay(3) followed by endPageStay(5) logs nothing and
    	// clears the timer.
    	if(pageCode != -999 && pageNo == pageCode){
    		// Elapsed milliseconds become seconds as a float; 2345 ms gives 2.345, which is
    		// formatted with "%.2f".
    		float duration = (System.currentTimeMillis()-pageStartTime)/1000F;
        	Logs.action(LOG_TAG, "PageStay", "code=" + pageNo + "&t=" + ViewUtils.formatAmount(""+duration, "%.2f"));
    	}
    	resetPageStay();
    }

    //结束当前的页面停留记录，无需管心code是几
    public static void endCurrentPageStay(){
    	// Reports whichever page is being timed, using the stored pageCode instead of a
    	// caller-supplied number.
    	if(pageCode != -999){
    		float duration = (System.currentTimeMillis()-pageStartTime)/1000F;
        	Logs.action(LOG_TAG, "PageStay", "code=" + pageCode + "&t=" + ViewUtils.formatAmount(""+duration, "%.2f"));
    	}
    	resetPageStay();
    }


    public static void logPayMethodAction(String oid, String amt,String payMethod, String act, String tool){
        StringBuilder sb = new StringBuilder();
        sb.append("oid=");
        sb.append(oid);
        sb.append("&amt=");
        sb.append(amt);
        sb.append("&payMethod=");
        sb.append(payMethod);
        // The tool pair is left out entirely when tool is null or empty.
        if(!TextUtils.isEmpty(tool)){
	        sb.append("&tool=");
	        sb.append(tool);
        }
        // The caller's act string becomes the action name of the record.
        Logs.action(LOG_TAG, act, sb.toString());
    }

    public static void logOpenCardIdPage(String oid, String amt, boolean isNew){
        StringBuilder sb = new StringBuilder();
        sb.append("oid=");
        sb.append(oid);
        sb.append("&amt=");
        sb.append(amt);
        sb.append("&new=");
        sb.append(isNew ? "y" : "n");
        Logs.action(LOG_TAG, "OpenCardIDPage", sb.toString());
    }

    public static void logClickBankCard(String oid,String amt,String bindID){
        Logs.action(LOG_TAG, "ClickBankCard", "oid=" + oid + "&amt=" + amt + "&bindID=" + bindID);
    }

    public static void logOpenVerifyCode(int getCodeNum){
        PayParam payParam = PayParamCache.getPayParam(PaySdk.gameId);
        String payType = "SMS";
        // payType is "BANK" only when the cached pay-method string equals the bank method name
        // exactly; every other value reports "SMS".
        if(payParam.getPayMethods().equals(PayMethod.BANK.getName())){
            payType = "BANK";
        }
        Logs.action(LOG_TAG, "OpenVerifyCode", "oid=" + payParam.getOrderId() + "&amt=" + payParam.getOrderAmount() + "&payType=" + payType + "&bindID=" + payParam.getBindId()
                + "&getCodeNum=" + getCodeNum);
    }

    public static void logInputError(boolean result, String input,String localtion){
        PayParam payParam = PayParamCache.getPayParam(PaySdk.gameId);
        // The caller's location is kept when it is given; the verify-code default is picked only
        // when it is empty.
        if(TextUtils.isEmpty(localtion)){
            localtion = "SMSVerifyCode";
            if(payParam.getPayMethods().equals(PayMethod.BANK.getName())){
                localtion = "BankVerifyCode";
            }
        }
        Logs.action(LOG_TAG, "InputError", "oid=" + payParam.getOrderId() + "&amt=" + payParam.getOrderAmount() + "&localtion=" + localtion + "&input=" + input);
    }

    public static void logResultsTime(long startTime, int status){
        // A start time of 0 means no timing was started, and nothing is logged.
        if(startTime != 0){
            float duration = (System.currentTimeMillis()-startTime)/1000F;
            // Clears the shared start field whatever startTime was passed, so a later report needs
            // a fresh start.
            resultsStartTime = 0;
            PayParam payParam = PayParamCache.getPayParam(PaySdk.gameId);
            Logs.action(LOG_TAG, "ResultsTime", "tid=" + payParam.getTradeId() + "&amt=" + payParam.getOrderAmount() + "&payMethod=" + payParam.getPayMethods() + "&t=" + ViewUtils.formatAmount(""+duration, "%.2f")
                    + "&rs=" + status);
        }
    }

    public static void logBindCardSubmit(){
        PayParam payParam = PayParamCache.getPayParam(PaySdk.gameId);
        StringBuilder sb = new StringBuilder();
        // Tool code: 3 when the bank method has a discount, otherwise 1 when PayCtrlFilter counts
        // bank as an Upointer method, otherwise 0. The discount check wins when both hold.
        int tool = 0;
        if(ReduceInfo.hasDiscount(PayMethod.BANK.getName(), false)){
            tool = 3;
        }else if(PayCtrlFilter.isUpointerPayMethod(PayMethod.BANK)){
            tool = 1;
        }
        sb.append("tool=");
        sb.append(tool);
        sb.append("&amt=");
        sb.append(payParam.getOrderAmount());
        Logs.action(LOG_TAG, "BindCardSubmit", sb.toString());
    }

    public static void logPayPageTime(){
    	if(payPageStartTime <= 0){
    		return;
    	}

    	// Unlike the other timers, this duration is logged in raw milliseconds.
    	long duration = System.currentTimeMillis() - payPageStartTime;
    	// Cleared before logging so the same start is reported at most once.
    	payPageStartTime = 0;

    	Logs.action(LOG_TAG, "PayPageTime", "t=" + duration);
    }

    public static void logRequestTime(String url,String service,long duration, int state){
        // The host field is whatever DeviceInfo.getIpAddress derives from the url, not the url
        // itself.
        String ipaddr = DeviceInfo.getIpAddress(url);
        Logs.action(LOG_TAG, "RequestTime", "host=" + ipaddr +"&service=" + service+ "&t=" + duration + "&state=" + state);
    }

    public static void logShowAd(String ads){
    	String ids = "";
        // Wrapping the list and the candidate in commas makes "a" not match inside "ab". For
        // example, "a,b,,a,ab" yields "a,b,ab".
        String[] text = ads.split(",");
    	for(String val : text){
    		// An id is appended only if it does not already occur as a whole id in the joined list.
    		// Empty values are always skipped. If no ids remain,
    		// nothing is logged.
    		if(val.length() > 0 && !("," + ids + ",").contains("," + val + ",")){
	    		if(ids.length() > 0){
	    			ids += ",";
	    		}
	    		ids += val;
    		}
    	}
        if(ids.length()>0) {
            Logs.action(LOG_TAG, "ShowAd", "id=" + ids);
        }
    }

    public static void logClickAd(String id){
        Logs.action(LOG_TAG, "ClickAd","id=" + id);
    }

    public static void logActionWithUserInfo(String action){
        // Status and age come from the RealNameInfo singleton at the moment of the call.
        Logs.action(LOG_TAG, action,"status="+ RealNameInfo.INSTANCE.getResult() +"&age=" + RealNameInfo.INSTANCE.getAge());
    }


    /**
     * 记录支付结果
     * @param param PayParam
     * @param orderStatus 支付结果,true代表成功，false代表失败
     * @param tid 支付的UC订单号
     * @param payMode 支付方式
     * @param errCode 错误码
     * @param errMsg 错误消息
     */
    public static void logOrderResult(PayParam param, boolean orderStatus, String tid,
                                      String payMode, int errCode, String errMsg){
        StringBuilder sb = new StringBuilder();
        sb.append("rs=");
        sb.append((orderStatus)?"Succ":"Fail");
        sb.append("&oid=");
        sb.append(param.getOrderId());
        sb.append("&tid=");
        sb.append(tid);
        sb.append("&pay_mode=");
        sb.append(payMode);
        sb.append("&reduceAmount=");
        // Takes the discount from AppConfig.reduceAmount, not from this class's own reduceAmount
        // field.
        sb.append(AppConfig.reduceAmount);


        if(param != null) {
            if (param.isUsedDpay()) {
            	//dpay 点付
                sb.append("&dpay=1");
            } else {
            	//非点付
            	sb.append("&dpay=0");
            }
        }
        // 成功时不需要errCode
        if(!orderStatus){
            sb.append("&errCode=");
            sb.append(errCode);
            sb.append("&errMsg=");
            sb.append(errMsg);
        }
        // payFrom is the static field's current value, as last set by any caller.
        sb.append("&payFrom=");
        sb.append(payFrom);

        Logs.action(LOG_TAG, "OrderResult", sb.toString());
    }

    /**
     * 订单状态查询结果上报
     * @param orderStatus 支付结果,true代表成功，false代表失败
     * @param tid 支付的UC订单号
     * @param qt 订单查询次数
     * @param desc 查询结果描述
     */
    public static void logOrderQuery(boolean orderStatus, String tid,int qt, String desc){
        StringBuilder sb = new StringBuilder();
        sb.append("tid=");
        sb.append(tid);
        sb.append("&qt=");
        sb.append(qt);
        sb.append("&rs=");
        sb.append((orderStatus)?"Succ":"Fail");
        sb.append("&desc=");
        sb.append(desc);

        PayParam param = PayParamCache.getPayParam(PaySdk.gameId);
        // The dpay pair is added only when a PayParam is cached for the current game.
        if(param != null) {
            if (param.isUsedDpay()) {
            	//dpay 点付
                sb.append("&dpay=1");
            } else {
            	//非点付
            	sb.append("&dpay=0");
            }
        }
        Logs.action(LOG_TAG, "OrderQuery", sb.toString());
    }

    public static void noOpLog(){
    }

    public static void noOpTrace(){
    }

    public static void noOpReport(){
    }

    /**
     * 记录支付统计
     * @param pg 支付渠道
     * @param pt 支付类型
     * @param lastpay 是否上次支付
     * @param result 支付结果
     * @param oid 游戏订单ID
     */
    public static void logPay(String pg, String pt, String lastpay, String result, String oid, String r1, String r2){
        // Arguments are concatenated unchanged, so a null argument appears as the text "null".
        Logs.action(LOG_TAG, "pay"
                ,"pg=" + pg + "&pt=" + pt + "&lastpay=" + lastpay
                + "&result=" + result + "&oid=" + oid
                + "&r1=" + r1 + "&r2=" + r2);
    }

    /**
     * @param payType 支付方式
     */
    public static void logOpenIndex(String payType){
    	Logs.action(LOG_TAG, "OpenIndex","payType=" + payType);
    }

    /**
     * 上次支付的方式
     * @param payCtg 支付方式
     */
    public static void logLastPay(String payCtg){
    	Logs.action(LOG_TAG, "LastPay", "payCtg=" + payCtg);
    }

    /**
     * 菜单弹出时记录
     */
    public static void logMenuShow(){
    	Logs.action(LOG_TAG, "menu", "show");
    }

    /**
     * 点击确认支付按钮时记录
     */
    public static void logConfirmPay(){
    	Logs.action(LOG_TAG, "ConfirmPay", "click");
    }

    /**
     * 打开优惠列表时记录
     */
    public static void logOpenPrivilegeList(){
    	Logs.action(LOG_TAG, "PrivilegeList", "open");
    }

    public static void logChgPayType(String currentPayType){
    	// Only the first event field is filled; the remaining five are sent as empty strings.
    	ReportLogger.reportEvent("chg_pay_type", currentPayType, "", "", "", "", "");
    }

    public static void logAliPayClientResult(String result){
    	ReportLogger.reportEvent("aliPayClientResult", result, "", "", "", "", "");
    }
}
