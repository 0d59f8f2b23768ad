/*
 * Payment module that calls the bundled library directly rather than by reflection. check only
 * confirms that the library classes can be loaded, and init and exit do nothing. doPay stores the
 * trade id, context and game id in static fields, then starts the payment with a single static
 * listener. That listener reads those fields when the result arrives, so it reports against
 * whatever doPay stored last.
 */
package cn.uc.paysdk.core.ispsdk.unicom;

import android.content.Context;
import android.os.Bundle;

import cn.uc.paysdk.core.ispsdk.AbstractIspSdk;
import cn.uc.paysdk.core.order.notify.CPNotifyUtil;
import cn.uc.paysdk.core.order3.OperatorOrderDao;
import cn.uc.paysdk.core.order3.PayRequest;
import cn.uc.paysdk.core.utils.ActionLogger;
import cn.uc.paysdk.framework.log.Logger;
import cn.uc.paysdk.lib.logger.Logs;

import com.unicom.dcLoader.Utils;

public class ChinaUnicomWoCall extends AbstractIspSdk {
	
	private static final String TAG = "ChinaUnicomWoCall";
	
	/**
	 * Static because the listener is a static field and can reach only static state; each doPay
	 * overwrites all three.
	 */
	private static String sTradeId;
	private static Context sContext;
	private static String sGameId = "";
	

	@Override
	public boolean check(Context context, Bundle moduleInfo) {
		// Catching Throwable makes a missing class, including a linkage error, return false
		// instead of propagating.
		try {
			Class.forName("com.unicom.dcLoader.Utils");
			Class.forName("com.unicom.dcLoader.Utils$UnipayPayResultListener");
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
		return "4.1.3L2111B0614";
	}

	@Override
	public void init(Context context, Bundle bundle) {
	}

	@Override
	public void exit(Context context, Bundle bundle) {		
	}

	@Override
	protected void doPay(Context context, PayRequest data) {
		sTradeId = mTradeId;
		sContext = context;
		sGameId = data.getGameId();
		Utils.getInstances().pay(context, data.getPaycode(), offLineListener);
	}

	/**
	 * 支付结果回调
	 */
	private static Utils.UnipayPayResultListener offLineListener = new Utils.UnipayPayResultListener() {
		// Return code 1 is handled as success, 2 as failure and 3 as cancel, writing finish status
		// 1, 0 or 2 and notifying the game with orderInfo as the message. Any other code only logs
		// a pay_failure event.
		public void PayResult(String paycode, int returnCode, int errorCode,
				String orderInfo) {
			
			String logKey = returnCode == 1? 
					  "pay_success" : "pay_failure";
			
			String logParam = "order=" + sTradeId + "&payment=9";
			ActionLogger.logEvent(TAG, logKey, logParam);
			
			switch (returnCode) {

			case 3:
				Logs.d(TAG, "中国联通运营商SDK支付被取消 = " + orderInfo+"paycode="+paycode);
				OperatorOrderDao.updateFinishTime(sTradeId, "", now(),2);
				CPNotifyUtil.notifyPayResult(sContext, sGameId, sTradeId, paycode,
						orderInfo, "CU", true);
				break;
			case 2:
				Logs.e(TAG, 6053, "中国联通运营商SDK支付失败原因 = " + orderInfo+"paycode="+paycode,sGameId);
				OperatorOrderDao.updateFinishTime(sTradeId, "", now(),0);
				
				Logger.markFail("pay.dopay", orderInfo, "");
				
				CPNotifyUtil.notifyPayResult(sContext, sGameId, sTradeId, paycode,
						orderInfo, "CU", false);
				break;
			case 1:
				OperatorOrderDao.updateFinishTime(sTradeId, "", now(),1);
				
				CPNotifyUtil.notifyPaySuccessAsync(sContext, sGameId, "", sTradeId, paycode,
						"CU");
				
				Logger.markSuccess("pay.dopay", "");
				break;
			}
		}
	};
}
