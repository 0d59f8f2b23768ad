/*
 * Builds the gateway request that creates a WeChat-method order: the pay type is added only when
 * given, then the base class adds the PayParam fields.
 */
package cn.uc.paysdk.core.order;

import android.text.TextUtils;

import cn.uc.paysdk.core.control.PayParam;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生成微信订单的请求
 */
public class WechatOrderCreateRequest  extends OrderRequestBase {
    public static final String WECHAT_ORDER_CREATE_METHOD = "cn.uc.paysdk.wechat.order.create";

    private final String payType;

    public WechatOrderCreateRequest(PayParam param, String payType) {
        super(param);

        this.payType = payType;
    }

    @Override
    public String getServiceName() {
        return WECHAT_ORDER_CREATE_METHOD;
    }

    @Override
    public void buildParams(JSONObject data) throws JSONException {
        // A null or empty pay type leaves pay_type out entirely; unlike the wap request, no
        // operator field is added here.
        if (!TextUtils.isEmpty(payType)) {
            data.put("pay_type", payType);
        }

        super.buildParams(data);
    }
}
