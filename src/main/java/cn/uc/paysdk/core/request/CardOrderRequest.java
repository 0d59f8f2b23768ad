/*
 * Builds the gateway request that creates a recharge-card order. The card type, number, password
 * and value are copied from PayParam when the request is created, and buildParams adds them before
 * the base class adds the common order fields.
 */
package cn.uc.paysdk.core.request;

import cn.uc.paysdk.core.order.OrderRequestBase;
import cn.uc.paysdk.core.control.PayParam;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 充值卡支付
 */
public class CardOrderRequest extends OrderRequestBase {

    public static final String CARD_ORDER_METHOD = "cn.uc.paysdk.card.order.create";

    public static final String PAY_TYPE = "pay_type";
    public static final String CARD_NO = "card_no";
    public static final String CARD_PWD = "card_pwd";
    public static final String CARD_VALUE = "card_value";

    private final String payType;
    private String cardNo = null;
    private String cardPwd = null;
    private String cardValue = null;

    /**
     * The values are read once here, so later changes to the PayParam are not seen by this
     * request.
     */
    public CardOrderRequest(PayParam param) {
        super(param);
        payType = param.getCardType();
        cardNo = param.getRechargeCardNo();
        cardPwd = param.getRechargeCardPassword();
        cardValue = param.getRechargeCardValue();
    }

    @Override
    public String getServiceName() {
        return CARD_ORDER_METHOD;
    }

    @Override
    public void buildParams(JSONObject params) throws JSONException {
        params.put(PAY_TYPE, payType);
        params.put("card_no", cardNo);
        params.put("card_pwd", cardPwd);
        params.put("card_value", cardValue);
        super.buildParams(params);
    }
}
