/*
 * Serves as the bridge object that page JavaScript reaches under JS_BRIDGE_NAME, and each method
 * passes its strings unchanged to one of two callbacks given at construction. RealNameWebView
 * matches hosts against TRUSTED_HOSTS, whole and ignoring case, before it installs this bridge.
 */
package cn.uc.paysdk.core.realname;

import android.webkit.JavascriptInterface;

import cn.uc.paysdk.core.channel.ResultCallback;

/**
 * @Description: JS回调Android接口定义
 */
public class JsCallBackToAndroid {
	/**
	 * JS对象名称
	 */
	public static final String JS_BRIDGE_NAME = "UGPSDK";
	/**
	 * 可信域名列表
	 */
	public static final String[] TRUSTED_HOSTS = new String[]{
		"test.open.vendor.example",
		"id.vendor.example",
		"open.vendor.example",
		"api.open.vendor.example"
	};
	private ResultCallback alipayAuthCallback;
	private ResultCallback authResultCallback;

	public JsCallBackToAndroid(ResultCallback alipayAuth, ResultCallback authResult) {
		alipayAuthCallback = alipayAuth;
		authResultCallback = authResult;
	}

	/**
	 * 支付宝授权
	 */
	@JavascriptInterface
	public void alipayAuth(String alipayAuthStr, String jsCallback) {
		// Both strings go on in this order, and RealNameWebView reads them as params[0] and
		// params[1].
		alipayAuthCallback.onResult(alipayAuthStr, jsCallback);
	}

	/**
	 * 支付宝授权结果
	 */
	@JavascriptInterface
	public void authResult(String authResult) {
		authResultCallback.onResult(authResult);
	}
}
