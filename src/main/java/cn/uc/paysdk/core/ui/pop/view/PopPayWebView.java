/*
 * Shows a payment web page inside the pop-up and turns its closing into an order query. The
 * constructor sizes the content area and builds a WebView with a progress bar and an App
 * JavaScript bridge whose callbacks close or cancel. setParams later loads the URL on the UI
 * thread. Back, close and the bridge all lead into closePay, and the isQuerying flag lets one
 * query through until a failed result clears it. The query result opens the success view or view
 * 5, unless closed has been set first.
 */
package cn.uc.paysdk.core.ui.pop.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.uc.paysdk.core.channel.ResultCallback;
import cn.uc.paysdk.core.control.PayParam;
import cn.uc.paysdk.core.order2.QueryResult;
import cn.uc.paysdk.core.paytype.bankcard.network.BackToAndroid;
import cn.uc.paysdk.core.query.RealTimeOrderQuery;
import cn.uc.paysdk.core.ui.PayParamCache;
import cn.uc.paysdk.core.ui.pop.PayPopupView;
import cn.uc.paysdk.core.ui.pop.PayViewRouter;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.core.web.bridge.BridgeWebViewClient;
import cn.uc.paysdk.core.web.bridge.ModernWebViewClient;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.log.Logger;
import cn.uc.paysdk.lib.callback.Callback;
import cn.uc.paysdk.lib.config.AppConfig;
import cn.uc.paysdk.lib.logger.Logs;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * PopPayWebView <br>
 * .url String 加载页面URL
 */
public class PopPayWebView extends PopContainerView {
    public static final String URL_KEY = "url";
    private static final String TAG = "PopPayWebView";
    private WebView webView = null;
    private ProgressBar progressBar;
    private boolean isQuerying = false; // 是否已经发送了查询轮询消息
    /**
     * Set after back or close has finished the activity; query callbacks check it before touching
     * views.
     */
    private boolean closed = false;

    /**
     * Instantiates a new pay webview.
     *
     * @param context the context
     * @param param   the param .url String 加载页面URL
     */
    public PopPayWebView(Context context, Bundle param) {
        super(context, param);

        // In full-screen mode, or without a content layout, the inherited params are kept.
        if (contentLayout != null) {
            // Only applies outside full-screen mode. The height left for content is dialogHeight
            // minus dpToPx(columns * 2 + 44) minus 12 dp; with columns = 8 that is toPixels(60)
            // plus 12 dp.
            if (!PayViewRouter.fullScreen) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, PayPopupView.dialogHeight
                        - ViewUtils.dpToPx(getContext(), PopLayoutConstants.columns * 2 + 44)
                        - ViewUtils.dpToPx(context, 12));
                contentLayout.setLayoutParams(layoutParams);
            }
        }

        String url = param.getString("url");

        initWebView(context, url);
    }

    @Override
    public void onShow() {
        super.onShow();
        // Clears the shared page-loading flag each time this view is shown.
        AppConfig.pageLoading = false;
    }

    private void addProgressBar(Context context, ViewGroup parent) {
        // Horizontal style, three scaled pixels high, with a 0 to 100 range that matches
        // WebChromeClient progress values.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                ViewUtils.scaleHeight(3), Gravity.TOP);
        progressBar.setLayoutParams(mLayoutParams);
        parent.addView(progressBar);
        progressBar.setMax(100);
    }

    /**
     * Inits the web view.
     *
     * @param context the context
     * @param url     the url
     */
    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initWebView(Context context, String url) {
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        layout.setLayoutParams(params);
        layout.setOrientation(LinearLayout.VERTICAL);

        addProgressBar(context, layout);

        // The WebView is created with the application context rather than the context passed in.
        webView = new WebView(context.getApplicationContext());
        LinearLayout.LayoutParams webViewLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        webView.setLayoutParams(webViewLayoutParams);
        layout.addView(webView);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setNeedInitialFocus(true);
        webSettings.setSaveFormData(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(true);
        // Pages are always fetched from the network, and neither form data nor passwords are
        // stored.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSavePassword(false);

        // The three built-in interface names are removed before App is registered.
        removeJsInterfaces(webView);

        addJsBridge(webView);

        BridgeWebViewClient webViewClient;
        // API levels above HONEYCOMB get ModernWebViewClient; HONEYCOMB itself and older levels
        // get the base client.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            webViewClient = new ModernWebViewClient(webView);
        } else {
            webViewClient = new BridgeWebViewClient(webView);
        }
        webView.setWebViewClient(webViewClient);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                    // At 100 the bar is hidden again until the next page reports progress.
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        addToContent(layout);

        // 允许关闭
        closed = false;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void removeJsInterfaces(WebView webView) {

        if (webView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {   //HONEYCOMB == 3.0.X = SDK11
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
    }

    /**
     * Both are created together on first use by addJsBridge and handed to BackToAndroid.
     */
    private ResultCallback closeCallback, cancelCallback;

    private void initCallbacks() {
        cancelCallback = new ResultCallback() {
            @Override
            public void onResult(Object... arg0) {
                // A cancel from the page starts the query with cancelPay false and leaves the
                // activity open.
                closePay(false);
            }
        };

        closeCallback = new ResultCallback() {
            @Override
            public void onResult(Object... arg0) {
                // Posted because JavaScript interface methods run off the UI thread, while
                // closePop finishes the activity.
                post(new Runnable() {
                    @Override
                    public void run() {
                        closePop();
                    }
                });
            }
        };
    }

    private void addJsBridge(WebView webView) {
        if (webView != null) {
            // The interface is registered only while the callbacks do not exist yet, so a second
            // call on the same instance adds nothing.
            if (closeCallback == null || cancelCallback == null) {
                initCallbacks();
                webView.addJavascriptInterface(new BackToAndroid(closeCallback, cancelCallback), "App");
            }
        }
    }

    /**
     * 关闭插件通知
     */
    private void queryOrderStatus(String tradeId, String gameId, final boolean cancelPay) {
        // Marked as success before the query runs, whatever its outcome.
        Logger.markSuccess("pay.dopay", gameId);
        final PayParam p = PayParamCache.getPayParam(PaySdk.gameId);
        if (p != null) {
            try {
                // 0 属于成功，1 属于失败
                HashMap<String, JSONObject> params = new HashMap<String, JSONObject>();

                JSONObject jobs = new JSONObject();
                // The map holds one job keyed by the trade id, carrying isQuery false and the
                // result callback.
                jobs.put("isQuery", false);
                jobs.put("callback", new Callback<QueryResult>() {
                    @Override
                    public void accept(QueryResult r) {
                        // Results arriving after onBackPressed or closePop set closed are ignored.
                        if (!closed) {
                            int resultCode = r.getSuccess() ? 0 : 1;
                            // 0 r.getSuccess() == true 属于成功，1 属于失败

                            Bundle param = new Bundle();
                            param.putString("error_code", r.getErrorCode());
                            param.putString("error_msg", r.getMessage());

                            Logs.d("PaySequence", "PopPayWebView查询完成resultCode=" + resultCode);
                            final PayParam p = PayParamCache.getPayParam(PaySdk.gameId);
                            // Failure opens view 5 with the error code and message and clears
                            // isQuerying, so a later close can query again. Success leaves
                            // isQuerying set, so further closes start nothing.
                            if (resultCode == 1) {
                                PayViewRouter.switchViewOn(5,
                                        param, (Activity) getContext());
                                isQuerying = false;
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString("product_name", p.getProductName());
                                // Success shows the product name and the amount prefixed by a
                                // currency sign.
                                bundle.putString("amount", "\uffe5" + p.getOrderAmount());
                                PayViewRouter.switchView(PayViewRouter.VIEW_PAY_SUCCESS, bundle);
                            }
                        }
                    }
                });
                params.put(tradeId, jobs);

                RealTimeOrderQuery.startCancelQuery(params, p.getGameId(), cancelPay);

            } catch (Exception e1) {
                // Any exception while building or starting the query is logged and marked as
                // failed, and isQuerying stays true.
                e1.printStackTrace();
                Logs.e(TAG, 6008, "tradeId:" + tradeId + " add to queue exception:" + e1, p.getGameId());
                Logger.markFail("query.order.proc", "" + e1, p.getGameId());
            }
        }
    }

    @Override
    public Integer getViewId() {
        return PayViewRouter.VIEW_WEB;
    }

    @Override
    public void setParams(final Object params) {
        super.setParams(params);
        // Posted to the UI thread because WebView calls must be made there.
        AppConfig.UiHandler.post(new Runnable() {
            @Override
            public void run() {
                // A new page allows a fresh query on the next close.
                isQuerying = false;
                if (params != null) {
                    // The params object's string form is used as the URL.
                    String url = params.toString();
                    if (webView == null) {
                        initWebView(getContext(), url);
                    } else {
                        webView.loadUrl(url);
                    }

                    PayParam mPayParam = PayParamCache.getPayParam(PaySdk.gameId);
                    // Visibility is changed only when cached pay parameters exist.
                    if (mPayParam != null) {
                        String payType = mPayParam.getLastPayType();
                        Logs.d("WebView", "message->" + payType + " URL->" + url);
                        // For last pay type 210 with a URL containing a particular payment-page
                        // path, the WebView is kept hidden; otherwise it is shown. indexOf greater
                        // than zero means a match at position 0 does not count.
                        if (!TextUtils.isEmpty(payType) && payType.equalsIgnoreCase("210")
                                && url.indexOf("paycenter-wx.9game.cn/game/pay.htm") > 0) {
                            webView.setVisibility(View.INVISIBLE);
                        } else {
                            webView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The query starts with cancelPay true before closed is set. The closed check therefore
        // drops only results that arrive after this method has returned.
        closePay(true);
        PayViewRouter.finishActivity();
        closed = true;
        Logs.trace(TAG + ":onBackPress:closed");
    }

    /**
     * 关闭支付并查询订单
     */
    private void closePay(boolean cancelPay) {
        PayParam mPayParam = PayParamCache.getPayParam(PaySdk.gameId);
        // Prevents a second query when back, close and the page bridge all fire.
        if (mPayParam != null && !isQuerying) {
            isQuerying = true;
            queryOrderStatus(mPayParam.getTradeId(), mPayParam.getGameId(), cancelPay);
        }
    }

    @Override
    public void closePop() {
        // Same sequence as back, reached from the close control or from the bridge's close
        // callback through post.
        closePay(true);
        PayViewRouter.finishActivity();
        closed = true;
        Logs.trace(TAG + ":onCLosePress:closed");
    }

    @Override
    public void onActivate() {

    }

    @Override
    public void onDeactivate() {

    }

    @Override
    void initContent() {

    }

}
