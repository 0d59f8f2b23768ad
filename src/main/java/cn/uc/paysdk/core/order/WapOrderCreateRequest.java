/*
 * Builds the gateway request that creates a wap order: the base class receives the PayParam, and
 * buildParams adds the pay type and the SIM operator before the base class adds its own fields.
 */
package cn.uc.paysdk.core.order;

import cn.uc.paysdk.core.control.PayParam;
import cn.uc.paysdk.framework.common.PaySdk;

import org.json.JSONException;
import org.json.JSONObject;

public class WapOrderCreateRequest  extends OrderRequestBase {

    public static final String WAP_ORDER_CREATE_METHOD = "cn.uc.paysdk.wap.order.create";

    private final String payType;

    public WapOrderCreateRequest(PayParam param, String payType) {
        super(param);

        this.payType = payType;
    }

    @Override
    public String getServiceName() {
        return WAP_ORDER_CREATE_METHOD;
    }

    @Override
    public void buildParams(JSONObject data) throws JSONException {
        // These keys are put first; JSONObject.put replaces existing keys, so any of them also
        // written by the base class would end up with the base value.
        data.put("pay_type", payType);

        data.put("operator", PaySdk.simOperator);

        super.buildParams(data);
    }
}
