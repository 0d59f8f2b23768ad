package cn.uc.paysdk.core;

import android.content.Context;
import android.os.Bundle;

/**
 * A payment channel plug-in that SdkRegistry loads by class name (type 5 Alipay, 6 NowPay/WeChat,
 * 7 unsupported).
 */
public interface AlipayPayer {

	/** True when the outside SDK the channel needs is present. */
	boolean isAvailable();

	int getChannelType();

	void preparePay(Context context, Bundle bundle);

	/** Starts the payment; the Bundle carries "pay_info" and the result (if any) comes back. */
	Bundle doPay(Context context, Bundle bundle);

	void release(Context context, Bundle bundle);

	int getSubType();

	String getVersion();
}
