/*
 * Keeps a local SQLite table, t_HistoryOrder, that tracks each payment order through its
 * notification life. insertHistoryOrder adds a row with isQuery 0, and markAsHistoryOrder sets
 * isThirtyMinsOrder to 1. queryHistoryOrders returns rows with isThirtyMinsOrder 1 and isQuery 0,
 * and moves stale, already-queried rows to isThirtyMinsOrder 2. updateQueryResult counts poll
 * attempts in queryResult, and updateCpNotify sets isQuery and isCPNotify to 1 once the game is
 * notified. queryCpNotifiedOrders and queryOperatorSyncOrders feed the server upload, after which
 * updateServerSyncFlag sets isServerSync 1 and deleteSyncedOrders removes those rows.
 */
package cn.uc.paysdk.core.history;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.uc.paysdk.core.order.notify.QueryStateCache;
import cn.uc.paysdk.core.order.AuthResponse;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.lib.database.DaoFactory;
import cn.uc.paysdk.lib.logger.Logs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 历史订单
 *
 */
public class HistoryOrderDao {
    /**
     * Age limit in hours used by queryHistoryOrders: 24 * 7 = 168 hours, which isOrderExpired
     * turns into 604800 seconds.
     */
    private static final int EXPIRE_HOURS = 24 * 7;
    /**
     * Attempt ceiling for the count stored in queryResult; a row with 50 or more recorded attempts
     * and a non-empty queryResult is retired instead of returned.
     */
    private static final int MAX_QUERY_TIMES = 50;
    private static String TAG = "HistoryOrderDao";

    /**
     * 创建一条历史记录
     *
     */
    public static boolean insertHistoryOrder(String tradeId, String gameId, String orderTime, String extInfo) {
        // 不需要客户端通知时不记录订单
        AuthResponse response = QueryStateCache.responseCache.get(gameId);
        // When the cached AuthResponse for this game says the client need not notify, nothing is
        // written, yet true is returned so callers see success; with no cached response the insert
        // goes ahead.
        if (response != null && !response.isClientNotify()) {
            return true;
        }
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("insert into t_HistoryOrder (tradeId,game_id,isQuery,order_time,ext_info) values (");
            // ext_info is stored as an empty string, so the extInfo argument is not persisted;
            // queryHistoryOrders only returns rows whose isThirtyMinsOrder is 1, which
            // markAsHistoryOrder sets.
            sb.append("?,?,0,?,'');");

            SQLiteDatabase db = DaoFactory.getOrderDB().getDatabase(0);
            // String.valueOf turns a null argument into the text "null" rather than a SQL NULL.
            db.execSQL(sb.toString(), new Object[]{String.valueOf(tradeId), String.valueOf(gameId), String.valueOf(orderTime)});
        } catch (Exception e) {
            // Any exception from opening the database or running the insert is logged with code
            // 6020 and reported as false.
            Logs.e(TAG, 6020, "insertHistoryOrder:tradeId:" + tradeId + ";Msg:" + e.getMessage(), true, gameId);
            return false;
        }
        return true;
    }

    /**
     * 更新历史记录
     */
    public static void updateQueryResult(String tradeId, String queryResp) {
        try {
            // Reads the current count and writes it back incremented, e.g. "3" becomes "4"; a
            // missing row or unparseable value counts as 0, so the first call stores "1". The read
            // and the write are separate statements with no transaction around them.
            int queryTime = getQueryTimes(tradeId);
            queryTime++;
            StringBuffer sb = new StringBuffer();
            sb.append("update t_HistoryOrder set queryResult = '");
            sb.append(queryTime);
            // isQuery goes back to 0 so the order stays eligible for the next queryHistoryOrders
            // pass.
            sb.append("',isQuery = 0");
            sb.append(" where tradeId = ?");
            SQLiteDatabase db = DaoFactory.getOrderDB().getDatabase(0);
            db.execSQL(sb.toString(), new Object[]{String.valueOf(tradeId)});
        } catch (Exception e) {
            // Failures are only logged; the caller gets no signal.
            Logs.e(TAG, 6020, "updateOrderQueryResp:tradeId:" + tradeId + " Msg:" + e.getMessage(), true, "");
        }
    }

    /**
     * 将订单设置为历史状态，tradeId为空时转换所有未转换的订单
     *
     */
    public static void markAsHistoryOrder(String tradeId) {
        try {
            StringBuffer sb = new StringBuffer();
            // The bulk case below binds no values, so an empty argument array is passed.
            Object[] args = new Object[0];
            sb.append("update t_HistoryOrder set isThirtyMinsOrder = 1");
            // A non-empty tradeId converts just that order; null or "" converts every row whose
            // isThirtyMinsOrder is still 0.
            if (!TextUtils.isEmpty(tradeId)) {
                sb.append(" where tradeId = ?");
                args = new Object[]{tradeId};
            } else {
                sb.append(" where isThirtyMinsOrder = 0");
            }
            SQLiteDatabase db = DaoFactory.getOrderDB().getDatabase(0);
            db.execSQL(sb.toString(), args);
            Logs.d(TAG, "转换为历史订单成功 tradeId:" + tradeId);
        } catch (Exception e) {
            Logs.e(TAG, 6020, "updateToHistoryOrder:tradeId:" + tradeId + " Msg:" + e.getMessage(), true, "");
        }
    }

    
    // 判断是否过期时间为order_time之后的hour小时
    //@param orderTime 订单时间字符串
    //@param hours 小时数
    //@return 过期返回true 否则false
    
    @SuppressLint("SimpleDateFormat")
	private static boolean isOrderExpired(String orderTime, int hours) {
        // Any failure, including a null orderTime, a string shorter than 14 characters or a parse
        // error, leaves the result false, so unreadable times count as not expired.
        boolean isExpire = false;
        try {
            if (orderTime.length() >= 14) {
                // Only the first 14 characters are read, as yyyyMMddHHmmss in UTC+8; anything
                // after them is ignored.
                String orderTimeShort = orderTime.substring(0, 14);
                orderTimeShort = orderTimeShort + " GMT+8";
                Calendar now = Calendar.getInstance(); // 当前时间
                now.setTime(new Date());
                Calendar orderCreateDate = Calendar.getInstance();// 订单创建时间
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss Z");
                sdf.setTimeZone(TimeZone.getDefault());
                orderCreateDate.setTime(sdf.parse(orderTimeShort));
                int secondsOfExpiration = hours * 60 * 60;
                // Age in whole seconds; with 168 hours an order expires once it is more than
                // 604800 seconds old, so exactly 604800 still counts as fresh, and a creation time
                // in the future gives a negative age that never expires.
                long timeDiff = (now.getTimeInMillis() - orderCreateDate.getTimeInMillis()) / 1000;
                if (timeDiff > secondsOfExpiration) {
                    isExpire = true;
                } else {
                    isExpire = false;
                }
            }
        } catch (Exception e) {
        }
        return isExpire;
    }

    /**
     * 查询历史订单
     *
     */
    public static ArrayList<HistoryOrder> queryHistoryOrders(String gameId) {
        // Collects the historyOrderId values of rows to retire as a comma-separated list.
        String over48HIds = "";
        SQLiteDatabase db = DaoFactory.getOrderDB().getDatabase(0);
        String sql = "select " + "historyOrderId,tradeId,ext_info,order_time,queryResult" + " from t_HistoryOrder"
                + " where isThirtyMinsOrder = 1 and isQuery = 0";
        String[] selectionArgs = null;
        // With integrationMode 1 only the given game's rows are returned; in any other mode rows
        // of every game are.
        if (1 == PaySdk.integrationMode) {
            // 如果游戏id过滤打开的话 加上游戏id的条件
            String gameIdSelection = " and game_id = ?";
            sql += gameIdSelection;
            selectionArgs = new String[]{String.valueOf(gameId)};
        }

        Cursor c = db.rawQuery(sql, selectionArgs);
        ArrayList<HistoryOrder> historyOrders = new ArrayList<HistoryOrder>();
        Logs.d(TAG, "开始查询历史订单");
        int queryTimes = 0;
        while (c.moveToNext()) {
            HistoryOrder order = new HistoryOrder();
            order.historyOrderId = c.getInt(c.getColumnIndex("historyOrderId"));
            order.tradeId = c.getString(c.getColumnIndex("tradeId"));
            order.orderTime = c.getString(c.getColumnIndex("order_time"));
            try {
                // remove ext info
                order.extInfo = "";
                order.queryResult = c.getString(c.getColumnIndex("queryResult"));
                // queryResult holds the attempt count written by updateQueryResult as text; a null
                // or non-numeric value throws here and the exception is swallowed.
                queryTimes = Integer.parseInt(order.queryResult);
                Logs.d(TAG, "tradeId:" + order.tradeId + "queryTimes=" + queryTimes);
            } catch (Exception e) {
            }

            // A row is returned when it is at most 168 hours old and has fewer than 50 attempts;
            // failing that it is still returned if queryResult is empty, and only rows failing
            // both tests are retired. For example, a row 200 hours old with queryResult "3" is
            // retired, while the same row with no queryResult is kept.
            if (!isOrderExpired(order.orderTime, EXPIRE_HOURS) && queryTimes < MAX_QUERY_TIMES) {
                historyOrders.add(order);
                Logs.d(TAG, "查询到一条 tradeId:" + order.tradeId + "queryTimes=" + queryTimes);
            } else {
                if (TextUtils.isEmpty(order.queryResult)) {
                    historyOrders.add(order);
                    Logs.d(TAG, "查询到一条 tradeId:" + order.tradeId + "queryTimes=" + queryTimes);
                } else {
                    over48HIds += order.historyOrderId + ",";
                }
            }

        }
        c.close();
        Logs.d(TAG, "完成查询历史订单");
        try {
            if (!TextUtils.isEmpty(over48HIds)) {
                // Drops the trailing comma left by the loop, turning "4,9," into "4,9" for the IN
                // list.
                if (over48HIds.endsWith(",")) {
                    over48HIds = over48HIds.substring(0, over48HIds.length() - 1);
                }
                StringBuffer sb = new StringBuffer();
                // Setting isThirtyMinsOrder to 2 takes the rows out of the isThirtyMinsOrder = 1
                // filter above; the ids are integers read from the table, so they are concatenated
                // rather than bound.
                sb.append("update t_HistoryOrder set isThirtyMinsOrder = 2");
                sb.append(" where historyOrderId in (" + over48HIds + ");");
                db.execSQL(sb.toString());
                Logs.d(TAG, "设置订单废弃标识 ids:" + over48HIds);
            }
        } catch (Exception e) {
            Logs.e(TAG, 6020, "queryHistoryOrder:over48HIds:" + over48HIds + " Msg:" + e.getMessage(), true, "");
        }

        return historyOrders;
    }

    /**
     * 将一条订单标记为CP已通知
     *
     * @param orderUC 订单号
     */
    public static void updateCpNotify(String orderUC, String cpResp) {
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("update t_HistoryOrder set isCPNotify = 1, isQuery = 1 ,CPResp = ?");
            // With an empty orderUC nothing is executed, so a blank id never touches every row.
            // Setting isQuery to 1 takes the order out of queryHistoryOrders and, with isCPNotify
            // 1, makes it a candidate for queryCpNotifiedOrders.
            if (!TextUtils.isEmpty(orderUC)) {
                sb.append(" where tradeId = ?");
                SQLiteDatabase db = DaoFactory.getOrderDB().getDatabase(0);
                db.execSQL(sb.toString(), new Object[]{String.valueOf(cpResp), orderUC});
                Logs.d(TAG, "更新CP通知状态到数据库成功(set isQuery=1, isCPNotify=1) tradeId:" + orderUC);
            }
        } catch (Exception e) {
            Logs.e(TAG, 6020, "updateCPNotifyOrder: tradeId:" + orderUC + " Msg:" + e.getMessage(), true, "");
        }
    }

    /**
     * 将订单的通知结果已上传服务器标记(isServerSync)置为1，不删除记录
     */
    public static void updateServerSyncFlag(String orderUC) {
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("update t_HistoryOrder set isServerSync = 1 ");
            // As in updateCpNotify, an empty orderUC skips the update entirely instead of flagging
            // every row.
            if (!TextUtils.isEmpty(orderUC)) {
                sb.append(" where tradeId = ?");
                SQLiteDatabase db = DaoFactory.getOrderDB().getDatabase(0);
                db.execSQL(sb.toString(), new Object[]{orderUC});
                Logs.d(TAG, "更新同步CP通知成功到数据库(set isServerSync = 1) tradeId:" + orderUC);
            }
        } catch (Exception e) {
            Logs.e(TAG, 6020, "updateServerSyncFlag:tradeId:" + orderUC + " Msg:" + e.getMessage(), true, "");
        }
    }

    /**
     * 查询CP通知成功但结果未上传服务器的订单
     *
     */
    public static ArrayList<HistoryOrder> queryCpNotifiedOrders() {
        Logs.d(TAG, "开始查询已经完成通知CP但还未将通知结果通知给服务器的订单");
        SQLiteDatabase db = DaoFactory.getOrderDB().getDatabase(0);
        String sql = "select " + "historyOrderId,tradeId,CPResp,game_id " + " from t_HistoryOrder" +
        		" where isCPNotify = 1 and isQuery = 1 and isServerSync = 0";
        Cursor c = db.rawQuery(sql, null);
        ArrayList<HistoryOrder> cpNotifyOrders = new ArrayList<HistoryOrder>();

        while (c.moveToNext()) {
            HistoryOrder order = new HistoryOrder();
            order.historyOrderId = c.getInt(c.getColumnIndex("historyOrderId"));
            order.tradeId = c.getString(c.getColumnIndex("tradeId"));
            order.cpResp = c.getString(c.getColumnIndex("CPResp"));
            order.gameId = c.getString(c.getColumnIndex("game_id"));
            cpNotifyOrders.add(order);
            Logs.d(TAG, "查询到一条 tradeId:" + order.tradeId);
        }
        c.close();
        Logs.d(TAG, "完成查询已经完成通知CP但还未将通知结果通知给服务器的订单");
        return cpNotifyOrders;
    }

    /**
     * 删除isServerSync=1的订单 同步成功情况下 已向服务器通知结果
     */
    public static void deleteSyncedOrders() {
        try {
            // Removes rows flagged by updateServerSyncFlag; this is the only delete statement in
            // this class.
            String delSql = "delete from t_HistoryOrder where isServerSync = 1;";
            SQLiteDatabase db = DaoFactory.getOrderDB().getDatabase(0);
            db.execSQL(delSql);
        } catch (Exception e) {
            // A failure is ignored silently; the rows stay and are tried again on the next call.
            return;
        }
    }

    /**
     * 插入一条isQuery为-1的运营商sdk支付订单，待同步至服务器
     */
    public static boolean insertOperatorSyncOrder(String orderUC, String gameId) {
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("insert into t_HistoryOrder (tradeId,game_id,isQuery) values (");
            sb.append("?,");
            sb.append("?,");
            // isQuery -1 marks an operator payment row, which queryOperatorSyncOrders picks up
            // instead of the isQuery 0 or 1 queries.
            sb.append("-1);");
            SQLiteDatabase db = DaoFactory.getOrderDB().getDatabase(0);
            db.execSQL(sb.toString(), new Object[]{String.valueOf(orderUC), String.valueOf(gameId)});
        } catch (Exception e) {
            Logs.e(TAG, 6020, "insertOperatorSdkSyncOrder:tradeId:" + orderUC + ";Msg:" + e.getMessage(), true, gameId);
            return false;
        }
        return true;
    }

    /**
     * Returns unsynced operator payment rows with isQuery set to -1 on each object, so the sync
     * loop can tell them from CP-notified orders; historyOrderId and cpResp are not read.
     */
    public static ArrayList<HistoryOrder> queryOperatorSyncOrders() {
        Logs.d(TAG, "开始查询同步运营商sdk支付的订单");
        SQLiteDatabase db = DaoFactory.getOrderDB().getDatabase(0);
        String sql = "select " + "tradeId,game_id " + " from t_HistoryOrder" +
        		" where isQuery = -1 and isServerSync = 0";
        Cursor c = db.rawQuery(sql, null);
        ArrayList<HistoryOrder> cpNotifyOrders = new ArrayList<HistoryOrder>();
        while (c.moveToNext()) {
            HistoryOrder order = new HistoryOrder();
            order.tradeId = c.getString(c.getColumnIndex("tradeId"));
            order.isQuery = -1;
            order.gameId = c.getString(c.getColumnIndex("game_id"));
            cpNotifyOrders.add(order);
            Logs.d(TAG, "查询到一条 tradeId:" + order.tradeId);
        }
        c.close();
        Logs.d(TAG, "结束查询同步运营商sdk支付的订单");
        return cpNotifyOrders;
    }

    /**
     * Returns the attempt count stored in queryResult, or 0 when there is no row or the value is
     * null or not a number.
     */
    private static int getQueryTimes(String tradeId) {
        Logs.d(TAG, "getOrderQueryTimes: tradeId=" + tradeId);
        SQLiteDatabase db = DaoFactory.getOrderDB().getDatabase(0);
        String sql = "select * from t_HistoryOrder where tradeId = ?";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(tradeId)});
        int count = 0;
        // If several rows share the tradeId, each one overwrites count, so the last row read wins.
        while (c.moveToNext()) {
            try {
                String res = c.getString(c.getColumnIndex("queryResult")); // 查询次数
                count = Integer.parseInt(res);
            } catch (Exception e) {
            }
        }
        c.close();
        return count;
    }


}
