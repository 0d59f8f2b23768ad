/*
 * Opens the SDK's order database through one SQLiteOpenHelper kept for the process. Callers ask
 * getDatabase for a readable or writable handle, and the helper creates both tables on the first
 * open.
 */
package cn.uc.paysdk.lib.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.uc.paysdk.framework.common.PaySdk;

/**
 * The SDK's order database: t_HistoryOrder (HistoryOrderDao) and t_OperatorSyncOrder
 * (OperatorOrderDao).
 */
public class DaoFactory extends SQLiteOpenHelper {

	private static final String DB_NAME = "cn_uc_paysdk_order.db";

	/**
	 * Raising this runs onUpgrade on the next open of an existing database.
	 */
	private static final int DB_VERSION = 1;

	/** getDatabase mode: writable. */
	private static final int MODE_WRITE = 0;

	/** getDatabase mode: readable. */
	private static final int MODE_READ = 1;

	private static DaoFactory orderDB;

	private DaoFactory(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * The order database, opened on PaySdk.appContext.
	 */
	public static synchronized DaoFactory getOrderDB() {
		if (orderDB == null) {
			// PaySdk.appContext must be set before the first call; the helper keeps that context's
			// application context.
			orderDB = new DaoFactory(PaySdk.appContext.getApplicationContext());
		}
		return orderDB;
	}

	/**
	 * @param mode MODE_WRITE (0) or MODE_READ (1)
	 */
	public synchronized SQLiteDatabase getDatabase(int mode) {
		// Any mode other than MODE_READ, not just 0, opens the writable database.
		return mode == MODE_READ ? getReadableDatabase() : getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists t_HistoryOrder ("
				+ "historyOrderId integer primary key autoincrement,"
				+ "tradeId text,"
				+ "game_id text,"
				+ "order_time text,"
				+ "ext_info text,"
				+ "queryResult text,"
				+ "isQuery integer default 0,"
				+ "isThirtyMinsOrder integer default 0,"
				+ "isCPNotify integer default 0,"
				+ "CPResp text,"
				+ "isServerSync integer default 0)");
		// This table has no primary key, so the same order can be stored in several rows.
		db.execSQL("create table if not exists t_OperatorSyncOrder ("
				+ "trade_id text,"
				+ "game_id text,"
				+ "order_id text,"
				+ "prd_name text,"
				+ "order_amt text,"
				+ "encode_amt text,"
				+ "oper text,"
				+ "bill_code text,"
				+ "oper_order_id text,"
				+ "order_time text,"
				+ "apn_type text,"
				+ "finish_time text,"
				+ "attach_info text,"
				+ "pay_result integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Both statements use "if not exists", so an upgrade creates only the missing tables and
		// leaves existing tables and their columns as they are.
		onCreate(db);
	}
}
