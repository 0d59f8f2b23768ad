package cn.uc.paysdk.core.paytype.bankcard.network;

import android.os.Bundle;

import cn.uc.paysdk.core.order.BaseApiRequest;
import cn.uc.paysdk.face.commons.SDKError;

import org.json.JSONException;

/**
 * @Description: 银行卡查询解绑请求
 * 
 */
public class BankCardRequest extends BaseApiRequest {

	/**
	 * @param what
	 *            请求类型
	 * @param extras
	 *            传递的参数
	 */
	public BankCardRequest(int what, Bundle extras) {
		super();
		this.bizCode = what;
		this.extras = extras;
	}

	@Override
	protected void prepareParams() {
		// Only 65672 (query) and 65673 (unbind) set a service name. Any other code leaves
		// serviceName as BaseApiRequest set it.
		if (bizCode == 65672) {
			this.serviceName = "cn.uc.paysdk.bankquick.query";
		} else if (bizCode == 65673) {
			this.serviceName = "cn.uc.paysdk.bankquick.unbind";
		}
	}

	@Override
	protected String buildRequestBody(String jsonParams) throws JSONException,
			SDKError {
		// The JSON params are sent as the body unchanged.
		return jsonParams;
	}

}
