package cn.uc.paysdk.core.order;

import android.text.TextUtils;

import cn.uc.paysdk.framework.common.PaySdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: CodeGetRequest<br>
 * @Description: 获取code的请求<br>
 */
public class CodeGetRequest implements GatewayClient.RequestBuilder{
	
	/**
	 * 获取code的服务名
	 */
	public static final String CODE_GET_SERVICE = "cn.uc.paysdk.code.get";

	/**
	 * UC支付订单号
	 */
	private final String tradeId;
	
	/**
	 * 构造函数
	 * 
	 * @param tradeId
	 */
	public CodeGetRequest(String tradeId) {
		this.tradeId = tradeId;
	}
	
	@Override
	public String getServiceName() {
		return CODE_GET_SERVICE;
	}
    
	@Override
	public String getSecureMode() {
	    return PaySdk.signMode == 1 ? "RSA_BIZ" : "RSA";
	}
    
	@Override
	public void buildParams(JSONObject jo) throws JSONException {
		// trade_id, user_id and ucid are always written, dropped only if null. imei is added only
		// when imei is non-empty.
		jo.put("trade_id", tradeId);
		jo.put("user_id", PaySdk.userId);
		
		if (!TextUtils.isEmpty(PaySdk.imei)) {
			jo.put("imei", PaySdk.imei);
		}
		jo.put("ucid", PaySdk.ucid);
	}

}
