/*
 * Exposes two page-callable methods that take no arguments and each fire one of the callbacks
 * given at construction, either the pay-result callback or the exit callback.
 */
package cn.uc.paysdk.core.paytype.bankcard.network;

import android.webkit.JavascriptInterface;

import cn.uc.paysdk.core.channel.ResultCallback;

/**
 * @Description: JS回调接口实现
 * 
 */
public class BackToAndroid {
	private ResultCallback exitCallback;
	private ResultCallback payResultCallback;

	public BackToAndroid(ResultCallback exit, ResultCallback payResult) {
		exitCallback = exit;
		payResultCallback = payResult;
	}

	/**
	 * 支付结果回调
	 */
	@JavascriptInterface
	public void payCallback() {
		payResultCallback.onResult();
	}

	/**
	 * 返回游戏
	 */
	@JavascriptInterface
	public void backToGame() {
		exitCallback.onResult();
	}
}
