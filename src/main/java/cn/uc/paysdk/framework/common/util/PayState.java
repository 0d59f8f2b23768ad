package cn.uc.paysdk.framework.common.util;

/**
 * 进程内的支付相关状态标志
 */
public class PayState {

    /** 已发起过支付 */
    public static boolean payStarted = false;
    /** 实时订单查询进行中 */
    public static boolean queryRunning = false;
    /** 订单同步进行中 */
    public static boolean syncing = false;
    /** 下次上报运行信息时附带方法轨迹 */
    public static boolean traceDumpRequested = false;
}
