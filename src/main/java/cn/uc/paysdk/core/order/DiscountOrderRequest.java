/*
 * Creates a pure-discount order request: the constructor fixes the discount type, and buildParams
 * appends it to OrderRequestBase's common order fields.
 */
package cn.uc.paysdk.core.order;

import android.text.TextUtils;

import cn.uc.paysdk.core.control.PayParam;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 立减支付的下单请求
 */
public class DiscountOrderRequest extends OrderRequestBase {
	private static final String FULL_DISCOUNT_TYPE = "103";
	private static final String VOUCHER_DISCOUNT_TYPE = "104";
	/** 立减的类型(103/104)*/
	private String discountType;

	/**
	 * 构造函数
	 * 
	 * @param orderInfo
	 */
	public DiscountOrderRequest(PayParam orderInfo) throws Exception {
		super(orderInfo);
		// Checked first, so a non-empty privilege amount gives "104" even with a positive voucher
		// amount; with neither set, construction throws.
		if (!TextUtils.isEmpty(orderInfo.getPrivilegeAmount())) {
			discountType = VOUCHER_DISCOUNT_TYPE;
		} else if (orderInfo.getVoucherAmount() > 0) {
			discountType = FULL_DISCOUNT_TYPE;
		} else {	// 立减信息填写不正确
			throw new Exception("这不是一个纯立减下单");
		}
	}

	/**
	 * 构造立减支付下单请求的参数
	 * @throws JSONException 
	 */
	@Override
	public void buildParams(JSONObject jo) throws JSONException {
		// 通用下单参数
		super.buildParams(jo);
		// 立减类型
		jo.put("discount_type", discountType);
	}

	/**
	 * The service name is fixed here, while the secure mode is inherited from the base class.
	 */
	@Override
	public String getServiceName() {
		return "cn.uc.paysdk.full.discount.order.create";
	}

}
