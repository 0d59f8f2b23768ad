/*
 * Full-screen white overlay that shows a web page, with a progress bar along the top and a close
 * button at the top right. Building it clears PayController.payEnabled, sets payInProgress, and
 * records the overlay in the static instance. Children are added in the order web view, close
 * button, progress bar, so the later two draw above the page. The loaded URL has the user id,
 * device id, service ticket and session id appended as query parameters. goBackOrClose either
 * steps back through the page history or tears everything down. Closing, or detaching while still
 * the current instance, restores both pay flags and clears instance.
 */
package cn.uc.paysdk.core.ui;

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

import cn.uc.paysdk.core.control.PayController;
import cn.uc.paysdk.core.web.bridge.BridgeWebViewClient;
import cn.uc.paysdk.core.web.bridge.ModernWebViewClient;
import cn.uc.paysdk.core.ui.util.DrawableLoader;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.core.utils.UrlUtils;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.lib.logger.Logs;

/**
 * Web page overlay with a close button and a progress bar. The most recently constructed instance
 * is kept in the static instance field until it is closed or detached from its window.
 */
public class LiteWebView extends FrameLayout {
    public static LiteWebView instance;

    private WebView webView = null;
    private ProgressBar progressBar;

    public LiteWebView(Context context, final String url) {
        super(context);

        setBackgroundColor(Color.WHITE);

        // Blocks new payments while the page is open. goBackOrClose or detaching from the window
        // restores both flags.
        PayController.payEnabled = false;
        PayController.payInProgress = true;
        initWebView(context, url);
        initCloseButton(context);
        initProgressBar(context);

        instance = this;
    }

    private void initProgressBar(final Context context) {
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, ViewUtils.scaleHeight(6), Gravity.TOP);
        progressBar.setLayoutParams(mLayoutParams);
        addView(progressBar);
        progressBar.setMax(100);
    }

    private void initWebView(Context context, final String url) {
        // The WebView is built on the application context, not the passed context.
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

        // 不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setUseWideViewPort(true);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSavePassword(false);

        // The system-injected JavaScript interfaces are removed before the clients are attached
        // and the page is loaded.
        removeJsInterfaces(webView);
        BridgeWebViewClient webViewClient;
        // Above API level 11, ModernWebViewClient is used; otherwise the base BridgeWebViewClient
        // is used.
        if (Build.VERSION.SDK_INT > 11) {
        	webViewClient = new ModernWebViewClient(webView);
        } else {
        	webViewClient = new BridgeWebViewClient(webView);
        }

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // initWebView runs before initProgressBar, and loadUrl is already issued by then,
                // so early progress callbacks can arrive while the bar is still null.
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                    // At 100 the bar is hidden, and UrlUtils.onLoadFinished gets the original url
                    // without the appended parameters.
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                        UrlUtils.onLoadFinished(url);
                    }
                }
            }
        });

        /**
         * 附加用户信息参数
         */
        String fullUrl = UrlUtils.appendParam(url, "_ruid", PaySdk.ucid);
        fullUrl = UrlUtils.appendParam(fullUrl, "_rtuid", PaySdk.utdid);
        fullUrl = UrlUtils.appendParam(fullUrl, "_rst", PaySdk.serviceTicket);
        fullUrl = UrlUtils.appendParam(fullUrl, "_rsid", PaySdk.sessionId);
        webView.loadUrl(fullUrl);
    }

    @TargetApi(11)
    private void removeJsInterfaces(WebView webView) {
        // removeJavascriptInterface needs API level 11, so older devices skip the removal.
        if (webView == null || Build.VERSION.SDK_INT < 11) {
            return;
        }
        // 移除系统注入的JS接口
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
    }

    @SuppressLint("RtlHardcoded")
	private void initCloseButton(final Context context) {
        ImageView mCloseView = new ImageView(context);

        final int TOP_MARGIN   = ViewUtils.scaleHeight(20);

        Drawable d = DrawableLoader.loadDrawable(context, "nav_icon_close_normal.png", 0);
        mCloseView.setImageDrawable(d);

        int padding = ViewUtils.scaleHeight(15);
        // The touch area is the scaled 32-unit icon plus padding on each side. With an identity
        // scale, padding is 15, w is 62 and the margin is 5, so the icon sits 20 units from the
        // top and right edges.
        int w = ViewUtils.scaleHeight(32) + padding * 2;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, w, Gravity.RIGHT | Gravity.TOP);
        params.topMargin = TOP_MARGIN - padding;
        params.rightMargin = params.topMargin;

        mCloseView.setPadding(padding, padding, padding, padding);

        addView(mCloseView, params);

        mCloseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View paramView) {
            	// forceClose true closes the overlay even when the page has back history.
            	LiteWebView.this.goBackOrClose(true);
            	Logs.trace("LiteWebView:mCloseView:click");
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only the current instance resets the flags. An older overlay detaching after a newer one
        // was built leaves the newer one's state untouched.
        if (instance == this) {
            instance = null;
            PayController.payEnabled = true;
            PayController.payInProgress = false;
        }
    }

    public boolean goBackOrClose(boolean forceClose) {
    	boolean isClose = false;
    	// Without force and with page history, this only navigates back and returns false.
    	// Otherwise it removes the overlay, restores the pay flags, destroys the WebView, ends
    	// page-stay timing and returns true.
    	if(!forceClose && webView != null && webView.canGoBack()) {
    		webView.goBack();
    		Logs.trace("LiteWebView:onBackPress:goBack");
    	} else {
    		removeAllViews();
            ViewGroup vg = (ViewGroup) getParent();
            // If the overlay is attached, removeView runs onDetachedFromWindow while instance
            // still equals this, so the flag reset also happens there.
            vg.removeView(this);
            PayController.payEnabled = true;
            PayController.payInProgress = false;
            webView.destroy();
            webView = null;
            instance = null;
            ActionLogUtils.endCurrentPageStay();
            isClose = true;
    	}
    	return isClose;
    }
}
