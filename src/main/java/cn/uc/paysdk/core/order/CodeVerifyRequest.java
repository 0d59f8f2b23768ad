package cn.uc.paysdk.core.order;

import android.text.TextUtils;

import cn.uc.paysdk.framework.common.PaySdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: CodeVerifyRequest<br>
 * @Description: 校验code的请求<br> 
 */
public class CodeVerifyRequest implements GatewayClient.RequestBuilder{
	
	/**
	 * 校验code的服务名
	 */
	public static final String CODE_VERIFY_SERVICE = "cn.uc.paysdk.code.verify";

	/**
	 * UC支付订单号
	 */
	private final String tradeId;

	/**
	 * 待校验的code
	 */
	private final String verifyCode;
	
	/**
	 * 构造函数
	 * 
	 * @param tradeId
	 * @param verifyCode
	 */
	public CodeVerifyRequest(String tradeId, String verifyCode){
		this.tradeId = tradeId;
		this.verifyCode = verifyCode;
	}
	
	@Override
	public String getServiceName() {
		return CODE_VERIFY_SERVICE;
	}
    
	@Override
	public String getSecureMode() {
	    return PaySdk.signMode == 1 ? "RSA_BIZ" : "RSA";
	}
    
	@Override
	public void buildParams(JSONObject jo) throws JSONException {
		jo.put("trade_id", tradeId);
		// verifyCode is sent as given, with no emptiness check; a null code removes the key.
		jo.put("verify_code", verifyCode);
		jo.put("user_id",PaySdk.userId);
		// imei is omitted, not sent empty, when imei is empty, matching CodeGetRequest.
		if (!TextUtils.isEmpty(PaySdk.imei)) {
			jo.put("imei", PaySdk.imei);
		}
		jo.put("ucid", PaySdk.ucid);
	}

}
