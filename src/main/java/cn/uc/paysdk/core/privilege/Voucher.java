/*
 * A Privilege subtype for vouchers that adds a superposition flag, which ReduceInfo checks against
 * FLAG_YES to decide stacking, along with a status, an expiry and a minimum order amount. Its name
 * is kept in its own field. Availability is worked out against the order amount in the PayParam
 * cached for PaySdk.gameId, so that amount must be set before ReduceInfo picks vouchers.
 */
package cn.uc.paysdk.core.privilege;

import android.text.TextUtils;

import cn.uc.paysdk.core.ui.PayParamCache;
import cn.uc.paysdk.framework.common.PaySdk;

import java.math.BigDecimal;

/**
 * 代金券
 */
public class Voucher extends Privilege {
    public static final String STATUS_UNAVAILABLE = "B";    //码状态: 不可用
    public static final String FLAG_YES = "1";
    public static final String FLAG_NO = "0";

    // 可叠加
    private String superposition;
    private String expireDate;
    private String status;
    private String name2;
    private String minOrderAmount;

    /**
     * @see Privilege#getName()
     */
    @Override
    public String getName() {
        // getName and setName use name2, so the inherited name field that toString prints is not
        // set through them.
        return name2;
    }

    /**
     * @see Privilege#setName(String)
     */
    @Override
    public void setName(String name) {
        this.name2 = name;
    }

    public String getSuperposition() {
        return superposition;
    }

    public void setSuperposition(String superposition) {
        this.superposition = superposition;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMinOrderAmount() {
        // An empty or null minimum reads as "0".
        return TextUtils.isEmpty(minOrderAmount) ? "0" : minOrderAmount;
    }

    public void setMinOrderAmount(String minOrderAmount) {
        this.minOrderAmount = minOrderAmount;
    }

    /**
     * 码可用
     */
    @Override
    public boolean isAvailable() {
        boolean available = false;
        if (!STATUS_UNAVAILABLE.equals(getStatus())) {
            if (FLAG_YES.equals(getSuperposition()) || TextUtils.isEmpty(getMinOrderAmount())) {
                available = true;
            } else {
                // Both sides are rounded to two decimals, half up, before comparing: a minimum of
                // "20" against an order of "19.99" is unavailable, and against "20.00" it is
                // available. The order amount must be a valid decimal string.
                BigDecimal min = new BigDecimal(getMinOrderAmount()).setScale(2, BigDecimal.ROUND_HALF_UP);
                String amtStr = PayParamCache.getPayParam(PaySdk.gameId).getOrderAmount();
                BigDecimal amount = new BigDecimal(amtStr).setScale(2, BigDecimal.ROUND_HALF_UP);

                //订单金额大于等于最低支付金额
                if (amount.compareTo(min) >= 0) {
                    available = true;
                }
            }
        }

        return available;
    }
}
