package cn.uc.paysdk.core.web.bridge;

import java.io.ByteArrayInputStream;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import cn.uc.paysdk.core.order.WapH5PayUtil;

/**
 * The API 11+ bridge client: a third-party app link that a page loads as a sub-resource (an
 * iframe, for example) never reaches shouldOverrideUrlLoading, so it is caught here, handed to
 * the app on the UI thread, and answered with an empty body.
 */
public class ModernWebViewClient extends BridgeWebViewClient {

	public ModernWebViewClient(WebView webView) {
		super(webView);
	}

	@Override
	public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
		if (WapH5PayUtil.isThirdPartyAppUrl(url)) {
			view.post(new Runnable() {
				@Override
				public void run() {
					shouldOverrideUrlLoading(view, url);
				}
			});
			return new WebResourceResponse("text/plain", "UTF-8", new ByteArrayInputStream(new byte[0]));
		}
		return super.shouldInterceptRequest(view, url);
	}
}
