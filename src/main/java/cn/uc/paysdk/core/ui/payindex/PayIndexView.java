/*
 * Builds the checkout page shown before payment: a price header, a product-name row, an optional
 * discount row and a pay-type row are stacked in a vertical content layout, and a confirm button
 * is pinned to the bottom of the frame. The selected pay type is the central state. It drives the
 * discount that ReduceInfo computes, the price that is displayed, and which branch handlePay takes
 * when the button is clicked. Sub-pages such as the pay-type list, privilege list, recharge-card,
 * bank-card and web-pay views are attached to the grandparent layout or the SDK root layout, and
 * onBackPressed closes them. Orders are created on a background executor, and results come back to
 * the UI thread through onPayResult and queryOrder.
 */
package cn.uc.paysdk.core.ui.payindex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.control.PayCtrlFilter;
import cn.uc.paysdk.core.control.PayController;
import cn.uc.paysdk.core.control.SdkViewCtrl;
import cn.uc.paysdk.core.privilege.Privilege;
import cn.uc.paysdk.core.privilege.ReduceInfo;
import cn.uc.paysdk.core.discount.status.CardStatus;
import cn.uc.paysdk.core.model.PayMethod;
import cn.uc.paysdk.core.order.notify.CPNotifyUtil;
import cn.uc.paysdk.core.order.BankCardPayUtil;
import cn.uc.paysdk.core.order.GatewayClient;
import cn.uc.paysdk.core.order.GatewayResult;
import cn.uc.paysdk.core.order.WapH5PayUtil;
import cn.uc.paysdk.core.request.UPayDirectRequest;
import cn.uc.paysdk.core.paytype.bankcard.BankCardWebView;
import cn.uc.paysdk.core.paytype.bankcard.network.BankCardInfo;
import cn.uc.paysdk.core.paytype.bankcard.view.BankCardContainer;
import cn.uc.paysdk.core.paytype.upay.direct.UPayDirectResult;
import cn.uc.paysdk.core.ui.ActionLogUtils;
import cn.uc.paysdk.core.ui.BankFrameLayout;
import cn.uc.paysdk.core.ui.PayParamCache;
import cn.uc.paysdk.core.ui.ViewLifecycle;
import cn.uc.paysdk.core.ui.customviews.CompoundTextView;
import cn.uc.paysdk.core.ui.customviews.LoadingButton;
import cn.uc.paysdk.core.ui.customviews.PrivilegeListView;
import cn.uc.paysdk.core.ui.customviews.builder.PopLabelBuilder;
import cn.uc.paysdk.core.ui.util.PayTypeSorter;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.core.utils.AmountFormatter;
import cn.uc.paysdk.core.utils.PayErrorReporter;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.log.Logger;
import cn.uc.paysdk.lib.config.AppConfig;
import cn.uc.paysdk.lib.thread.BackgroundExecutor;
import cn.uc.paysdk.lib.logger.Logs;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

/**
 * 支付方式选择页面
 */
public class PayIndexView extends BankFrameLayout implements View.OnClickListener, ViewLifecycle {

	/**
	 * Bottom confirm button. handlePay changes its label and starts its loading state before each
	 * payment branch runs.
	 */
	private LoadingButton payButton;

	/** 优惠行与支付方式行 */
	private CompoundTextView discountRow, payTypeRow;

	/** 支付方式选择列表页面 */
	private PayTypeListView payTypeListView;

	/** 充值卡支付页面 */
	private RechargeCardView subPayView;

	/** 优惠列表页面 */
	private PrivilegeListView privilegeView;

	/**
	 * Name of the chosen pay method. buildPayTypeRow first sets it to ALIPAY_207,
	 * updatePreferential then replaces it with the first selectable entry, and selectPayType
	 * replaces it again when the user picks another type.
	 */
	private String selectedPayType = null;

	/** 银行卡页面 */
	private BankCardContainer bankCardView = null;

	/** 网页支付页面 */
	private BankCardWebView webPayView = null;

	/** 除了按钮以外的内容 */
	private LinearLayout contentLayout;

	/**
	 * priceView shows the amount payable after the discount. discountView shows the original price
	 * and the discount, and is hidden whenever the discount is zero or below.
	 */
	private TextView priceView, discountView;

	/**
	 * Sorted pay-method names taken from the cached comma-separated list. When it holds exactly
	 * one entry, clicking the pay-type row shows a toast instead of opening the list.
	 */
	private String[] payTypes;

	/** 是否优惠超过价格, 超过则走纯优惠支付 */
	private boolean discountExceedsPrice;

	/** 优惠区域 */
	private LinearLayout discountArea;

	/**
	 * 构建实例
	 * 
	 * @param context
	 * @param payTypes
	 *            支付方式
	 */
	public PayIndexView(Context context, String[] payTypes) {
		super(context);

		// Clearing the static flag lets onInterceptTouchEvent pass touches to this new page until
		// a payment branch sets the flag again.
		PayUiUtils.backPageFlag = false;

		// contentLayout fills the whole frame. The pay button is added to the frame later, so it
		// overlays the bottom of this layout instead of joining the row stack.
		this.contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
			FrameLayout.LayoutParams.MATCH_PARENT);
		lp.topMargin = 0;
		contentLayout.setLayoutParams(lp);

		this.addView(contentLayout);

		// Each builder appends to contentLayout, so this call order fixes the vertical order:
		// price, product name, discount, pay type.
		buildPriceArea(context);

		buildProductNameRow(context);

		buildDiscountArea(context);

		buildPayTypeRow(context);

		// Runs after every row exists because it writes to payTypeRow, discountRow, priceView and
		// discountArea. It also overwrites the ALIPAY_207 default chosen by buildPayTypeRow.
		updatePreferential();

		buildPayButton(context);

		// false marks the first display of the page. selectPayType logs again with true after each
		// change.
		logShowIndex(false);
	}

	/**
	 * 更新优惠信息
	 */
	public void updatePreferential() {

		// This rebuilds payTypes from the cached comma-separated list, picks the initial type, and
		// redraws price and discount. Page-stay id 6 is opened here and closed with the same id in
		// handlePay, onDestroy and showPayTypeList.
		Logger.logInfo("TAG_FOR_PREFERENTIAL", "AppTopBottomLy updatePreferential", "筛选优惠");

		try {
			// A failure here is only printed, and payTypes keeps whatever it held before this
			// call.
			payTypes = PayTypeSorter
				.sortPayTypes(getContext(), PayParamCache.getPayParam(PaySdk.gameId).getPayMethods().split(","));
		} catch (Throwable t) {
			t.printStackTrace();
		}

		// 初始化支付方式
		selectedPayType = CardStatus.firstSelectable(Arrays.asList(payTypes));

		// The row is refreshed to the new type before ReduceInfo is told about it.
		// updatePreferentialUI then reads the discount for that same type.
		refreshPayTypeRow();

		ReduceInfo.machineSelect(selectedPayType);

		updatePreferentialUI();

		ActionLogUtils.startPageStay(6);// 支付方式选择页面
	}

	/**
	 * 记录展示收银台信息
	 * 
	 * @param isupdate 是否更新逻辑
	 */
	public void logShowIndex(boolean isupdate) {
		String amount = PayParamCache.getPayParam(PaySdk.gameId).getOrderAmount();
		// computeDiscount returns the discount as a numeric string. It is parsed so the log
		// carries a plain double; for example, "3" is logged as 3.0.
		double reduceAmount = Double.parseDouble(ReduceInfo.computeDiscount(amount, selectedPayType));
		Logs.action("PayPreRequest", "ShowIndex",
				"order=" + PayParamCache.getPayParam(PaySdk.gameId).getOrderId() + "&amount=" + amount
					+ "&reduceAmount=" + reduceAmount + "&payType=" + selectedPayType + "&isupdate=" + isupdate
					+ "&buydetail=" + PayParamCache.getPayParam(PaySdk.gameId).getBuyDetail());
	}

	/**
	 * 选择某种支付方式
	 * 
	 * @param type 支付方式
	 */
	public void selectPayType(String type) {
		selectedPayType = type;

		// ReduceInfo is told about the new type before the discount is recomputed, so the price
		// and discount row reflect that type.
		ReduceInfo.cancelSelect(selectedPayType);

		updatePreferentialUI();

		logShowIndex(true);

		refreshPayTypeRow();
	}

	/**
	 * 更新支付方式
	 */
	private void refreshPayTypeRow() {
		// Does nothing until buildPayTypeRow has created the row. It shows only the pay name and
		// icon, without the bank-card suffix that buildPayTypeRow adds.
		if (this.payTypeRow != null) {
			String payWayIcon = ViewUtils.getPayWayIconName(selectedPayType);
			String payWayName = ViewUtils.getPayName(selectedPayType);
			payTypeRow.updateRightText(payWayName, payWayIcon, "pay_list_more.png");
		}
	}

	/**
	 * 优惠更新UI
	 */
	private void updatePreferentialUI() {

		Logger.logInfo("TAG_FOR_PREFERENTIAL", "PopPayIndexView updatePreferentialUI", "筛选优惠");

		// The amount and discount are read on the calling thread, and only the view changes are
		// posted to the UI thread. The cast requires the context to be an Activity.
		final String amtStr = PayParamCache.getPayParam(PaySdk.gameId).getOrderAmount();

		final String discountAmountS = ReduceInfo.computeDiscount(amtStr, selectedPayType);

		final Double discountAmount = Double.parseDouble(discountAmountS);

		// Reset before posting, so discountExceedsPrice is final only after the posted Runnable
		// has run; it can be set to true there.
		discountExceedsPrice = false;

		((Activity) getContext()).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (discountAmount > 0) {
					// Example: amount "10" with discount 3.5 gives 6.5, which is positive, so the
					// discounted price is shown. Amount "10" with discount 12 gives -2, so the
					// else branch shows ¥0 and sets discountExceedsPrice.
					BigDecimal bdPrice = new BigDecimal(Double.parseDouble(amtStr) - discountAmount);
					double actualPrice = bdPrice.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

					if (actualPrice > 0) {
						String tmpPrice = String.valueOf(actualPrice);

						discountArea.setVisibility(View.VISIBLE);

						discountView.setVisibility(View.VISIBLE);
						discountView.setText("原价：¥" + AmountFormatter.format(amtStr, true, 2) + " 优惠：¥"
							+ AmountFormatter.format(discountAmountS, true, 2));

						priceView.setText("¥" + AmountFormatter.format(tmpPrice, true, 2));

						discountRow.updateText(Gravity.RIGHT, "-¥" + AmountFormatter.format(
								discountAmountS, true, 2));

						discountExceedsPrice = false;

						Logger.logInfo("pay", "updatePreferentialUI", "显示优惠");

						Logger.logInfo("TAG_FOR_PREFERENTIAL", "PopPayIndexView updatePreferentialUI", "显示优惠");
					} else {

						discountArea.setVisibility(View.VISIBLE);

						discountView.setVisibility(View.VISIBLE);
						// When the discount reaches or exceeds the price, the discount shown is
						// capped at the original amount rather than the computed discount.
						discountView.setText("原价：¥" + AmountFormatter.format(amtStr, true, 2) + " 优惠：¥"
							+ AmountFormatter.format(amtStr, true, 2));

						priceView.setText("¥0");

						discountRow.updateText(Gravity.RIGHT, "-¥" + AmountFormatter.format(amtStr, true, 2));

						discountExceedsPrice = true;

						Logger.logInfo("TAG_FOR_PREFERENTIAL", "PopPayIndexView updatePreferentialUI", "优惠比原价大");
					}
				} else {
					// With no discount for this type, the discount area still appears if any
					// privileges exist. The row then counts the available ones, or shows a locked
					// message when none are available.
					if (ReduceInfo.privileges.size() > 0) {
						PayIndexView.this.discountArea.setVisibility(View.VISIBLE);

						List<Privilege> validPrivileges = ReduceInfo.getAvailablePrivileges();
						if (validPrivileges.size() > 0) {
							discountRow.updateText(Gravity.RIGHT, "有" + validPrivileges.size() + "项优惠可用");
						} else {
							discountRow.updateText(Gravity.RIGHT, "优惠锁定中");
						}
					} else {
						discountArea.setVisibility(View.GONE);
					}

					discountView.setVisibility(View.GONE);

					priceView.setText("¥" + AmountFormatter.format(amtStr, true, 2));
				}
			}
		});
	}

	/**
	 * 构建优惠行
	 * 
	 * @param context
	 */
	private void buildDiscountArea(Context context) {
		// The whole discount area is clickable and opens the privilege list. It starts hidden, and
		// updatePreferentialUI decides whether to show it.
		discountArea = new LinearLayout(context);
		discountArea.setOrientation(LinearLayout.VERTICAL);

		FrameLayout.LayoutParams discountLayoutLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
			FrameLayout.LayoutParams.WRAP_CONTENT);
		discountArea.setLayoutParams(discountLayoutLP);

		discountRow = new CompoundTextView(context);
		discountRow
			.addIconText(Gravity.LEFT, null, 0, 0, "优惠", Styles.DARK_TEXT_COLOR);
		// The right-side arrow icon is scaled from a base width of 30. "-¥0" is only a placeholder
		// until updatePreferentialUI writes the real discount.
		int w = ViewUtils.scaleWidth(30);
		discountRow.addIconText(Gravity.RIGHT, "pay_list_more.png", w, w, "-¥0",
			Styles.DISCOUNT_TEXT_COLOR);

		LinearLayout.LayoutParams paytypeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
			ViewUtils.dpToPx(context, 45F));
		discountRow.setPadding(
			ViewUtils.dpToPx(context, Styles.textScaleMedium),
			0,
			ViewUtils.dpToPx(context, Styles.textScaleMedium),
			0);
		discountRow.setLayoutParams(paytypeParams);

		discountArea.addView(discountRow);
		discountArea.addView(cn.uc.paysdk.core.ui.payindex.ViewUtils.createDivider(context, 1, 0, ViewUtils.dpToPx(context,
			Styles.textScaleLarge)));

		discountArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPrivilegeList();
			}
		});

		contentLayout.addView(discountArea);

		discountArea.setVisibility(View.GONE);
	}

	/**
	 * 构建价格
	 * 
	 * =====|
	 * ￥5.00
	 * _____|
	 * 
	 * @param context
	 */
	private void buildPriceArea(Context context) {
		// Fixed 60dp block with 20dp above and below, holding the large price line and the smaller
		// original-price/discount line.
		LinearLayout priceAreaLy = new LinearLayout(context);
		priceAreaLy.setOrientation(LinearLayout.VERTICAL);
		priceAreaLy.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(context, 60));
		ll.gravity = Gravity.CENTER_HORIZONTAL;
		ll.bottomMargin = ViewUtils.dpToPx(context, 20);
		ll.topMargin = ViewUtils.dpToPx(context, 20);
		priceAreaLy.setLayoutParams(ll);

		LinearLayout.LayoutParams tl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		priceView = new TextView(context);
		// Starts with the full order amount. updatePreferentialUI replaces the text once the
		// discount is known.
		priceView.setText("¥" + AmountFormatter.format(PayParamCache.getPayParam(PaySdk.gameId).getOrderAmount(), true, 2));
		priceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 32.0F);
		priceView.setTextColor(Styles.HeaderStyles.HEADER_COLOR);
		priceView.setLayoutParams(tl);
		priceView.setGravity(Gravity.CENTER_HORIZONTAL);

		tl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		discountView = new TextView(context);
		// The single-argument setTextSize uses scaled-pixel units, while priceView sets its size
		// explicitly in dip.
		discountView.setTextSize(12.0f);
		discountView.setTextColor(Styles.HeaderStyles.HEADER_COLOR);
		discountView.setLayoutParams(tl);
		discountView.setGravity(Gravity.CENTER);

		priceAreaLy.addView(priceView);
		priceAreaLy.addView(discountView);
		discountView.setVisibility(View.GONE);
		contentLayout.addView(priceAreaLy);
	}

	/**
	 * 构建商品名称行
	 *
	 *
	 * ---------------------分割线
	 * 商品名称 XXX
	 * ---------------------分割线
	 * @param context 显示上下文环境
	 */
	private void buildProductNameRow(Context context) {
		//画上分割线
		contentLayout.addView(cn.uc.paysdk.core.ui.payindex.ViewUtils.createDivider(context, 1, 0, ViewUtils.dpToPx(context,
			Styles.textScaleMedium)));

		//商品名称
		View productNameView = new PopLabelBuilder(context).setLabel("商品名称")
				.setSize(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(context, 45)).setLabelColor(Styles.DARK_TEXT_COLOR).setGravity(
						Gravity.CENTER_VERTICAL).setValue(PayParamCache.getPayParam(PaySdk.gameId).getProductName()).setValueColor(Styles.DARK_TEXT_COLOR).setPadding(
					ViewUtils.dpToPx(context, Styles.textScaleMedium), ViewUtils.dpToPx(context,
						Styles.textScaleMedium), 0, 0).setBackground(new ColorDrawable(Color.GRAY)).build();
		// The product name comes from the cached pay parameters and sits between two dividers.
		contentLayout.addView(productNameView);

		//画上分割线
		contentLayout.addView(cn.uc.paysdk.core.ui.payindex.ViewUtils.createDivider(context, 1, 0, ViewUtils.dpToPx(context,
			Styles.textScaleMedium)));
	}

	/**
	 * 构建支付方式选择行
	 *
	 * ---------------------分割线
	 * 支付方式 (银行卡) >>>
	 * ---------------------分割线
	 * @param context 显示上下文环境
	 */
	private void buildPayTypeRow(Context context) {

		// Default selection, used only until updatePreferential picks the first selectable type.
		selectedPayType = PayMethod.ALIPAY_207.getName();//默认选择ALIPAY_207
		Logger.logInfo(getClass().getSimpleName(), "getRecomendPayType", selectedPayType);
		String payName = ViewUtils.getPayName(selectedPayType);

		// 有银行卡时在支付方式后显示银行卡信息
		String bankCardDetail = "";
		// With a saved card, the bank name and last number are appended in parentheses to the pay
		// name; for example, a pay name with the suffix "(BankX1234)".
		BankCardInfo bankCard = getFirstBankCard();
		if (bankCard != null) {
			bankCardDetail = "(" + bankCard.getBankName() + bankCard.getLastNo() + ")";
			payName = payName + bankCardDetail;
		}

		String payIcon = ViewUtils.getPayWayIconName(selectedPayType);

		//显示当前支付方式
		payTypeRow = new CompoundTextView(context);
		int iconSize = ViewUtils.dpToPx(context, 20);
		payTypeRow.addIconText(Gravity.LEFT, null, 0, 0, "支付方式",
			Styles.DARK_TEXT_COLOR);
		int iconW = ViewUtils.scaleWidth(30);
		payTypeRow.addTextView(Gravity.RIGHT, payIcon, "pay_list_more.png", iconSize, iconSize, iconW,
			iconW, payName, Styles.DARK_TEXT_COLOR);

		LinearLayout.LayoutParams paytypeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
			ViewUtils.dpToPx(context, 45F));
		payTypeRow.setPadding(
			ViewUtils.dpToPx(context, Styles.textScaleMedium),
			0,
			ViewUtils.dpToPx(context, Styles.textScaleMedium),
			0);
		payTypeRow.setLayoutParams(paytypeParams);

		contentLayout.addView(payTypeRow);

		//画上分割线
		contentLayout.addView(cn.uc.paysdk.core.ui.payindex.ViewUtils.createDivider(context, 1, 0, ViewUtils.dpToPx(context,
			Styles.textScaleMedium)));

		// Clicks on this row reach onClick through its CompoundTextView branch.
		payTypeRow.setOnClickListener(this);
	}

	/**
	 * 获取第一张银行卡, 没有银行卡时返回null
	 */
	private static BankCardInfo getFirstBankCard() {
		// Only the first entry of the shared static card list is ever used for direct bank
		// payment.
		int size = BankCardInfo.cardList.size();
		return size > 0 ? BankCardInfo.cardList.get(0) : null;
	}

	/**
	 * 构建支付按钮
	 * 
	 * @param context
	 */
	private void buildPayButton(Context context) {
		payButton = new LoadingButton(context);

		// Gravity.BOTTOM pins the button to the bottom of this frame. The side margins match the
		// rows' horizontal padding.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
			LoadingButton.DEFAULT_WIDTH, Gravity.BOTTOM);
		lp.bottomMargin = ViewUtils.dpToPx(context, Styles.textScaleLarge);
		lp.leftMargin = ViewUtils.dpToPx(context, Styles.textScaleMedium);
		lp.rightMargin = ViewUtils.dpToPx(context, Styles.textScaleMedium);
		payButton.setTextViewStr("确认支付");

		this.addView(payButton, lp);

		payButton.setOnClickListener(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While a payment has set backPageFlag, every touch is intercepted here, so none reaches
		// the rows or the button.
		return PayUiUtils.backPageFlag ? true : super.onInterceptTouchEvent(ev);
	}

	private void handlePay(String payType) {
		// Page-stay id 6 is closed as soon as any payment attempt starts.
		ActionLogUtils.endPageStay(6);// 支付方式选择页面
		// A discount that covers the whole price overrides the selection, and the payment is sent
		// as PURE_DISCOUNT whatever type is chosen.
		if (discountExceedsPrice) {
			// 如果是优惠价格超过原价格,响应支付逻辑的时候应该调用纯优惠支付
			payButton.setTextViewStr("纯优惠支付中");
			payButton.startLoading();
			payProResultView = new PayResultView(getContext(), 0);
			showPayProResult(getContext(), SdkViewCtrl.getInstance().getRootLayout());
			PayUiUtils.startPayment(getContext(), PayMethod.PURE_DISCOUNT.getName(),
				new PayController.PayCallback() {

					@Override
					public void onResult(int statusCode, Bundle extrasBundle) {
						onPayResult(statusCode, null);
					}
				});

		} else {
			// Alipay, Alipay-bank and Huabei show the result view first, then block touches and
			// start payment silently. The callback forwards only the status code.
			if (payType.equals(PayMethod.ALIPAY_207.getName()) || payType.equals(PayMethod.ALIPAY_BANK.getName())
				|| payType.equals(PayMethod.HUABEI.getName())) {
				// 支付宝/花呗支付
				payProResultView = new PayResultView(getContext(), 0);
				showPayProResult(getContext(), SdkViewCtrl.getInstance().getRootLayout());
				payButton.setTextViewStr("支付中");
				payButton.startLoading();
				PayUiUtils.backPageFlag = true;
				PayUiUtils.startPaymentSilently(getContext(), payType, new PayController.PayCallback() {

					@Override
					public void onResult(int statusCode, Bundle extrasBundle) {
						onPayResult(statusCode, null);
					}
				});
			} else if (payType.equals(PayMethod.BANK.getName())) {
				// 有银行卡直接支付, 否则展示银行卡面板
				BankCardInfo bankCard = getFirstBankCard();
				if (bankCard != null) {
					PayUiUtils.backPageFlag = true;
					payByBankCard(bankCard);
					payButton.setTextViewStr("支付中");
					payButton.startLoading();
				} else {
					showBankCardView();
				}
			} else if (payType.equals(PayMethod.UPOINTER_PAY_102.getName())) {
				// payByUnionPay returns as soon as its background job is queued, so the button
				// label changes right after.
				payByUnionPay();
				payButton.setTextViewStr("支付中");
				payButton.startLoading();
				PayUiUtils.backPageFlag = true;
			} else if (PayCtrlFilter.isCardMethod(PayMethod.findByName(payType))) {
				// Card-type methods open the recharge-card page and leave the button and touch
				// flag unchanged.
				showSubPayView();
			} else if (PayMethod.QQ_H5PAY == PayMethod.findByName(payType)
				|| PayMethod.WECHAT_H5PAY == PayMethod.findByName(payType)) {
				payButton.setTextViewStr("支付中");
				payButton.startLoading();
				PayUiUtils.backPageFlag = true;
				payByPayType(payType);
			} else {
				// An unrecognised type only shows a toast and leaves touches enabled.
				PayUiUtils.showResultToast(getContext(), "暂不支持该支付方式", false);
				PayUiUtils.backPageFlag = false;
			}
		}
	}

	/**
	 * 显示银行卡列表视图
	 */
	public void showBankCardView() {
		//显示银行卡支付面板
		bankCardView = new BankCardContainer(getContext());
		// A new container is created on each call and added on top of the SDK root layout.
		ViewGroup rootView = SdkViewCtrl.getInstance().getRootLayout();
		rootView.addView(bankCardView);
	}

	/**
	 * UPOINTER_PAY_102 支付
	 */
	private void payByUnionPay() {
		// Forces payParam's pay type to UPOINTER_PAY_102 before the request is built from it.
		payParam.setPayType(PayMethod.UPOINTER_PAY_102.getName());
		payProResultView = new PayResultView(getContext(), 0);
		showPayProResult(getContext(), SdkViewCtrl.getInstance().getRootLayout());

		BackgroundExecutor.execute(new Runnable() {

			@Override
			public void run() {
				Logs.d("UPay", "开始创建订单 orderId:" + payParam.getOrderId());
				long mtime6300 = System.currentTimeMillis();
				// Blocking gateway call on the background thread. Its elapsed time is reported
				// together with the result.
				GatewayResult createOrderResult = GatewayClient.submit(PaySdk.appContext, payParam.getGameId(),
					new UPayDirectRequest(payParam));
				long spendTime = System.currentTimeMillis() - mtime6300;
				PayErrorReporter.reportGatewayResult("pay.order.proc", createOrderResult, spendTime);
				// With no data, failure code 1 is posted to the UI thread.
				if (createOrderResult.getData() == null) {
					post(new Runnable() {
						@Override
						public void run() {
							onPayResult(1, null);
						}
					});

				} else {
					// Gateway code 3 posts a failure and also notifies the caller of the payment
					// failure with that code.
					if (createOrderResult.getCode() == 3) {//sid校验不通过
						post(new Runnable() {
							@Override
							public void run() {
								onPayResult(1, null);
							}
						});
						//通知客户端sid校验不通过
						CPNotifyUtil.notifyPayFailure(payParam.getGameId(), 3, "sid校验不通过,请重新登录");
					} else {
						//返回了接口数据
						UPayDirectResult result = UPayDirectResult.parse(createOrderResult.getData().toString());
						if (result != null) {
							Logs.d("UPay", "result->" + result.toString());
							// Result "01" is a failure and notifies the caller. "00" reports
							// success at once and still queries the trade; "02" only queries it.
							// An empty trade id counts as a failure.
							if (result.getPayResult().equalsIgnoreCase("01")) {//失败
								post(new Runnable() {
									@Override
									public void run() {
										onPayResult(1, null);
									}
								});
								Logs.e("UPay", 6048,
										"创建订单失败, 通知CP: orderId:" + payParam.getOrderId() + "&errCode=" + createOrderResult.getCode()
												+ "&errMsg=" + createOrderResult.getMessage(),
										 payParam.getGameId());
								//通知客户端
								CPNotifyUtil.notifyCP(payParam.getGameId(), PaySdk.appContext, null,
									payParam.getProductName());
							} else if (result.getPayResult().equalsIgnoreCase("02")
								|| result.getPayResult().equalsIgnoreCase("00")) {
								final String tradeId = result.getTradeId();
								final String payResult = result.getPayResult();
								post(new Runnable() {
									@Override
									public void run() {
										if (TextUtils.isEmpty(tradeId)) {
											onPayResult(1, null);
										} else {
											if (payResult.equalsIgnoreCase("00")) {//支付成功
												onPayResult(0, null);
											}
											queryOrder(tradeId, PayParamCache.getPayParam(PaySdk.gameId).getGameId(),
												false);
										}
									}
								});
							}
						}
					}

				}
			}
		});
		// Runs on the UI thread right after the job is queued, not when the order request
		// finishes.
		PayController.payInProgress = false;
	}

	/**
	 * 银行卡支付
	 * 
	 * @param bankCardInfo 银行卡信息
	 */
	private void payByBankCard(final BankCardInfo bankCardInfo) {

		payProResultView = new PayResultView(getContext(), 0);
		// The card's bind id and card type are copied into payParam before the order is created
		// from it.
		payParam.setBindId(bankCardInfo.getBindId());
		payParam.setCardType(bankCardInfo.getCardType());

		BackgroundExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// Blocking order creation on the background thread.
				final BankCardPayUtil.CreateOrderResult result = BankCardPayUtil.createOrder(payParam);
				if (result.isSuccess()) {
					String payMode = null;
					// An empty pay mode is treated as "NONE", which skips SMS verification.
					if (TextUtils.isEmpty(result.getPayMode()))
						payMode = "NONE";//默认为非短信支付
					else
						payMode = result.getPayMode();

					if (payMode.equalsIgnoreCase("YZM")) {// 短信支付
						// showSmsCodeView posts its own work to the UI thread, so it can be called
						// from this background thread.
						showSmsCodeView(result.isAllowGetCode());
					} else if (payMode.equalsIgnoreCase("NONE")) {//非短信支付
						post(new Runnable() {

							@Override
							public void run() {
								showPayProResult(getContext(), SdkViewCtrl.getInstance().getRootLayout());
								queryOrder(result.getTradeId(), payParam.getGameId(), false);
							}
						});
					}

				} else {
					post(new Runnable() {

						@Override
						public void run() {
							showPayProResult(getContext(), SdkViewCtrl.getInstance().getRootLayout());
							onPayResult(1, null);
						}
					});
				}
				// These flags are set on the background thread after either branch, possibly
				// before the posted Runnables run.
				PayUiUtils.backPageFlag = false;
				PayController.payEnabled = true;
			}
		});
	}

	/**
	 * 显示输入短信验证码界面
	 */
	private void showSmsCodeView(final boolean getYZM) {
		// A zero delay only moves the work onto the UI thread.
		PayIndexView.this.postDelayed(new Runnable() {

			@Override
			public void run() {
				// This page is hidden. The result view is attached but kept invisible so
				// VerifyCodeView can use it after the code is entered.
				PayIndexView.this.setVisibility(View.GONE);
				showPayProResult(getContext(), SdkViewCtrl.getInstance().getRootLayout());
				((View) payProResultView).setVisibility(View.INVISIBLE);
				VerifyCodeView v = new VerifyCodeView(getContext(), payProResultView);
				//是否显示获取验证码
				v.setHintAndResend(getYZM, "请输入短信验证码");

				ViewGroup mParents = SdkViewCtrl.getInstance().getRootLayout();
				// The code-entry view is added on top of the root layout, then slides in from the
				// screen's full width.
				mParents.addView(v);
				//弹出动画
				PayUiUtils.slideInView(v, (int) ViewUtils.sRealWidth);
			}
		}, 0L);
	}

	@Override
	public void onShow() {

	}

	@Override
	public void onHide() {
		// Activity visibility is adjusted only when hiding happens while a payment has set
		// backPageFlag.
		if (PayUiUtils.backPageFlag) {
			PayUiUtils.adjustActivityVisibility(getContext());
		}
	}

	@Override
	public void onDestroy() {

		// Closes page-stay id 6 in case the page is destroyed while that stay is still open.
		ActionLogUtils.endPageStay(6);
	}

	/**
	 * 逐级关闭当前打开的子页面
	 */
	@Override
	public void onBackPressed() {
		// When the pay-type list is open, the back press goes to it first. Then the top-most bank,
		// recharge or web view closes, or, if none is shown, the list is removed and the checkout
		// title restored. The checks below run on the same press as well.
		if (payTypeListView != null) {
			payTypeListView.onBackPressed();
			if (bankCardView != null && bankCardView.isShown()) {
				bankCardView.goBack(true);
			} else if (subPayView != null && subPayView.isShown()) {
				subPayView.closePage(true);
			} else if (webPayView != null && webPayView.isShown()) {
				webPayView.handleBackPress(true);
			} else {
				// Requires this view to sit two levels below a PayMainLayout; the same cast
				// appears in the other sub-page methods.
				PayMainLayout payMainLayout = (PayMainLayout) getParent().getParent();
				payMainLayout.getTopTitleBarLy().setRightText("", 0);
				payMainLayout.getTopTitleBarLy().setRightVisible(View.VISIBLE);
				payMainLayout.getTopTitleBarLy().setTitleText("收银台");
				setVisibility(View.VISIBLE);
				PayController.payInProgress = false;//重置flag
				payMainLayout.removeView(payTypeListView);
				payTypeListView = null;

				// Reopens page-stay id 6, which showPayTypeList closed.
				ActionLogUtils.startPageStay(6);//返回支付方式选择页面
			}
		}

		if (payProResultView != null)
			payProResultView.onClose();

		if (privilegeView != null)
			if (privilegeView.canGoBack()) {
				PayMainLayout payMainLayout = (PayMainLayout) getParent().getParent();
				payMainLayout.getTopTitleBarLy().setRightText("", 0);
				payMainLayout.getTopTitleBarLy().setRightAction("", null);
				payMainLayout.getTopTitleBarLy().setRightVisible(View.VISIBLE);
				payMainLayout.getTopTitleBarLy().setTitleText("收银台");
				PayController.payInProgress = false;
				setVisibility(View.VISIBLE);
				payMainLayout.removeView(privilegeView);
				privilegeView = null;

				updatePreferentialUI();

				ActionLogUtils.startPageStay(6);//返回支付方式选择页面
			} else {
				privilegeView.onBackPressed();
			}

		// These checks also run when no pay-type list is open, covering views opened directly from
		// handlePay.
		if (bankCardView != null && bankCardView.isShown()) {
			bankCardView.goBack(false);
		}

		if (subPayView != null && subPayView.isShown()) {
			subPayView.closePage(false);
		}

		if (webPayView != null && webPayView.isShown()) {
			webPayView.handleBackPress(true);
		}
	}

	@Override
	public void onClick(View v) {

		if (v == payButton) {

			// Payment starts before the choice is recorded for sorting and the confirm click is
			// logged.
			handlePay(selectedPayType);
			PayTypeSorter.recordPayment(getContext(), 1, selectedPayType);
			ActionLogUtils.logConfirmPay();//点击确认支付按钮行为日志
			Logs.trace("AppPayMainLy:handlePayBtn");
		} else if (v instanceof CompoundTextView) {
			// The clicked CompoundTextView is the pay-type row; the discount row's clicks go to
			// the area's own listener.
			if (payTypes.length == 1) {
				PayUiUtils.showResultToast(getContext(), "没有更多的支付方式了", false);
			} else {
				showPayTypeList();
				Logs.trace("AppPayMainLy:handleChangePayType");
			}
			// The pay-type click is logged whether or not the list opens.
			ActionLogUtils.logChgPayType(selectedPayType);
		}
	}

	/**
	 * 显示优惠列表
	 */
	private void showPrivilegeList() {
		// Hides this page and marks a pay flow as in progress. The list view is created only when
		// none exists; onBackPressed nulls it on close, so the next call builds a fresh one.
		this.setVisibility(View.GONE);
		PayController.payInProgress = true;

		if (privilegeView == null) {
			PayMainLayout payMainLayout = (PayMainLayout) getParent().getParent();
			privilegeView = new PrivilegeListView(getContext(), payMainLayout, selectedPayType);

			payMainLayout.getTopTitleBarLy().setRightText("", 1);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP);
			// The 50dp top margin leaves room for the title bar.
			lp.topMargin = ViewUtils.dpToPx(getContext(), 50);//50dp高度的标题
			((ViewGroup) getParent().getParent()).addView(privilegeView, lp);

			ActionLogUtils.logOpenPrivilegeList();// 打开优惠列表行为日志
		}
	}

	/**
	 * 显示PayTypeList页面
	 */
	private void showPayTypeList() {
		// Closes page-stay id 6, which onBackPressed reopens when the list is removed. The list is
		// created once and reused while it exists.
		ActionLogUtils.endPageStay(6);

		if (payTypeListView == null) {
			payTypeListView = new PayTypeListView(getContext(), this, payTypes);

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP);
			lp.topMargin = ViewUtils.dpToPx(getContext(), 50);//50dp高度的标题
			lp.leftMargin = ViewUtils.dpToPx(getContext(), Styles.textScaleMedium);
			lp.rightMargin = ViewUtils.dpToPx(getContext(), Styles.textScaleMedium);
			ViewGroup mParents = (ViewGroup) getParent().getParent();
			mParents.addView(payTypeListView, lp);
		}

		// INVISIBLE rather than GONE keeps this page's layout space while the list is shown over
		// it.
		this.setVisibility(View.INVISIBLE);
		payTypeListView.setVisibility(View.VISIBLE);
		PayController.payInProgress = true;

		PayMainLayout payMainLayout = (PayMainLayout) getParent().getParent();
		payMainLayout.getTopTitleBarLy().setRightText("", 1);

		ActionLogUtils.logPayMethodAction(PayParamCache.getPayParam(PaySdk.gameId).getOrderId(),
				PayParamCache.getPayParam(PaySdk.gameId).getOrderAmount(), selectedPayType, "ClickPayType", "");
	}

	/**
	 * 显示充值卡支付页面
	 */
	public void showSubPayView() {
		// A new recharge-card page is created on each call and brought to the front of the root
		// layout.
		subPayView = new RechargeCardView(getContext());
		SdkViewCtrl.getInstance().getRootLayout().addView(subPayView);
		SdkViewCtrl.getInstance().getRootLayout().bringChildToFront(subPayView);
		PayController.payInProgress = true;
	}

	/**
	 * QQ钱包-H5支付/微信-H5支付
	 */
	public void payByPayType(final String paytype) {
		payProResultView = new PayResultView(getContext(), 0);
		showPayProResult(this.getContext(), SdkViewCtrl.getInstance().getRootLayout());

		// This page is made visible only when neither the pay-type list nor the privilege list is
		// open.
		if (payTypeListView == null && privilegeView == null)
			this.setVisibility(View.VISIBLE);

		BackgroundExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// Blocking order creation on the background thread. It counts as a success only
				// when the result also carries a non-empty pay URL.
				final WapH5PayUtil.WapOrderResult result = WapH5PayUtil.createWapOrder(payParam, paytype);
				if (result.isSuccess() && !TextUtils.isEmpty(result.getPayUrl())) {
					// Results are posted through AppConfig.UiHandler rather than this view's post.
					AppConfig.UiHandler.post(new Runnable() {

						@Override
						public void run() {
							showWebPay(result.getPayUrl());
						}
					});
				} else {
					AppConfig.UiHandler.post(new Runnable() {
						@Override
						public void run() {
							onPayResult(1, null);
						}
					});
				}
				// Runs on the background thread after the result is posted, and sets payEnabled to
				// false here, unlike payByBankCard.
				PayUiUtils.backPageFlag = false;
				PayController.payEnabled = false;
			}
		});
	}

	/**
	 * 显示网页支付
	 * 
	 * @param url 支付地址
	 */
	private void showWebPay(String url) {
		// Any exception while creating or attaching the web view is reported as failure code 1.
		try {
			webPayView = new BankCardWebView(getContext(), url, payProResultView);
			ViewGroup mParents = SdkViewCtrl.getInstance().getRootLayout();
			mParents.addView(webPayView);
			PayController.payInProgress = true;
		} catch (Exception e) {
			onPayResult(1, null);
		}
	}

	/**
	 * Pays with the given type directly; selectedPayType and the displayed discount are left
	 * unchanged.
	 */
	public void handlePayType(String pay) {
		this.handlePay(pay);
	}

	public void onPayTypeSelected(String pay) {

	}
}
