// Stand-in for the ipaynow pay plugin. It takes no payment: pay() broadcasts the SDK's WeChat
// pay result with code "02" (cancelled), so no order is reported as paid.
package com.ipaynow.plugin.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

public class IpaynowPlugin {
	private static IpaynowPlugin instance;
	private Context context;
	private Activity resultActivity;

	public static synchronized IpaynowPlugin getInstance() {
		if (instance == null) {
			instance = new IpaynowPlugin();
		}
		return instance;
	}

	public static void pay(Activity activity, String payInfo) {
		getInstance().init(activity);
		getInstance().setCallResultActivity(activity);
		getInstance().pay(payInfo);
	}

	public static void setPayLoading(ProgressDialog progress) {
	}

	public IpaynowPlugin init(Context context) {
		this.context = context;
		return this;
	}

	public IpaynowPlugin setCallResultActivity(Activity activity) {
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
}
