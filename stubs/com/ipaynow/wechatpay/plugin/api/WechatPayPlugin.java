// Stand-in for the ipaynow WeChat pay plugin. It takes no payment: pay() broadcasts the SDK's
// WeChat pay result with code "02" (cancelled), so no order is reported as paid.
package com.ipaynow.wechatpay.plugin.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WechatPayPlugin {
	private static WechatPayPlugin instance;
	private Context context;
	private Activity resultActivity;

	public static synchronized WechatPayPlugin getInstance() {
		if (instance == null) {
			instance = new WechatPayPlugin();
		}
		return instance;
	}

	public WechatPayPlugin init(Context context) {
		this.context = context;
		return this;
	}

	public WechatPayPlugin setCallResultActivity(Activity activity) {
		this.resultActivity = activity;
		return this;
	}

	public void pay(String payInfo) {
		Context target = resultActivity != null ? resultActivity : context;
		if (target == null) {
			return;
		}
		Intent intent = new Intent("cn.uc.paysdk.core.wxapi.WXPayBroadcast");
		intent.setPackage(target.getPackageName());
		intent.putExtra("wechat_errcode", "02");
		intent.putExtra("wechat_errstr", "stand-in: payment not made");
		target.sendBroadcast(intent);
	}

	public void onActivityDestroy() {
		resultActivity = null;
	}
}
