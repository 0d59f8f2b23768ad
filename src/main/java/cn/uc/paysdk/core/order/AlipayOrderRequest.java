/*
 * Builds the order-creation request for Alipay-family pay methods on top of the shared order
 * request base. It adds Huabei, quick-sign and contract fields to the JSON body, and it picks the
 * gateway service name from the order's pay method.
 */
package cn.uc.paysdk.core.order;

import android.text.TextUtils;

import cn.uc.paysdk.core.control.PayParam;
import cn.uc.paysdk.core.model.PayMethod;
import cn.uc.paysdk.core.model2.AlipaySignInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayOrderRequest extends OrderRequestBase {

    public static final String ALIPAY_ORDER_SERVICE = "cn.uc.paysdk.alipay.order.create";

    public static final String BANK_ORDER_SERVICE = "cn.uc.paysdk.bank.order.create";

    public static final String ALIPAY_QUICK_ORDER_SERVICE = "cn.uc.paysdk.alipay.quick.order.create";

    public static final String FLAG_YES = "Y";

    public static final String FLAG_NO = "N";

    private static final String LEGACY_ALIPAY_ORDER_SERVICE = "cn.uc.paysdk.alipay.order.create";

    public AlipayOrderRequest(PayParam param) {
        super(param);
    }

    @Override
    public void buildParams(JSONObject data) throws JSONException {
        super.buildParams(data);

        AlipaySignInfo info = AlipaySignInfo.getCurrent();
        String direct = orderInfo.getPayType();//1:直连

        if (PayMethod.HUABEI.getName().equals(orderInfo.getPayMethods())) {
            data.put("use_huabei", FLAG_YES);
        } else {
            data.put("use_huabei", FLAG_NO);
        }

        // Pay type "1" means direct pay and skips both the sign flag and the contract handling. A
        // null or empty pay type takes this non-direct branch.
        if (TextUtils.isEmpty(direct) || !direct.equalsIgnoreCase("1")) {

            boolean alipayQuick = orderInfo.isUseAlipayQuick();
            if (alipayQuick) {
                // sign_flag is only ever sent as Y. When quick pay is off, the key is left out
                // instead of being set to N.
                data.put("sign_flag", FLAG_YES);
            }

            if (info != null) {
                // sign pack 获取info 然后put（contract_id,info）。
                if (orderInfo.getPayMethods().equals(PayMethod.ALIPAY_211.getName())) {
                    data.put("contract_id", info.getContractId());
                }

                // The contract id is stored on orderInfo for any pay method whenever sign info
                // exists, although it is only put into the request for ALIPAY_211.
                orderInfo.setContractId(info.getContractId());
            }
        }
    }

    @Override
    public String getServiceName() {
        if (orderInfo.getPayMethods().equals(PayMethod.ALIPAY_207.getName())) {
            return ALIPAY_ORDER_SERVICE;
        } else if (orderInfo.getPayMethods().equals(PayMethod.ALIPAY_211.getName())) {
            return ALIPAY_QUICK_ORDER_SERVICE;
        } else if (orderInfo.getPayMethods().equals(PayMethod.HUABEI.getName())) {
            // This constant holds the same string as ALIPAY_ORDER_SERVICE, so Huabei orders use
            // the same service name as ALIPAY_207.
            return LEGACY_ALIPAY_ORDER_SERVICE;
        }

        // Any other pay method falls back to the bank order service.
        return BANK_ORDER_SERVICE;
    }
}
