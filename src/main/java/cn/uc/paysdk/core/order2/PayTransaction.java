/*
 * Base class for payment flows that holds the Context and PayParam shared by subclasses.
 * Subclasses begin payment through startPay with a PayCallback and free their resources through
 * release.
 */
package cn.uc.paysdk.core.order2;

import android.content.Context;

import cn.uc.paysdk.core.control.PayController.PayCallback;
import cn.uc.paysdk.core.control.PayParam;

/**
 * 支付事务的基类
 * 
 */
public abstract class PayTransaction {

	protected final Context context;
	protected final PayParam payParam;
	public PayTransaction(Context context, PayParam payParam) {
		this.context = context;
		this.payParam = payParam;
	}

	public abstract void startPay(PayCallback callback);
	
	public abstract void release();
}
