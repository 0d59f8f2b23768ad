/*
 * Shows a real-name verification page in a WebView with a progress bar, loading the URL by GET or,
 * when RealNameInfo holds post info, by form POST. A JsCallBackToAndroid bridge is installed only
 * if the starting URL's host is trusted. An alipayAuth call is checked again against the current
 * URL on the UI thread and starts an AuthTask authorization on a worker thread, whose result goes
 * back to a named page function. Closing, by back press or by the page's authResult call, destroys
 * the WebView, then shows the pay-type list again or continues with payType.
 */
package cn.uc.paysdk.core.realname;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.uc.paysdk.core.channel.ResultCallback;
import cn.uc.paysdk.core.control.PayController;
import cn.uc.paysdk.core.control.SdkViewCtrl;
import cn.uc.paysdk.core.model2.RealNameInfo;
import cn.uc.paysdk.core.ui.ActionLogUtils;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.core.ui.paytype.PayTypeListView;
import cn.uc.paysdk.core.web.bridge.BridgeWebViewClient;
import cn.uc.paysdk.core.web.bridge.ModernWebViewClient;
import cn.uc.paysdk.lib.logger.Logs;

import com.alipay.sdk.app.AuthTask;

import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 实名认证的webview
 */
public class RealNameWebView extends FrameLayout {

	public final static String BLANK_URL = "about:blank";

	private static final String TAG = "RealNameWebView";
	private Activity activity = null;
	private WebView webView = null;
	private String jsCallback;
	private ProgressBar progressBar;

	private boolean paySuccess = false;
	private boolean reloaded = false;
	private String payType;
	private ResultCallback alipayBridgeCallback;
	private ResultCallback authResultBridgeCallback;

	public RealNameWebView(final Context context, final String url, final String payType) {
		super(context);
		// The context must be an Activity, since any other Context fails this cast; it is kept for
		// AuthTask and for the finishing check in reloadOnce.
		this.activity = (Activity) context;
		this.payType = payType;
		reloaded = false;
		// initWebView runs before initProgressBar, so the WebView is added first and the bar,
		// added later, is drawn over its top edge.
		initWebView(context, url);
		initProgressBar(context);
		ActionLogUtils.logActionWithUserInfo("OpenRNV");
	}

	/**
	 * 初始化进度条
	 */
	private void initProgressBar(final Context context) {
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(
        LayoutParams.MATCH_PARENT,
        ViewUtils.scaleHeight(6),
        Gravity.TOP);
		progressBar.setLayoutParams(mLayoutParams);
		this.addView(progressBar);
		// 100 matches the 0 to 100 range that WebChromeClient reports, so progress values map
		// directly onto the bar.
		progressBar.setMax(100);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(final Context context, final String url) {
		// Built on the application context rather than on the Activity that was passed in.
		webView = new WebView(context.getApplicationContext());
		webView.setBackgroundColor(0); // 透明
		enableHardwareLayer();
		this.addView(webView);

		configureSettings(webView);
		// The interfaces are removed before the bridge is added, so the removal never touches
		// JS_BRIDGE_NAME.
		removeJsInterfaces(webView);
		addJsBridge(webView, url);

    BridgeWebViewClient webViewClient;
    // SDK_INT > 11 means API 12 and above get ModernWebViewClient, while API 11 and below use
    // BridgeWebViewClient.
    if (Build.VERSION.SDK_INT > 11) {
      webViewClient = new ModernWebViewClient(webView);
    } else {
      webViewClient = new BridgeWebViewClient(webView);
    }
    // 设置Web视图
		webView.setWebViewClient(webViewClient);
		// 设置Web视图
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (progressBar != null) {
					progressBar.setProgress(newProgress);
					// At the first 100 a one-time reload is scheduled and the bar is hidden for
					// good; when the reload reaches 100 again it schedules another run, which the
					// reloaded flag makes do nothing.
					if (newProgress == 100) {
						reloadOnce();
						progressBar.setVisibility(GONE);
					}
				}
				// Set on every progress event; notifyPayType clears it only when it shows the pay
				// list again.
				PayController.payInProgress = true;
			}
		});
		// 访问URL
		loadPage(webView, url);
	}

	/**
	 * 加载页面
	 */
	private void loadPage(WebView webView, String url) {
		String postInfo = RealNameInfo.INSTANCE.getPostInfo();
		// Empty or null post info means a plain GET of the URL.
		if (TextUtils.isEmpty(postInfo)) {
			webView.loadUrl(url);
		} else {
			try {
				JSONObject postData = new JSONObject(postInfo);
				StringBuilder sb = new StringBuilder();
				Iterator keys = postData.keys();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					// Keys go in as they are and values are URL-encoded as UTF-8, so {"name":"a
					// b"} becomes name=a+b; the trailing & is cut off before posting.
					sb.append(key + "=");
					String value = URLEncoder.encode(postData.getString(key), "UTF-8");
					sb.append(value);
					sb.append("&");
				}
				webView.postUrl(url, sb.substring(0, sb.length() - 1).getBytes("UTF-8"));
			} catch (Exception e) {
				// Post info that is not valid JSON, or an encoding failure, is only logged, and no
				// page is loaded.
				e.printStackTrace();
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void enableHardwareLayer() {
		// Sets this container's layer type to software on API 11 and above, and ignores any
		// failure.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			} catch (Throwable th) {
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void configureSettings(WebView webView) {
		// 设置Web属性
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.requestFocusFromTouch();
		webView.requestFocus();
		webView.setFocusable(true);

		WebSettings webSettings = webView.getSettings();
		// JS可用
		webSettings.setJavaScriptEnabled(true);
		// 编码
		webSettings.setDefaultTextEncodingName("utf-8");
		// 脚本可以自动打开窗口
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setNeedInitialFocus(true);
		webSettings.setSaveFormData(false);// 关闭表单数据保存
		webSettings.setBuiltInZoomControls(false);// 关闭内置缩放控件
		webSettings.setSupportZoom(true);
		// 设置缓存模式为不使用缓存，及使用网络加载
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 允许多窗口
		webSettings.setSupportMultipleWindows(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		// 自适应屏幕
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

    	webSettings.setDomStorageEnabled(true);
    	webSettings.setSavePassword(false);
	}

	private void addJsBridge(final WebView webView, final String url) {
		// && binds tighter than ||, so the method also returns once both callbacks exist, which
		// installs the bridge at most once per instance.
		if (webView == null || TextUtils.isEmpty(url) || authResultBridgeCallback != null && alipayBridgeCallback != null) {
			return;
		}
		// Only the starting URL is checked here; the alipayAuth path checks the page's current URL
		// again before acting.
		if (!isTrustedUrl(url)) {
			return;
		}
		// 添加通信协议
		createBridgeCallbacks();
		webView.addJavascriptInterface(new JsCallBackToAndroid(alipayBridgeCallback, authResultBridgeCallback),
			JsCallBackToAndroid.JS_BRIDGE_NAME);
	}

	/**
	 * 移除js接口，防止安全漏洞
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void removeJsInterfaces(final WebView webView) {
		if (webView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
			webView.removeJavascriptInterface("accessibility");
			webView.removeJavascriptInterface("accessibilityTraversal");
		}
	}

	/**
	 * A URL with no host, or a subdomain of a listed host, is not trusted.
	 */
	private boolean isTrustedUrl(String url) {
		String host = null;
		try {
			host = Uri.parse(url).getHost();
		} catch (Exception e) {
			host = null;
		}
		if (!TextUtils.isEmpty(host)) {
			for (String trust : JsCallBackToAndroid.TRUSTED_HOSTS) {
				// The whole host must match, with letter case the only difference allowed.
				if (host.equalsIgnoreCase(trust)) {
					return true;
				}
			}
		}
		return false;
	}

	private void createBridgeCallbacks() {
		alipayBridgeCallback = new ResultCallback() {
			@Override
			public void onResult(Object... params) {
				// The params follow JsCallBackToAndroid.alipayAuth: the auth string comes first,
				// then the name of the JS function.
				final String alipayAuthStr = (String) params[0];
				final String jsCallback = (String) params[1];
				// JavascriptInterface calls arrive off the UI thread, so WebView work is posted
				// there. The page may have navigated by then, which is why trust is checked again.
				webView.post(new Runnable() {
					public void run() {
						if (webView == null || !isTrustedUrl(webView.getUrl())) {
							return;
						}
						// 启动支付宝授权
						if (!TextUtils.isEmpty(jsCallback)) {
							// An empty name keeps any earlier jsCallback.
							RealNameWebView.this.jsCallback = jsCallback;
						}
						if (!TextUtils.isEmpty(alipayAuthStr)) {
							startAlipayAuth(activity, alipayAuthStr);
						}
					}
				});
			}
		};

		authResultBridgeCallback = new ResultCallback() {
			@Override
			public void onResult(Object... params) {
				try {
					String authResult = (String) params[0];
					// parseBoolean gives true only for "true" in any letter case, so null or other
					// text sets false. A missing or non-String param is caught and leaves
					// paySuccess as it was.
					paySuccess = Boolean.parseBoolean(authResult);
					if (paySuccess) {
						RealNameInfo.INSTANCE.setResult("00");
						RealNameInfo.INSTANCE.setUrl("");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The view closes whatever the outcome, and onBackPressed(true) skips history and
				// goes straight to teardown.
				webView.post(new Runnable() {
					public void run() {
						RealNameWebView.this.onBackPressed(true);
					}
				});
			}
		};
	}

	/**
	 * 启动支付宝认证
	 */
	private void startAlipayAuth(final Activity activity,
								 final String alipayAuthStr) {
		Runnable payRunnable;
		final Runnable push = new Runnable() {
			@Override
			public void run() {
				// AuthTask.auth blocks until authorization ends, so it runs on the thread started
				// below.
				final AuthTask authTask = new AuthTask(activity);
				final String result = authTask.auth(alipayAuthStr, true);
				// jsCallback is read when auth returns, so a later alipayAuth call with a new name
				// changes where this result is sent.
				if (!TextUtils.isEmpty(jsCallback)) {
					// 回调JS代码
					webView.post(new Runnable() {
						@Override
						public void run() {
							try {
								if (webView == null || !isTrustedUrl(webView.getUrl())) {
									return;
								}
								// 转义单引号，避免结果中断JS字符串
								String js = "javascript:" + jsCallback + "('" + buildAuthJson(result).replace("'", "\\'") + "')";
								webView.loadUrl(js);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}
		};
		payRunnable = push;
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	private String buildAuthJson(String result) {
		String s = "";
		try {
			JSONObject jsData = new JSONObject();
			// success is true for any non-empty result, and the result itself sits under
			// data.authResult.
			jsData.put("success", !TextUtils.isEmpty(result));
			JSONObject authResult = new JSONObject();
			String formatRes = result;
			if (!TextUtils.isEmpty(result)) {
				// Each double quote in result gets a backslash before JSONObject applies its own
				// escaping.
				formatRes = result.replaceAll("\"", "\\\\\"");
			}
			authResult.put("authResult", formatRes);
			jsData.put("data", authResult);
			s = jsData.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If building fails, s stays empty and the JS function receives an empty string.
		return s;
	}

	public boolean onBackPressed(boolean close) {
		boolean handled = false;
		// With close false and history left, it goes back a page and returns false; otherwise it
		// tears down and returns true.
		if (!close && webView != null && webView.canGoBack()) {
			webView.goBack();
			Logs.trace("RealNameWebView:onBackPress:goBack");
		} else {
			// 释放资源，关闭页面
			webView.loadUrl(BLANK_URL);
			ViewGroup vg = (ViewGroup) getParent();
			vg.removeView(this);
			webView.destroy();
			webView = null;
			handled = true;
			notifyPayType();
			Logs.trace("RealNameWebView:onBackPress:closed");
		}
		return handled;
	}

	/**
	 * 关闭实名认证界面，继续下一步
	 */
	private void notifyPayType() {
		ActionLogUtils.logActionWithUserInfo("CloseRNV");
		PayTypeListView payTypeListView = SdkViewCtrl.getInstance().findListView();
		// If verification did not succeed and isForce is not "0", the pay list is shown again and
		// payInProgress is cleared. On success, or when isForce is "0", payment goes on with
		// payType.
		if (!paySuccess && !RealNameInfo.INSTANCE.getIsForce().equals("0")) {
			if (payTypeListView != null) {
				payTypeListView.setParentVisiable(VISIBLE);
				PayController.payInProgress = false;
			}
		} else {
			if (payTypeListView != null) {
				payTypeListView.handlePayClick(payType);
			}
		}
	}

	private void reloadOnce() {
		// The reload runs 100 ms later, once per instance, and only while the Activity is not
		// finishing and the WebView still exists; any error is swallowed.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					if (!reloaded && activity != null && !activity.isFinishing() && webView != null) {
						reloaded = true;
						webView.reload();
						webView.invalidate();
					}
				} catch (Throwable th) {
				}
			}
		}, 100);
	}
}
