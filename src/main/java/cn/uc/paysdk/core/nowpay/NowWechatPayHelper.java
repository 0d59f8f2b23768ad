/*
 * Starts and stops a payment through the payer registered in SdkRegistry under key 6.
 * startWechatPay posts its work to AppConfig.UiHandler, wraps payInfo in a Bundle under "pay_info"
 * and calls doPay. A missing payer is logged with code 6058 and any exception with code 6059, so
 * nothing is thrown to the caller. closePay releases the same payer if it is registered.
 */
package cn.uc.paysdk.core.nowpay;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.paysdk.core.AlipayPayer;
import cn.uc.paysdk.core.service.SdkRegistry;
import cn.uc.paysdk.lib.config.AppConfig;
import cn.uc.paysdk.lib.logger.Logs;

public class NowWechatPayHelper {
	private static final String TAG = "NowWechatSDKPay";

	public static void startWechatPay(final Activity act,
			final String payInfo) {

		AppConfig.UiHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// 发送请求前，检查有无已经注册的实现，并调用。
					AlipayPayer paynow = SdkRegistry
							.getInstance().getSdk(6);
					if (paynow == null) {
						Logs.e(TAG, 6058,
								"现在微信支付方式不存在!实例化失败", "");
					} else {
						Bundle data = new Bundle();
						data.putString("pay_info", payInfo);
						paynow.doPay(act, data);
					}
				} catch (Exception ex) {
					Logs.e(TAG, 6059,
							"调用现在微信支付函数失败 :" + ex.getMessage(), "");
					ex.printStackTrace();
				}
			}
		});

	}

	public static void closePay() {
		AlipayPayer paynow = SdkRegistry.getInstance().getSdk(6);
		if(paynow!=null){
			paynow.release(null, null);	
		}
		
	}
}
