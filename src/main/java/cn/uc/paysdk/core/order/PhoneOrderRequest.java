/*
 * Builds the body for a phone recharge order under its own service name. Its fields are added
 * after the superclass's, so they replace any same-named ones: phone only when a number is given,
 * operator and the PaySdk iccid always.
 */
package cn.uc.paysdk.core.order;

import android.text.TextUtils;

import cn.uc.paysdk.core.control.PayParam;
import cn.uc.paysdk.framework.common.PaySdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机充值下单
 */
public class PhoneOrderRequest extends OrderRequestBase {

    public static final String ACTION_CREATE_PHONE_ORDER = "cn.uc.paysdk.phone.order.create";
    private final String operator;
    private final String phoneNumber;

    public PhoneOrderRequest(PayParam param, String operator, String phoneNumber) {
        super(param);
        this.operator = operator;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public String getServiceName() {
        return ACTION_CREATE_PHONE_ORDER;
    }

    @Override
    public void buildParams(JSONObject data) throws JSONException {
        super.buildParams(data);
        // A null or empty number is left out rather than sent blank.
        if (!TextUtils.isEmpty(phoneNumber)) {
            data.put("phone", phoneNumber);
        }
        data.put("operator", operator);
        data.put("iccid", PaySdk.iccid);
    }
}
