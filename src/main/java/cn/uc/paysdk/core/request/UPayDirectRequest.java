/*
 * Builds the direct-order gateway request, adding the privilege id and amount only when they are
 * set, then the base order fields.
 */
package cn.uc.paysdk.core.request;

import android.text.TextUtils;

import cn.uc.paysdk.core.order.OrderRequestBase;
import cn.uc.paysdk.core.control.PayParam;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 直接下单
 */
public class UPayDirectRequest extends OrderRequestBase {

    /**
     * 直接下单
     */
    public static final String UPAY_DIRECT_METHOD = "cn.uc.paysdk.upay.direct";

    public UPayDirectRequest(PayParam param) {
        super(param);
    }

    @Override
    public String getServiceName() {
        return UPAY_DIRECT_METHOD;
    }

    @Override
    public void buildParams(JSONObject params) throws JSONException {
        // An empty or null privilege id or amount is left out entirely rather than sent as an
        // empty value. orderInfo comes from the base class.
        if (!TextUtils.isEmpty(orderInfo.getPrivilegeId())) {
            params.put("privilege_id", orderInfo.getPrivilegeId());
        }
        if (!TextUtils.isEmpty(orderInfo.getPrivilegeAmount())) {
            params.put("privilege_amount", orderInfo.getPrivilegeAmount());
        }
        super.buildParams(params);
    }

}
