/*
 * Runs the shared part of an operator payment. pay gives each request a fresh trade id, hands it
 * to the subclass's doPay, then stores a local order record keyed by that id for the billing
 * callbacks to update. Any Throwable along the way ends in a failure notice to the CP.
 */
package cn.uc.paysdk.core.ispsdk;

import android.annotation.SuppressLint;
import android.content.Context;

import cn.uc.paysdk.core.order.notify.CPNotifyUtil;
import cn.uc.paysdk.core.order3.OperatorOrderDao;
import cn.uc.paysdk.core.order3.OperatorOrderData;
import cn.uc.paysdk.core.order3.PayRequest;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.common.util.NetworkUtil;
import cn.uc.paysdk.framework.common.util.TimeFormat;
import cn.uc.paysdk.lib.logger.Logs;

import java.util.Date;
import java.util.UUID;

public abstract class AbstractIspSdk implements IspSdk {

	private static final String TAG = "CommonISPSdkReflect";
	/**
	 * Set by pay before doPay, so subclasses can read it there; the next pay on the same instance
	 * overwrites it.
	 */
	protected String mTradeId;

	@Override
	public void pay(Context context, PayRequest data) {
		try {
			// Hyphens are removed, so the 36-character UUID text becomes 32 hex characters.
			mTradeId = UUID.randomUUID().toString().replaceAll("-", "");
			data.setTradeId(mTradeId);
			doPay(context, data);

			OperatorOrderData order = new OperatorOrderData();
			order.setTradeId(mTradeId);
			order.setGameId(data.getGameId());
			order.setOrderId(data.getCpOrderId());
			order.setPrdName(data.getProductName());
			order.setOrderAmt(data.getProductPrice() + "");
			order.setOper(getISPTypeId());
			order.setBillCode(data.getPaycode());
			order.setOrderTime(now());

			order.setApnType(NetworkUtil.getApnType(context));
			order.setAttachInfo(data.getAttachInfo());

			// Reached only when doPay returned normally; if doPay throws, no record is inserted
			// and the catch below reports failure instead.
			OperatorOrderDao.insertOrder(order);
			Logs.d(TAG, "运营商支付插入订单: " + order.toString());

			// 统计 CallOperatorSDK
			Logs.logWithGameId(TAG, "CallOperatorSDK", "oid=" + order.getTradeId() + "&amt=" + order.getOrderAmt()
					+ "&operator=" + getISPTypeId() + "&charge_point=" + order.getBillCode() + "&query_server=" + "0");
		} catch (Throwable e) {
			e.printStackTrace();
			CPNotifyUtil.notifyPayResult(PaySdk.appContext, data.getGameId(), mTradeId, data.getPaycode(), "支付出现异常",
					getISPTypeId(), false);
		}
	}

	protected abstract void doPay(Context context, PayRequest paydata);

	@SuppressLint("SimpleDateFormat")
	protected static String now() {
		return TimeFormat.format(new Date(), "yyyyMMddHHmmss");
	}

}
