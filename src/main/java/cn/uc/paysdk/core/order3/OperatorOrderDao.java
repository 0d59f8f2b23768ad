/*
 * Keeps operator SDK payment orders in the t_OperatorSyncOrder table until they are synced to the
 * server. insertOrder writes a row with the amount and attach info encrypted and URL-encoded, and
 * updateFinishTime records completion and the result. queryOrder reads rows back through
 * decodeOrderFields and deletes any row that fails to read or decode. deleteOrder and
 * trimFailedOrders remove rows. Most database errors are logged or printed rather than thrown.
 */
package cn.uc.paysdk.core.order3;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.uc.paysdk.bridge.shell.crypto.ShellCrypto;
import cn.uc.paysdk.core.history.HistoryOrderDao;
import cn.uc.paysdk.core.utils.StringUtil;
import cn.uc.paysdk.framework.common.crypto.Base64Codec;
import cn.uc.paysdk.framework.common.crypto.Base64Exception;
import cn.uc.paysdk.framework.common.crypto.CryptoUtil;
import cn.uc.paysdk.lib.database.DaoFactory;
import cn.uc.paysdk.lib.logger.Logs;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * 运营商SDK支付数据库操作帮助类
 * 
 * 
 */

public class OperatorOrderDao {

	// 表名：未同步的运营商SDK支付记录
	private static final String TABLE_NAME = " t_OperatorSyncOrder ";
	// 日志标签
	private static String logTag = "OperatorSdkOrderDao";

	/**
	 * 插入一条运营商SDK支付订单数据
	 */
	public static void insertOrder(OperatorOrderData order) {

		// Attach info is cut to 500 characters, encrypted with ShellCrypto, read back as a UTF-8
		// string and URL-encoded; empty attach info is stored as "". The amount goes through the
		// same steps into encode_amt.
		try {
			String attachInfo = order.getAttachInfo();
			if (!TextUtils.isEmpty(attachInfo)) {
				// Attach info is capped at 500 characters before it is encrypted, so the stored
				// form always decrypts; the encrypted amount below is capped at 200.
				if (attachInfo.length() > 500) {
					attachInfo = attachInfo.substring(0, 500);
				}
				byte[] src = ShellCrypto.encrypt(attachInfo.getBytes("UTF-8"));
				attachInfo = URLEncoder.encode(new String(src, "UTF-8"),
						"UTF-8");
			} else {
				attachInfo = "";
			}
			byte[] encodes = ShellCrypto.encrypt(order.getOrderAmt().getBytes("UTF-8"));
			String amtEncode = URLEncoder.encode(new String(encodes, "UTF-8"),
					"UTF-8");
			// 截断到200个字符
			if (!TextUtils.isEmpty(amtEncode) && amtEncode.length() > 200) {
				// Truncation applies to the encoded text; e.g. a 260-character encoded amount
				// keeps its first 200 characters.
				amtEncode = amtEncode.substring(0, 200);
			}
			StringBuffer sb = new StringBuffer();
			sb.append("insert into " + TABLE_NAME
					+ " (trade_id, game_id, order_id, "
					+ "prd_name, encode_amt, oper, bill_code,"
					+ "order_time, apn_type, attach_info) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
			// String.valueOf stores a null field as the text "null", not SQL NULL.
			Object[] args = new Object[] {
					String.valueOf(order.getTradeId()),
					String.valueOf(order.getGameId()),
					String.valueOf(order.getOrderId()),
					String.valueOf(order.getPrdName()),
					amtEncode,
					String.valueOf(order.getOper()),
					String.valueOf(order.getBillCode()),
					String.valueOf(order.getOrderTime()),
					String.valueOf(order.getApnType()),
					attachInfo };
			// 插入到支付订单数据库中
			DaoFactory.getOrderDB().getDatabase(0).execSQL(sb.toString(), args);
		} catch (Exception e) {
			// Failures are only logged with code 6021; the caller gets no signal that the row was
			// not written.
			Logs.e(logTag, 6021, "向数据库插入订单失败:"
					+ "tradeId:" + order.getTradeId() + " Msg:" + e.getMessage(), "");
		}
	}

	/**
	 * 更新订单的完成时间、运营商订单号和支付结果
	 * 
	 * @param tradeId
	 *            交易单号
	 */
	public static void updateFinishTime(String tradeId, String operOrderId,
			String finishTime, int payResult) {

		// finish_time, oper_order_id and trade_id are bound as parameters while the int payResult
		// is concatenated into the SQL; every row with that trade id is updated.
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("update " + TABLE_NAME + " set finish_time = ?");
			sb.append(", oper_order_id = ?");
			sb.append(", pay_result = " + payResult);
			sb.append(" where trade_id = ?");
			DaoFactory.getOrderDB().getDatabase(0).execSQL(sb.toString(),
					new Object[] { String.valueOf(finishTime),
							String.valueOf(operOrderId), String.valueOf(tradeId) });

			Logs.d(logTag, "更新支付时间到数据库成功 tradeId:" + tradeId);
		} catch (Exception e) {

			Logs.e(logTag, 6021, "更新支付时间到数据库失败"
					+ "tradeId:" + tradeId + " Msg:" + e.getMessage(), "");
		}

	}

	/**
	 * 查询一条需要同步给服务器的订单数据
	 */
	public static OperatorOrderData queryOrder(String tradeId) {

		Logs.d(logTag, "开始查询需要同步给服务器的订单数据: tradeId=" + tradeId);
		OperatorOrderData order = null;
		// Getting the database and running rawQuery happen outside the try, so their exceptions
		// reach the caller; the finally closes the cursor.
		SQLiteDatabase db = DaoFactory.getOrderDB().getDatabase(0);
		String sql = new StringBuilder().append("select * from ")
				.append(TABLE_NAME).append(" where trade_id = ?").toString();
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(tradeId) });
		try {
		// Every matching row is read, and the last one that reads and decodes becomes the result;
		// a row that throws is deleted by trade id and resets order to null.
		while (c.moveToNext()) {
			String trade_id = c.getString(c
					.getColumnIndex("trade_id"));
			try {
				String order_id = c.getString(c
						.getColumnIndex("order_id"));
				String prd_name = c.getString(c
						.getColumnIndex("prd_name"));
				String order_amt = c.getString(c
						.getColumnIndex("order_amt"));
				String game_id = c.getString(c
						.getColumnIndex("game_id"));
				// A row with no order_amt falls back to encode_amt, the column insertOrder writes.
				if (TextUtils.isEmpty(order_amt)) {
					order_amt = c.getString(c
							.getColumnIndex("encode_amt"));
				}
				String oper = c.getString(c
						.getColumnIndex("oper"));
				String bill_code = c.getString(c
						.getColumnIndex("bill_code"));
				String oper_order_id = c.getString(c
						.getColumnIndex("oper_order_id"));
				String order_time = c.getString(c
						.getColumnIndex("order_time"));
				String apn_type = c.getString(c
						.getColumnIndex("apn_type"));
				String finish_time = c.getString(c
						.getColumnIndex("finish_time"));
				String attach_info = c.getString(c
						.getColumnIndex("attach_info"));
				// pay_result becomes a status string, e.g. 0 becomes "01".
				String order_status = OperatorCodes
						.toStatusCode(c.getInt(c
								.getColumnIndex("pay_result")));
				order = new OperatorOrderData();
				order.setGameId(game_id);
				order.setTradeId(trade_id);
				order.setOrderId(order_id);
				order.setPrdName(prd_name);
				order.setOrderAmt(order_amt);
				order.setOper(oper);
				order.setBillCode(bill_code);
				order.setOperOrderId(oper_order_id);
				order.setOrderTime(order_time);
				order.setApnType(apn_type);
				order.setFinishTime(finish_time);
				order.setAttachInfo(attach_info);
				order.setOrderStatus(order_status);
				Logs.d(logTag, "查询到一条 tradeId:" + trade_id);
				// A decoding exception goes to the catch below, which deletes this row.
				decodeOrderFields(order);
			} catch (Exception e) {
				deleteOrder(trade_id);
				e.printStackTrace();
				order = null;
				Logs.w(logTag, "查询 tradeId:" + trade_id + "出错!");
			}

		}
		} finally {
			c.close();
		}
		// When no usable row was found, the history record for this trade id is updated through
		// HistoryOrderDao.updateServerSyncFlag.
		if (order == null) {
			HistoryOrderDao.updateServerSyncFlag(tradeId);
		}
		Logs.d(logTag, "完成查询需要同步给服务器的订单数据");
		return order;
	}

	/**
	 * 删除已同步服务器的订单
	 */
	public static boolean deleteOrder(String tradeId) {

		// Returns true once execSQL completes, whether or not a row matched; any Throwable gives
		// false.
		boolean result = false;

		try {
			String sql = "delete from " + "  "
					+ TABLE_NAME
					+ "  " + "  where trade_id = ?;";
			SQLiteDatabase db = DaoFactory.getOrderDB().getDatabase(0);
			db.execSQL(sql, new Object[] { String.valueOf(tradeId) });
			Logs.d(logTag, "删除从运营商SDK支付订单数据库已同步服务器的订单! tradeId="
					+ tradeId);
			result = true;

		} catch (Throwable t) {
			t.printStackTrace();
		}

		return result;
	}

	/**
	 * 订单总数超过 limit 时，删除最近 limit 条以外的失败订单
	 * 
	 * @param limit
	 *            保留的最近订单条数
	 */
	@Deprecated
	public static void trimFailedOrders(int limit) {
		// Deletes rows with pay_result 0 only when the table holds more than limit rows, and only
		// among rows beyond the newest limit by order_time; e.g. with limit 50 and 60 rows, only
		// failed rows among the 10 oldest are removed.
		try {
			// 保留最新的 limit 笔
			String sql = "delete from " + TABLE_NAME + " where (select"
					+ " count(trade_id) from "
					+ TABLE_NAME + " ) > " + limit
					+ " and pay_result = 0 and trade_id in (select trade_id from "
					+ TABLE_NAME + " order by order_time desc limit"
					+ " (select count(trade_id) from "
					+ TABLE_NAME + ") offset " + limit + ")";
			SQLiteDatabase db = DaoFactory.getOrderDB().getDatabase(0);
			db.execSQL(sql);
			Logs.d(logTag, "删除失败的订单，保留最近50条记录");
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A positive amount marks the new format: attach info is Base64-decoded and decrypted with
	 * CryptoUtil, and the amount stays as is. Otherwise both fields are URL-decoded and decrypted
	 * with ShellCrypto, and a field whose decryption yields nothing keeps its stored text.
	 */
	private static void decodeOrderFields(OperatorOrderData order)
			throws UnsupportedEncodingException, Base64Exception {
		String amt = order.getOrderAmt();
		String attach_info = order.getAttachInfo();
		Logs.d(logTag, "amt=" + amt);
		if (StringUtil.isPositiveAmount(amt)) {// 新格式数据
			if (!TextUtils.isEmpty(attach_info)) {
				byte[] attachInfoDecode = Base64Codec.decode(attach_info);
				if (attachInfoDecode.length > 0) {
					attach_info = CryptoUtil.decrypt(attachInfoDecode);
					order.setAttachInfo(attach_info);
				}
			}
		} else {// 旧格式：URL编码的加密数据
			if (!TextUtils.isEmpty(attach_info)) {
				String attachInfoDecoded = URLDecoder.decode(
						attach_info, "UTF-8");
				byte[] src = ShellCrypto.decrypt(attachInfoDecoded.getBytes());
				String r = null;
				if (src != null && src.length > 0) {
					r = new String(src, "UTF-8");
					order.setAttachInfo(r);
				}
			}

			if (!TextUtils.isEmpty(amt)) {
				byte[] src = ShellCrypto.decrypt(URLDecoder.decode(amt, "UTF-8").getBytes("UTF-8"));
				if (src != null && src.length > 0) {
					amt = new String(src, "UTF-8");
					order.setOrderAmt(amt);
				}
				Logs.d(logTag, "new decode amt=" + amt);
			}
		}
	}
}
