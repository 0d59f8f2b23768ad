/*
 * Lets a WebView load ordinary pages itself, but hands URLs that WapH5PayUtil recognises as
 * third-party app links to the system as ACTION_VIEW intents, started from the application
 * context.
 */
package cn.uc.paysdk.core.web.bridge;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.uc.paysdk.core.order.WapH5PayUtil;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.lib.logger.Logs;

public class BridgeWebViewClient extends WebViewClient {
	private static final String TAG = "BridgeWebViewClient";
	protected WebView webView;

	public BridgeWebViewClient(WebView webView) {
		this.webView = webView;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView webView, String url) {
		Logs.d(TAG, "url =" + url);

		// Returning false lets the WebView load the URL as usual.
		if (!WapH5PayUtil.isThirdPartyAppUrl(url)) {
			return false;
		}

		try {
			Uri uri = Uri.parse(url);
			final Intent payIntent = new Intent(Intent.ACTION_VIEW, uri);
			// NEW_TASK is required because the activity is started from the application context,
			// not from an activity.
			payIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
			PaySdk.appContext.startActivity(payIntent);
		} catch (Exception e) {
			e.printStackTrace();
			Logs.e(TAG, 6042, e.getStackTrace().toString(), true, PaySdk.gameId);
			return false;
		}
		
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		Logs.d(TAG, "onReceivedError: error="+errorCode+"failingUrl:"+failingUrl);
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
	}
}
