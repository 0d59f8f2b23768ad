/*
 * Holds one local record of an operator billing order. AbstractIspSdk.pay fills it from the
 * PayRequest and hands it to OperatorOrderDao.insertOrder, and the billing callbacks later update
 * the same record by trade id through updateFinishTime. It is a plain bean with no checks, so
 * every field may be null.
 */
package cn.uc.paysdk.core.order3;

/**
 * Definition: 运营商计费订单数据
 * 
 */
public class OperatorOrderData {
    /**
     * Key strings for the record's attributes. Attach info has no key here, and several keys, such
     * as IMSI or USER_ID, have no matching field.
     */
    public static final String GAME_ID = "game_id";
    public static final String TRADE_ID = "trade_id";
    public static final String ORDER_ID = "order_id";
    public static final String PRD_NAME = "prd_name";
    public static final String ORDER_AMT = "order_amt";
    public static final String OPER = "oper";
    public static final String BILL_CODE = "bill_code";
    public static final String OPER_ORDER_ID = "oper_order_id";
    public static final String ORDER_TIME = "order_time";
    public static final String FINISH_TIME = "finish_time";
    public static final String APN_TYPE = "apn_type";
    public static final String PAY_RESULT = "pay_result";
    public static final String USER_ID = "user_id";
    public static final String GAME_SDK_VER = "game_sdk_ver";
    public static final String PAY_SDK_VER = "pay_sdk_ver";
    public static final String CHANNEL_ID = "channel_id";
    
    public static final String PHONE = "phone";
    public static final String IMSI = "imsi";
    public static final String IMEI = "imei";
    public static final String MAC = "mac";
    public static final String MODEL = "model";
    public static final String OS = "os";
    public static final String OS_VER = "os_ver";
    public static final String CI = "ci";
    public static final String ORDER_STATUS = "order_status";
    public static final String ICCID = "iccid";

    // 游戏id
    private String gameId;

    // 交易id
    private String tradeId;

    // 订单id
    private String orderId;

    // 商品名称
    private String prdName;

    // 订单金额
    private String orderAmt;

    // 运营商
    private String oper;

    // 计费点
    private String billCode;

    // 运营商订单id
    private String operOrderId;

    // 订单时间
    private String orderTime;

    // 订单结束时间
    private String finishTime;

    // 网络类型
    private String apnType;

    // 透传信息
    private String attachInfo;

    // 订单状态（1=支付成功; 2=支付取消; 0=支付失败)
    private String orderStatus;

    public String getTradeId() {
        return tradeId;
    }

    /**
     * pay passes the same 32-character hex id it put on the PayRequest; that id is the key later
     * used to update this record.
     */
    public void setTradeId(String tradeId) {
        this.tradeId = tradeId;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPrdName() {
        return prdName;
    }

    public void setPrdName(String prdName) {
        this.prdName = prdName;
    }

    public String getOrderAmt() {
        return orderAmt;
    }

    /**
     * pay builds this from the request price with + "", so a null price is stored as the
     * four-character text null.
     */
    public void setOrderAmt(String orderAmt) {
        this.orderAmt = orderAmt;
    }

    public String getOper() {
        return oper;
    }

    /**
     * Receives getISPTypeId of the paying backend, "CM" or "CM_NJ" for the two backends here.
     */
    public void setOper(String oper) {
        this.oper = oper;
    }

    public String getBillCode() {
        return billCode;
    }

    public void setBillCode(String billCode) {
        this.billCode = billCode;
    }

    public String getOperOrderId() {
        return operOrderId;
    }

    /**
     * Not set by pay. The MM callback passes the library's OrderId to updateFinishTime, and the
     * other paths pass an empty string.
     */
    public void setOperOrderId(String operOrderId) {
        this.operOrderId = operOrderId;
    }

    public String getOrderTime() {
        return orderTime;
    }

    /**
     * Filled with AbstractIspSdk.now(), a 14-digit yyyyMMddHHmmss local time.
     */
    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(String finishTime) {
        this.finishTime = finishTime;
    }

    public String getApnType() {
        return apnType;
    }

    /**
     * Value comes from NetworkUtil.getApnType at the time the order is placed.
     */
    public void setApnType(String apnType) {
        this.apnType = apnType;
    }

    public String getAttachInfo() {
        return attachInfo;
    }

    public void setAttachInfo(String attachInfo) {
        this.attachInfo = attachInfo;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    /**
     * Per the field's own comment, 1, 2 and 0 mean success, cancel and failure; the callbacks pass
     * the same numbers to updateFinishTime.
     */
    public void setOrderStatus(String out) {
        this.orderStatus = out;
    }

    @Override
    public String toString() {
        // Used by pay's debug log; gameId is not included in the output.
        return "OperatorSdkOrderData: " + "tradeId=" + tradeId + ", orderId=" + orderId + ", prdName=" + prdName
                + ", orderAmt=" + orderAmt + ", oper=" + oper + ", billCode=" + billCode + ", operOrderId="
                + operOrderId + ", orderTime=" + orderTime + ", finishTime=" + finishTime + ", apnType=" + apnType
                + ", attachInfo=" + attachInfo + ", orderStatus=" +orderStatus;
    }
}
