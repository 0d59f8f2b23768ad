/*
 * Reflection-based payment module for the same library API as the direct version. check loads the
 * utility and listener classes into static fields. doPay fetches the singleton through
 * getInstances, wraps a fresh InvocationHandler in a proxy of the listener interface and calls pay
 * on the singleton. The handler keeps its own payment's context and game id, while the trade id is
 * read from a static field at callback time. check has to succeed first, because doPay uses the
 * class fields it sets.
 */
package cn.uc.paysdk.core.ispsdk.unicom;

import android.content.Context;
import android.os.Bundle;

import cn.uc.paysdk.core.ispsdk.AbstractIspSdk;
import cn.uc.paysdk.core.order.notify.CPNotifyUtil;
import cn.uc.paysdk.core.order3.OperatorOrderDao;
import cn.uc.paysdk.core.order3.PayRequest;
import cn.uc.paysdk.core.utils.ActionLogger;
import cn.uc.paysdk.core.utils.ReflectUtil;
import cn.uc.paysdk.framework.log.Logger;
import cn.uc.paysdk.lib.logger.Logs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ChinaUnicomWoV2_1_1Reflect extends AbstractIspSdk {
	
	private static final String TAG = "ChinaUnicomWoV2_1_1Reflect";
	
	/**
	 * 当前交易订单号，用于异步通知
	 */
	private static String sTradeId;
	/**
	 * Null until check succeeds, and shared by every instance.
	 */
	private static Class<?> sClassUtils;
	private static Class<?> sClassUnipayPayResultListener;
	

	@Override
	public boolean check(Context context, Bundle moduleInfo) {
		try {
			sClassUtils = Class.forName("com.unicom.dcLoader.Utils");
			sClassUnipayPayResultListener = Class.forName("com.unicom.dcLoader.Utils$UnipayPayResultListener");
			Logs.logWithGameId(TAG, "checkModule", "module=chinaUnicomWo&rs=Succ");
			return true;
		} catch (Throwable e) {
			Logs.logWithGameId(TAG, "checkModule", "module=chinaUnicomWo&rs=Fail&desc=" + e.getMessage());
			return false;
		}
	}

	@Override
	public int getISPType() {
		return 4;
	}

	@Override
	public String getISPTypeId() {
		return "CU";
	}

	@Override
	public int getVersion() {
		return 0;
	}

	@Override
	public String getVersionName() {
		return "4.0.2L2111B0721";
	}

	@Override
	public void init(Context context, Bundle bundle) {
	}

	@Override
	public void exit(Context context, Bundle bundle) {		
	}

	@Override
	protected void doPay(Context context, PayRequest data) {
		// Stored statically because the static nested handler reads sTradeId only when the result
		// arrives, so a later doPay replaces it.
		sTradeId = mTradeId;
		// 获取单例
		Object utils = ReflectUtil.invokeStatic(sClassUtils, "getInstances", new Object[0]);
		Class<?>[] clsUnicomPayListener = new Class<?>[] {sClassUnipayPayResultListener};
		Object proxy = Proxy.newProxyInstance(getClass().getClassLoader(), clsUnicomPayListener, new UnipayPayResultListener(context, data.getGameId()));
		// pay is looked up by the exact signature Context, String and listener class, which the
		// proxy's interface satisfies.
		ReflectUtil.invokeMethod(utils, "pay", new Class<?>[]{Context.class, String.class, sClassUnipayPayResultListener}, new Object[]{context, data.getPaycode(), proxy});
	}

	private static class UnipayPayResultListener implements InvocationHandler {

		private Context mContext;
		private String mGameId;

		public UnipayPayResultListener(Context context, String gameId) {
			this.mContext = context;
			this.mGameId = gameId;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			Object ret = null;
			
			String methodName = method.getName();
			// Only PayResult with exactly four arguments is handled; the two Integers unbox to
			// int, and every call, handled or not, returns null.
			if ("PayResult".equals(methodName) && args != null && args.length == 4) {
				PayResult((String)args[0], (Integer)args[1], (Integer)args[2], (String)args[3]);
			}
			return ret;
		}
		
		/**
		 * Same mapping as the direct listener: 1 writes status 1 and notifies success
		 * asynchronously, 2 writes 0 and notifies failure, and 3 writes 2 and notifies a cancel.
		 * For example returnCode 2 with orderInfo info logs pay_failure, marks pay.dopay failed
		 * with info and sends info to the game with flag false.
		 */
		public void PayResult(String paycode, int returnCode, int errorCode, String orderInfo) {
			
			String logKey = returnCode == 1? 
					  "pay_success" : "pay_failure";
					  
			String logParam = "order=" + sTradeId + "&payment=9";
			ActionLogger.logEvent(TAG, logKey, logParam);
			
			switch (returnCode) {

			case 3:
				Logs.d(TAG, "中国联通运营商SDK支付被取消 = " + orderInfo+"paycode="+paycode);
				OperatorOrderDao.updateFinishTime(sTradeId, "", now(),2);
				CPNotifyUtil.notifyPayResult(mContext, mGameId, sTradeId, paycode,
						orderInfo, "CU", true);
				break;
			case 2:
				// The last argument here is an empty game id, whereas the notifications below pass
				// mGameId.
				Logs.e(TAG, 6053, "中国联通运营商SDK v2.1.1支付失败原因 = " + orderInfo+"paycode="+paycode,"");
				OperatorOrderDao.updateFinishTime(sTradeId, "", now(),0);
				
				Logger.markFail("pay.dopay", orderInfo, "");
				
				CPNotifyUtil.notifyPayResult(mContext, mGameId, sTradeId, paycode,
						orderInfo, "CU", false);
				break;
			case 1:
				OperatorOrderDao.updateFinishTime(sTradeId, "", now(),1);
				
				CPNotifyUtil.notifyPaySuccessAsync(mContext, mGameId, "", sTradeId, paycode,
						"CU");
				
				Logger.markSuccess("pay.dopay", "");
				break;
			}
		}		
	}
}
