/*
 * Bank quick-pay order request: it names the create API and adds card fields to the params before
 * the base class adds its own.
 */
package cn.uc.paysdk.core.order;

import android.text.TextUtils;

import cn.uc.paysdk.core.control.PayParam;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡快捷支付下单请求
 */
public class BankQuickOrderRequest extends OrderRequestBase {

    /**
     * 接口名称
     */
    public static final String ORDER_CREATE_API = "cn.uc.paysdk.bankquick.order.create";

    public BankQuickOrderRequest(PayParam orderInfo) {
        super(orderInfo);
    }

    @Override
    public String getServiceName() {
        return ORDER_CREATE_API;
    }

    @Override
    public void buildParams(JSONObject params) throws JSONException {
        String bindId = this.orderInfo.getBindId();
        String cardNo = this.orderInfo.getCardNo();
        String cardType = this.orderInfo.getCardType();
        // A bind id takes precedence: when it is present, card_no is never sent, and card_type is
        // sent only if it is non-empty and not "0". Without a bind id, card_no is sent if
        // non-empty; with neither, no card field is added.
        if (!TextUtils.isEmpty(bindId)) {
            params.put("bind_id", bindId);
            if (!TextUtils.isEmpty(cardType) && !cardType.equals("0")) {
                params.put("card_type", cardType);
            }
        } else if (!TextUtils.isEmpty(cardNo)) {
            params.put("card_no", cardNo);
        }

        super.buildParams(params);
    }
}
