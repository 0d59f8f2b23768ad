/*
 * Builds the bottom-anchored checkout panel. The constructor needs both a connected network and a
 * non-empty pay-type list to build the title bar and pay-method list through initView; otherwise
 * it shows a confirm dialog, clears PayController's pay flags and reports an open failure. On
 * either path the panel then slides up and the page time is logged. Host calls such as
 * showLoading, showDefaultPage, selectPayMethod and startSmsPay forward to the PayIndexView list
 * and do nothing when it was never built. onShow and onDestroy reach every ViewLifecycle child of
 * the content column, onHide only the first, and back presses walk the whole view tree.
 */
package cn.uc.paysdk.core.ui.payindex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.order.AuthService;
import cn.uc.paysdk.core.control.PayController;
import cn.uc.paysdk.core.order.notify.CPNotifyUtil;
import cn.uc.paysdk.core.ui.ActionLogUtils;
import cn.uc.paysdk.core.ui.PageHost;
import cn.uc.paysdk.core.ui.ViewLifecycle;
import cn.uc.paysdk.core.ui.customviews.TitleBar;
import cn.uc.paysdk.core.ui.customviews.TitleCallback;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.common.util.NetworkUtil;
import cn.uc.paysdk.framework.log.Logger;

/**
 * 支付收银台展示的主要Layout
 */
public class PayMainLayout extends PageHost implements ViewLifecycle {
	/**
	 * Vertical column holding the title bar, divider and pay-method list; it stays null on the
	 * dialog path, which is what the lifecycle methods test before touching children.
	 */
	private LinearLayout contentLayout;// 主要布局内容
	/**
	 * Null when the constructor took the dialog path, so each forwarding method checks it first.
	 */
	private PayIndexView payTypeContainer;// 支付方式列表区域
	/**
	 * Attached inside the pay-method list and kept GONE until showLoading; null on the dialog
	 * path.
	 */
	private LoadingView loadingView;
	/**
	 * Horizontal inset also used by VerifyCodeView, scaled from 30 design units.
	 */
	public static final int sideMargin = cn.uc.paysdk.core.ui.util.ViewUtils.scaleWidth(30);
	private TitleBar titleBar;

	public PayMainLayout(Context context, String[] payTypeList) {
		super(context);

		boolean ret = NetworkUtil.isNetworkAvailable(context);

		// A null or empty array takes the failure branch even when the network is up.
		if (ret && (payTypeList != null && payTypeList.length != 0)) {
			initView(context, payTypeList);
		} else {
			String msg = null;
			ConfirmDialogView dialogView = null;
			// Network is checked first, so with no connection the cached auth error message is
			// never read.
			if (!ret) { // 网络不可用
				dialogView = new ConfirmDialogView(context, "无法支付",
						"网络未连接，请连接网络后重试", false);
				msg = "network is not available";
			} else {
				// With network up but no pay types, a cached auth error message becomes both the
				// dialog text and the reported reason; a null or empty message falls back to the
				// generic text.
				String errorMsg = AuthService.getCachedErrorMsg();
				if (!TextUtils.isEmpty(errorMsg)) {
					dialogView = new ConfirmDialogView(context, "无可用支付方式",
							errorMsg, false);
					msg = errorMsg;
				} else {
					dialogView = new ConfirmDialogView(context, "无可用支付方式",
							"抱歉，系统异常，请稍后再试。", false);
					msg = "no pay methods auth";
				}
			}

			// Payment is marked unavailable and not running before the failure is reported to the
			// caller.
			PayController.payEnabled = false;
			PayController.payInProgress = false;
			CPNotifyUtil.notifyOpenFail(4112, msg);
			// The dialog goes straight onto this host with no contentLayout, so later lifecycle
			// calls find nothing to forward.
			addView(dialogView);
		}

		// Runs on both paths. The 400dp offset equals the panel height set in initView.
		slideIn(cn.uc.paysdk.core.ui.util.ViewUtils.dpToPx(context, 400));
		ActionLogUtils.logPayPageTime();
	}

	@Override
	public void initView(Context context, String[] payTypeList) {
		FrameLayout.LayoutParams param;
		// 根布局
		param = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, cn.uc.paysdk.core.ui.util.ViewUtils.dpToPx(
						context, 400), Gravity.BOTTOM);
		// Pins the host to the bottom of its FrameLayout parent at a fixed 400dp height.
		this.setLayoutParams(param);
		this.setBackgroundColor(Color.WHITE);

		// 内容根布局
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		contentLayout.setLayoutParams(param);
		this.addView(contentLayout);

		addTitleBar(context);

		if (payTypeList != null) {
			payTypeContainer = new PayIndexView(context, payTypeList);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);

			// Given an opaque white background and hidden right after being attached, so it
			// appears only once showLoading runs.
			loadingView = new LoadingView(context, null);
			loadingView.setBackgroundColor(0xffffffff);
			payTypeContainer.setLayoutParams(lp);
			payTypeContainer.addView(loadingView);
			contentLayout.addView(payTypeContainer);
			loadingView.setVisibility(View.GONE);
			// Success is reported only after the list is built; the dialog path reports its own
			// code instead.
			CPNotifyUtil.notifyOpenSuccess(4111);
		}
	}

	@Override
	public void showLoading() {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
			Logger.logInfo(
					"TAG_FOR_PREFERENTIAL",
					"AppTopBottom showLoading ", "showLoading");
		}
	}

	@Override
	public void hideLoading() {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
			Logger.logInfo(
					"TAG_FOR_PREFERENTIAL",
					"AppTopBottom hideLoading ", "hideLoading");
		}
	}

	/**
	 * 更新优惠
	 */
	@Override
	public void showDefaultPage() {
		Logger.logInfo("TAG_FOR_PREFERENTIAL",
				"AppPayMainLy updatePreferential", "筛选优惠");
		if (payTypeContainer != null) {
			payTypeContainer.updatePreferential();
			payTypeContainer.logShowIndex(true);
		}
	}

	@Override
	public void selectPayMethod(String pay) {
		if (payTypeContainer != null) {
			payTypeContainer.handlePayType(pay);
		}
	}

	private void addTitleBar(Context context) {
		titleBar = new TitleBar(context, "收银台");
		titleBar.setRightText(null, 0);
		contentLayout.addView(titleBar);
		// A 1-pixel divider with no margins sits directly under the title bar.
		contentLayout.addView(ViewUtils.createDivider(context, 1, 0, 0));
	}

	@Override
	public TitleCallback getTopTitleBarLy() {
		return titleBar;
	}

	@Override
	public void startSmsPay(String pay) {
		if (payTypeContainer != null) {
			// Goes through the list's onPayTypeSelected, whereas selectPayMethod goes through
			// handlePayType.
			payTypeContainer.onPayTypeSelected(pay);
		}
	}

	@SuppressWarnings("unused")
	private void addVersionText(Context context) {
		TextView mTitleText = new TextView(context);

		// 设置文本的颜色。
		if (PaySdk.SDK_VERSION.length() > 0) {
			mTitleText.setTextColor(0xffBBBBBB);
			mTitleText.setText("v" + PaySdk.SDK_VERSION);
			mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					cn.uc.paysdk.core.ui.util.ViewUtils.scaleWidth(24));
		}

		android.widget.FrameLayout.LayoutParams mTopTextLP = new android.widget.FrameLayout.LayoutParams(
				android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
				android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		mTopTextLP.bottomMargin = cn.uc.paysdk.core.ui.util.ViewUtils.scaleWidth(20);
		this.addView(mTitleText, mTopTextLP);
	}

	@Override
	public void onBackPressed() {
		// Children handle the back press before the keyboard is hidden; the cast requires this
		// view's context to be an Activity.
		dismissKeyboardInTree(PayMainLayout.this);
		ViewUtils.hideKeyboard((Activity) getContext());
	}

	/**
	 * Walks depth-first: a group's descendants are visited before that group's own onBackPressed
	 * runs. The starting view itself is not called. A null or non-group view ends the walk.
	 */
	private static void dismissKeyboardInTree(View v) {
		if (v == null) {
			return;
		}

		if (!(v instanceof ViewGroup)) {
			return;
		}
		ViewGroup viewGroup = ((ViewGroup) v);
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View nextView = viewGroup.getChildAt(i);
			if (nextView != null) {
				dismissKeyboardInTree(nextView);
			}
			if (nextView instanceof ViewLifecycle) {
				ViewLifecycle iv = (ViewLifecycle) nextView;
				iv.onBackPressed();
			}
		}
	}

	@Override
	public void onShow() {
		// Only direct children of the content column are visited, not deeper descendants.
		if (contentLayout != null) {
			for (int i = 0; i < contentLayout.getChildCount(); i++) {
				View nextView = contentLayout.getChildAt(i);
				if (nextView instanceof ViewLifecycle) {
					ViewLifecycle iv = (ViewLifecycle) nextView;
					iv.onShow();
				}
			}
		}
	}

	@Override
	public void onHide() {
		if (contentLayout != null) {
			for (int i = 0; i < contentLayout.getChildCount(); i++) {
				View nextView = contentLayout.getChildAt(i);
				if (nextView instanceof ViewLifecycle) {
					ViewLifecycle iv = (ViewLifecycle) nextView;
					iv.onHide();
					// After the first ViewLifecycle child gets onHide the loop stops, so later
					// ones are not called.
					break;
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		if (contentLayout != null) {
			// Children get onDestroy before they are detached. Nothing is removed if initView
			// never ran.
			for (int i = 0; i < contentLayout.getChildCount(); i++) {
				View nextView = contentLayout.getChildAt(i);
				if (nextView instanceof ViewLifecycle) {
					ViewLifecycle iv = (ViewLifecycle) nextView;
					iv.onDestroy();
				}
			}

			// Also detaches contentLayout itself, leaving the host empty.
			PayMainLayout.this.removeAllViews();
		}
	}

	private void slideIn(int distance) {
		TranslateAnimation animation = new TranslateAnimation(0, 0, distance, 0);
		animation.setDuration(300);
		// Runs 300ms on the y axis only, starting slow and accelerating with factor 1.5 until the
		// panel reaches rest.
		animation.setInterpolator(new AccelerateInterpolator(1.5f));
		startAnimation(animation);
	}
}
