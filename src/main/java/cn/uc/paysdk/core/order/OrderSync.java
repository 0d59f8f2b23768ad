/*
 * Reports payment outcomes back to the UC gateway through two static calls: syncNotifyCp for the
 * CP notification status and syncOrder for an operator SDK order. Each builds an anonymous
 * GatewayClient.RequestBuilder whose buildParams writes the payload. It submits that builder with
 * PaySdk.appContext and a game id, passes the returned GatewayResult to PayErrorReporter, logs a
 * success or failure line, and returns whether the sync counts as successful. The class holds no
 * state, and every call reads the current PaySdk globals.
 */
package cn.uc.paysdk.core.order;

import android.text.TextUtils;

import cn.uc.paysdk.core.model.ResponseStatus;
import cn.uc.paysdk.core.order3.OperatorOrderData;
import cn.uc.paysdk.core.utils.PayErrorReporter;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.common.util.TimeFormat;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.protocol.IShareVarsOperater;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: OrderSync<br>
 * @Description: 订单同步<br>
 */
public class OrderSync {

	/** 日志标签 */
	private static final String LOG_TAG = "OrderSync";

	/** 通知CP处理状态的同步服务名 */
	private static final String NOTIFY_SYNC_SERVICE = "cn.uc.paysdk.notify.sync";

	/** 运营商订单同步服务名 */
	private static final String UNIPAY_SYNC_SERVICE = "cn.uc.paysdk.unipay.result.sync";

	/**
	 * @desc:同步cp通知流程状态到UC网关
	 * 
	 * @param tradeId
	 *            sdk订单
	 * @param gameId
	 *            游戏id
	 * @param status
	 *            状态
	 * @return true:同步成功
	 */
	public static boolean syncNotifyCp(final String tradeId, String gameId, 
			final ResponseStatus status) {
		// status is dereferenced here before any request, so it must be non-null; tradeId and
		// gameId are passed through unchecked.
		Logs.d(LOG_TAG, "开始同步订单CP通知状态 tradeId:" + tradeId + ";status:"
				+ status.getCode());
		
		GatewayResult sucResult = GatewayClient.submit(PaySdk.appContext, 
				gameId, new GatewayClient.RequestBuilder() {
			
			@Override
			public String getSecureMode() {
			    return PaySdk.signMode == 1 ? "RSA_BIZ" : "RSA";
			}
    
			@Override
			public void buildParams(JSONObject jo) throws JSONException {

				// Only four fields are sent; a null tradeId or ucid is dropped from the payload by
				// JSONObject.put.
				jo.put("trade_id", tradeId);
				jo.put("user_id", PaySdk.userId);
				jo.put("notify_status", status.getCode());
				jo.put("ucid", PaySdk.ucid);

			}

			@Override
			public String getServiceName() {
				return NOTIFY_SYNC_SERVICE;
			}
		});
		
		PayErrorReporter.reportGatewayResult("sync.notifycp", sucResult);
		if (sucResult.isSuccess()) {
			Logs.logWithGameId(LOG_TAG, "SyncResult", 
					"oid=" + tradeId + "&rs=Succ");
		} else {
			Logs.logWithGameId(LOG_TAG, "SyncResult", 
					"oid=" + tradeId + "&rs=Fail"
					+ "&desc=" + sucResult.getCode() + 
					";msg=" + sucResult.getMessage());
		}
		// Only isSuccess counts here; unlike syncOrder, code 4108 is reported as a failure.
		return sucResult.isSuccess() ? true : false;
	}

	/** 根据订单数据生成相应的JSONObject请求数据 */
	private static void fillSyncOrderData(OperatorOrderData ooData,
			JSONObject jo) throws JSONException{
		// Does nothing when either argument is null, so the request then carries no parameters
		// from this method.
		if (ooData != null && jo != null) {
			jo.put("trade_id",
					ooData.getTradeId());
			jo.put("order_id",
					ooData.getOrderId());
			jo.put("prd_name",
					ooData.getPrdName());
			jo.put("order_amt", 
					ooData.getOrderAmt());
			jo.put("oper", ooData.getOper());
			jo.put("bill_code",
					ooData.getBillCode());
			jo.put("oper_order_id",
					ooData.getOperOrderId());
			jo.put("order_time",
					ooData.getOrderTime());
			// An empty finish time is replaced by the current time in yyyyMMddHHmmss form, so a
			// finish time is still sent.
			String finishTime = ooData.getFinishTime();
			if (TextUtils.isEmpty(finishTime)) {
				finishTime = TimeFormat.format(
						new Date(), "yyyyMMddHHmmss");
			}
			jo.put("finish_time", finishTime);
			jo.put("apn_type",
					ooData.getApnType());
			jo.put("order_status",
					ooData.getOrderStatus());
			jo.put("game_id", ooData.getGameId());
			// 用户id
			jo.put("user_id", PaySdk.userId);
			// 游戏 sdk的版本号
			jo.put("game_sdk_ver",
					PaySdk.gameSdkVersion);
			// 支付sdk版本号
			jo.put("pay_sdk_ver",
					PaySdk.SDK_VERSION);

			// 渠道id
			jo.put("channel_id",
					PaySdk.channelId);

			// 设备的电话号码
			jo.put("phone",
					PaySdk.maskedPhone);
			// 设置国际移动用户识别码
			jo.put("imsi",
					PaySdk.imsi);
			// 设置国际移动设备识别码
			jo.put("imei",
					PaySdk.imei);
			// 设置mac地址
			jo.put("mac",
					PaySdk.mac);
			// 设置手机型号
			jo.put("model",
					PaySdk.model);
			// 设置设备系统
			jo.put("os", 
					PaySdk.platform);
			// 设置设备系统版本号
			jo.put("os_ver",
					PaySdk.osVersion);
			// 设置设备的运营商类型
			jo.put("ci",
					PaySdk.deviceOsName);
			// 设置iccid
			jo.put("iccid",
					PaySdk.iccid);

			// Unlike OrderRequestBase, the device fields above are put without empty checks, and
			// ucid and utdid come from PaySdk rather than IShareVarsOperater.
			jo.put("ucid", PaySdk.ucid);
			jo.put("utdid", PaySdk.utdid);

			// 以共享变量中的iccid覆盖上面的值
			jo.put("iccid", IShareVarsOperater.getICCID());
		}
	}
	
	/**
	 * @desc:同步运营商SDK支付订单到服务器
	 * 
	 * @param ooData 订单数据
	 * @return true:同步成功
	 */
	public static boolean syncOrder(final OperatorOrderData ooData) {
		// Starts false, so null order data returns false without contacting the gateway.
		boolean rs = false;
		if (ooData != null) {
			
		    Logs.d(LOG_TAG, "开始同步运营商SDK支付订单 tradeId:" + ooData.getTradeId());
		    GatewayResult sucResult = GatewayClient.submit(PaySdk.appContext, 
		    		ooData.getGameId(), new GatewayClient.RequestBuilder() {
		    	
				@Override
				public String getSecureMode() {
				    return PaySdk.signMode == 1 ? "RSA_BIZ" : "RSA";
				}
                
				@Override
				public void buildParams(JSONObject jo) throws JSONException {
					fillSyncOrderData(ooData, jo);
				}

				@Override
				public String getServiceName() {
					return UNIPAY_SYNC_SERVICE;
				}
			});
			// The reporter receives the raw result before the 4108 check turns that code into a
			// successful return.
			PayErrorReporter.reportGatewayResult("sync.order.proc", sucResult);
			// 错误码4108同样视为同步成功
			if (sucResult.isSuccess()
					|| sucResult.getCode() == 4108) {				
				rs = true;
			}
		    // Logs the game-id line with "rs=Succ" for a success or 4108; otherwise it logs the
		    // code and message.
		    if (rs) {
		    	Logs.logWithGameId(LOG_TAG, "SyncResult", 
						"oid=" + ooData.getTradeId() + "&rs=Succ");
		    } else {
		    	Logs.logWithGameId(LOG_TAG, "SyncResult", 
						"oid=" + ooData.getTradeId() + "&rs=Fail"
						+ "&desc=" + sucResult.getCode() + 
						";msg=" + sucResult.getMessage());
		    }
		} else {
			Logs.d(LOG_TAG, "订单数据为空");
		}
		return rs;
	}
}
