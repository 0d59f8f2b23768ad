/*
 * Builds the request that unbinds an Alipay quick-pay contract, sending the contract id held on
 * orderInfo to the unbind service.
 */
package cn.uc.paysdk.core.order;

import android.text.TextUtils;

import cn.uc.paysdk.core.control.PayParam;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayUnbindRequest extends OrderRequestBase {

    public static final String UNBIND_SERVICE = "cn.uc.paysdk.alipayquick.unbind";

    public AlipayUnbindRequest(PayParam param) {
        super(param);
    }

    @Override
    public String getServiceName() {
        return UNBIND_SERVICE;
    }

    @Override
    public void buildParams(JSONObject data) throws JSONException {
        String contractId = orderInfo.getContractId();
        // A null or empty contract id sends no contract_id key at all. The base fields are added
        // only after this key.
        if (!TextUtils.isEmpty(contractId)) {
            data.put("contract_id", contractId);
        }
        super.buildParams(data);
    }

}
