/*
 * Hosts the card-payment page in a white frame with a thin progress bar at the top and a close
 * button, and turns the page's callbacks and back or close actions into pay results. The page
 * reaches native code through an "App" bridge. Its cancel callback runs dismiss(false), and its
 * close callback finishes the SDK activity on the UI thread. closeView detaches and destroys the
 * web view and clears the pay flags. dismiss uses closed to call queryOrder at most once per
 * instance, whether triggered from the page, onShow or closeView.
 */
package cn.uc.paysdk.core.paytype.bankcard;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.uc.paysdk.core.channel.ResultCallback;
import cn.uc.paysdk.core.control.PayController;
import cn.uc.paysdk.core.control.SdkViewCtrl;
import cn.uc.paysdk.core.paytype.bankcard.network.BackToAndroid;
import cn.uc.paysdk.core.ui.BankFrameLayout;
import cn.uc.paysdk.core.ui.PayResultCallback;
import cn.uc.paysdk.core.ui.util.DrawableLoader;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.core.web.bridge.BridgeWebViewClient;
import cn.uc.paysdk.core.web.bridge.ModernWebViewClient;
import cn.uc.paysdk.lib.logger.Logs;

public class BankCardWebView extends BankFrameLayout {
	private static final String TAG = "MyWebView";

	private ProgressBar progressBar;
	private WebView webView = null;
	private ResultCallback cancelCallback, closeCallback;
	/**
	 * Set by the first dismiss and never reset afterwards, which blocks later order queries.
	 */
	private boolean closed = false;

	public BankCardWebView(Context context, String url, PayResultCallback payProResultView) {
		super(context);
		// Set before anything here can call onPayResult or queryOrder.
		this.setPayProResultView(payProResultView);
		// The web view is added first, so the progress bar and close button, added after it, draw
		// above it in this FrameLayout.
		initWebView(context, url);
		initProgressBar(context);
		this.setBackgroundColor(Color.WHITE);
		initCloseButton(context);
		BankCardUtils.enabled = true;
		closed = false;
	}

	private void initProgressBar(Context context) {
		// Horizontal bar, 6 scaled units tall at the top; max 100 matches the 0–100 progress
		// WebChromeClient reports.
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		LayoutParams mLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				ViewUtils.scaleHeight(6), Gravity.TOP);
		progressBar.setLayoutParams(mLayoutParams);
		this.addView(progressBar);
		progressBar.setMax(100);
	}

	@SuppressLint({ "SetJavaScriptEnabled" })
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initWebView(Context context, String url) {
		webView = new WebView(context.getApplicationContext());
		addView(webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setNeedInitialFocus(true);
		webSettings.setSaveFormData(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setSupportMultipleWindows(true);
		// set layout
		webSettings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.NORMAL);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setSavePassword(false);

		// Runs before the bridge is registered. Below API 11 removeJavascriptInterface does not
		// exist, so the method returns early.
		removeJsInterfaces(webView);
		registerJsBridge(webView);

		BridgeWebViewClient webViewClient;
		// Strictly greater than HONEYCOMB: API 12 and up get ModernWebViewClient, while API 11 and
		// below get BridgeWebViewClient.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) {
			webViewClient = new ModernWebViewClient(webView);
		} else {
			webViewClient = new BridgeWebViewClient(webView);
		}
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView webView, int progress) {
				super.onProgressChanged(webView, progress);
				if (progressBar != null) {
					// The bar is shown on every update and hidden at 100, so it reappears when the
					// next load starts reporting.
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(progress);
					if (progress == 100) {
						progressBar.setVisibility(View.GONE);
					}
				}
			}
		});

		webView.loadUrl(url);
	}

	private void registerJsBridge(WebView mWebView) {
		// Both callbacks are null when the constructor calls this, so the bridge is registered
		// there under the name "App".
		if (mWebView != null && (closeCallback == null || cancelCallback == null)) {
			createCallbacks();
			mWebView.addJavascriptInterface(new BackToAndroid(closeCallback, cancelCallback), "App");
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void removeJsInterfaces(WebView mWebView) {
		if (mWebView != null) {
			if (Build.VERSION.SDK_INT < 11)
				return;
			// These names can be registered by the platform WebView itself, so they are removed
			// before the page loads.
			mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
			mWebView.removeJavascriptInterface("accessibility");
			mWebView.removeJavascriptInterface("accessibilityTraversal");
		}
	}

	@SuppressLint("RtlHardcoded")
	private void initCloseButton(Context context) {
		ImageView mCloseView = new ImageView(context);
		final int TOP_MARGIN = ViewUtils.scaleHeight(20);
		Drawable d = DrawableLoader.loadDrawable(context, "cn.uc.paysdk.close.png", 0);
		mCloseView.setImageDrawable(d);
		int padding = ViewUtils.scaleHeight(15);
		// Worked size: 24 + 2 × 15 = 54 scaled units. The margin is 20 − 15 = 5, so the icon sits
		// 20 units from the top and right edges.
		int w = ViewUtils.scaleHeight(24) + padding * 2;
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, w, Gravity.RIGHT | Gravity.TOP);
		params.topMargin = TOP_MARGIN - padding;
		params.rightMargin = params.topMargin;
		mCloseView.setPadding(padding, padding, padding, padding);
		addView(mCloseView, params);
		mCloseView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Finishes the whole SDK activity rather than just removing this view.
				SdkViewCtrl.getInstance().finishActivity();
				Logs.trace(TAG + ":mCloseView:click");
			}
		});
	}

	private void createCallbacks() {
		cancelCallback = new ResultCallback() {
			@Override
			public void onResult(Object... paramVarArgs) {
				dismiss(false);
			}
		};
		closeCallback = new ResultCallback() {
			@Override
			public void onResult(Object... paramVarArgs) {
				// Posted so finishActivity runs on the UI thread even when the bridge calls this
				// from the WebView's JavaScript thread.
				BankCardWebView.this.post(new Runnable() {
					@Override
					public void run() {
						SdkViewCtrl.getInstance().finishActivity();
					}
				});
			}
		};
	}

	/**
	 * isAuto is false only when the page cancels; onShow and closeView pass true.
	 */
	private void dismiss(boolean isAuto) {
		if (!closed) {
			closed = true;
			queryOrder(payParam.getTradeId(), payParam.getGameId(), isAuto);
		}
	}

	// 返回true表示退出view,false表示网页后退
	public boolean handleBackPress(boolean isCancle) {
		// With isCancle false, the page goes back one step when it can and closes otherwise. With
		// true, it always closes.
		boolean result = false;
		if (!isCancle) {
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
				Logs.trace(TAG + ":onBackPress:goBack");
				result = false;
			} else {
				closeView();
				Logs.trace(TAG + ":onBackPress:closed");

				result = true;
			}
		} else {
			closeView();
			Logs.trace(TAG + ":onBackPress:closed");

			result = true;
		}
		return result;
	}

	private void closeView() {
		// The flags are cleared before teardown. removeView needs this view to still be attached,
		// and the web view is destroyed only after it is detached.
		BankCardUtils.enabled = false;
		PayController.payEnabled = false;
		PayController.payInProgress = false;
		removeAllViews();
		ViewGroup vg = (ViewGroup) this.getParent();
		vg.removeView(this);
		webView.destroy();
		webView = null;
		// -1 is reported only if the page has not already triggered dismiss; dismiss then runs
		// the order query and sets the closed flag.
		if (!closed) {
			onPayResult(-1, null);
			dismiss(true);
		}
	}

	@Override
	public void onShow() {
		// The first onShow queries the order with isAuto true; later calls do nothing because
		// closed is already set.
		dismiss(true);
	}

	@Override
	public void onHide() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onBackPressed() {
	}
}
