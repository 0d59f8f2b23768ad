/*
 * Builds the SMS payment confirmation panel: a header with the product name and a coloured price,
 * a body with the app name, an editable phone number row and an inline error hint, and a confirm
 * button. On confirm, the number is checked against the SIM operator. A matching number hides this
 * panel, adds a PayProResultView to the parent container as a loading screen, and requests a
 * verification code on a worker thread. Results are posted back to the UI thread: mode "YZM" shows
 * a VerificationCodeView, mode "SMS" hands off to PayController.payWithResult, and a failure shows
 * the loading view's error state.
 */
package cn.uc.paysdk.core.ui.paytype;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.control.PayController;
import cn.uc.paysdk.core.control.PayParam;
import cn.uc.paysdk.core.order.VerifyCodePayUtil;
import cn.uc.paysdk.core.store.UserDataStore;
import cn.uc.paysdk.core.ui.ActionLogUtils;
import cn.uc.paysdk.core.ui.PayParamCache;
import cn.uc.paysdk.core.ui.util.DrawableLoader;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.lib.graphics.drawable.DrawableFactory;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.utils.PhoneUtil;
import cn.uc.paysdk.lib.utils.BackgroundUtils;

public class SmsPayConfirmView extends LinearLayout {

	private final static String TAG = "SmsPayConfirmView";
	
	private final static String YEN_SYMBOL = "\u00a5"; // 货币符号
	private final static String YUAN_SUFFIX = "元"; // 金额后缀
	/**
	 * These sizes are computed once at class load through ViewUtils.scaleHeight, so every instance
	 * shares the same scaled values.
	 */
	private final static int SIDE_MARGIN = ViewUtils.scaleHeight(30); // 整体距离边框的距离
	private static final int TEXT_SIZE = ViewUtils.scaleHeight(30); // 字体大小
	private final static int ROW_HEIGHT = ViewUtils.scaleHeight(80); // 简单布局的行高

	private String payType;

	/**
	 * This container receives the loading view and the verification view; without it, confirming
	 * does nothing beyond disabling the button.
	 */
	private ViewGroup parentView = null;// 流程中需要的容器
	/**
	 * It is set to this view at the end of the constructor and hidden on confirm, so the loading
	 * view takes its place inside parentView.
	 */
	private View contentView = null;// 与parentView对应，用于在发起界面添加sms loading界面
	/**
	 * It is created only after a matching number is confirmed; the posted runnables and the pay
	 * callback read it later.
	 */
	private PayProResultView loadingView;
	private EditText phoneInput;
	private InputErrorTipView hintView;

	/**
	 * Creates a new SmsPayConfirmView instance.
	 * @param context 上下文
	 * @param parent 承载确认界面和后续界面的容器
	 * @param payType 支付类型
	 */
	public SmsPayConfirmView(Context context, ViewGroup parent, String payType) {
		super(context);

		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, which keeps the panel full width and pinned
		// to the bottom of a FrameLayout parent.
		FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(-1, -2, Gravity.CENTER | Gravity.BOTTOM);
		parms.bottomMargin =  LayoutConstants.BOTTOM_MARGIN;
		parms.leftMargin = SIDE_MARGIN;
		parms.rightMargin = SIDE_MARGIN;
		this.setLayoutParams(parms);
		this.setOrientation(LinearLayout.VERTICAL);

		this.parentView = parent;
		this.payType = payType;

		// The order of these calls sets the vertical order of the panel. buildBody creates
		// phoneInput and hintView, which the confirm button's listener reads when clicked.
		buildHeader(context);
		buildBody(context);
		buildConfirmButton(context);

		// This is assigned only after the children are built; the confirm handler hides it to
		// reveal the loading view.
		contentView = this;
		// 统计
		ActionLogUtils.startPageStay(5);
	}

	private void buildHeader(Context context) {

		FrameLayout mTopLy = new FrameLayout(context);
		LayoutParams frame = new LinearLayout.LayoutParams(-1, ROW_HEIGHT);
		frame.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		this.addView(mTopLy, frame);

		// 商品名
		TextView mTitleText = new TextView(context);
		mTitleText.setTextColor(0xff666666);
		mTitleText.setText(PayParamCache.getPayParam(PaySdk.gameId).getProductName());
		mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
		mTitleText.setEllipsize(TextUtils.TruncateAt.END);
		mTitleText.setSingleLine(true);
		// The fixed title width leaves room on the right for the price, and longer product names
		// are cut off with an ellipsis.
		int w = ViewUtils.scaleHeight(420);
		FrameLayout.LayoutParams p1 = new FrameLayout.LayoutParams(w, -2, Gravity.LEFT | Gravity.CENTER_VERTICAL);
		mTopLy.addView(mTitleText, p1);

		// orderAmount
		TextView mPriceText = new TextView(context);
		mPriceText.setTextColor(0xff666666);

		// For example, an order amount of 0.01 is formatted as "%.2f", giving "¥0.01元".
		String text = YEN_SYMBOL
				+ ViewUtils.formatAmount(PayParamCache.getPayParam(PaySdk.gameId).getOrderAmount(), "%.2f")
				+ SmsPayConfirmView.YUAN_SUFFIX; // ¥0.01元
		// The span runs from 0 to length-1, so it colours everything except the trailing 元. For
		// "¥0.01元", which has length 6, "¥0.01" turns orange.
		Spannable colortoSpan = new SpannableString(text);
		// 设置颜色
		colortoSpan.setSpan(new ForegroundColorSpan(0xFFFE4006), 0, text.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mPriceText.setText(colortoSpan);
		mPriceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
		mPriceText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(-2, -2, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		mTopLy.addView(mPriceText, p);

	}

	private void addDivider(ViewGroup parent, Context context) {
		View v = new View(context);
		// This is a one-pixel, full-width separator line; its height is not scaled.
		LayoutParams lp = new LayoutParams(-1, 1);
		v.setBackgroundColor(0xFFF8F8F8);
		parent.addView(v, lp);
	}

	private void buildBody(Context context) {
		LinearLayout mBodyLy = new LinearLayout(context);
		mBodyLy.setOrientation(LinearLayout.VERTICAL);
		// The body has a fixed height of two rows. It holds a divider, the game name row, another
		// divider, the phone row, a third divider and the hint bar.
		LayoutParams frame = new LinearLayout.LayoutParams(-1, ROW_HEIGHT * 2);
		frame.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		this.addView(mBodyLy, frame);
		mBodyLy.setGravity(Gravity.CENTER_VERTICAL);

		addDivider(mBodyLy, context);

		int h1 = ViewUtils.scaleHeight(62);
		// Weight 1 lets the game name row stretch into whatever height is left inside the fixed
		// body.
		LayoutParams params = new LinearLayout.LayoutParams(-1, h1, 1);

		int color = 0xff666666;

		TextView mGameNameText = new TextView(context);
		mGameNameText.setGravity(Gravity.CENTER_VERTICAL);
		mGameNameText.setSingleLine(true);
		mGameNameText.setEllipsize(TextUtils.TruncateAt.END);
		mGameNameText.setTextColor(color);
		mGameNameText.setText(ResourceLoader.getString("SmsPayBodyView.gameName")
				+ PayParamCache.getPayParam(PaySdk.gameId).getAppName());
		mGameNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
		mBodyLy.addView(mGameNameText, params);

		addDivider(mBodyLy, context);

		buildPhoneRow(mBodyLy, context);

		addDivider(mBodyLy, context);
		
		// This must come after buildPhoneRow, because attach needs the phoneInput created there.
		attachHintBar(mBodyLy);
	}

	private void buildPhoneRow(ViewGroup parent, Context context) {
		LinearLayout mLineLy = new LinearLayout(context);
		mLineLy.setOrientation(LinearLayout.HORIZONTAL);
		mLineLy.setGravity(Gravity.CENTER_VERTICAL);
		LayoutParams mLineLP = new LinearLayout.LayoutParams(-1, -2);
		mLineLP.gravity = Gravity.LEFT | Gravity.TOP;
		parent.addView(mLineLy, mLineLP);

		TextView mTextView = new TextView(context);
		mTextView.setTextColor(0xff666666);
		mTextView.setText(ResourceLoader.getString("PhoneNumber"));
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
		mLineLy.addView(mTextView);

		phoneInput = new EditText(context);
		phoneInput.setSingleLine();
		phoneInput.setTextColor(0xff666666);
		phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
		phoneInput.setPadding(TEXT_SIZE, 0, 0, 0);
		phoneInput.setBackgroundColor(Color.TRANSPARENT);
		phoneInput.setHint(ResourceLoader.getString("PhoneNumberTip"));

		// A stored number pre-fills the field; if it is null or empty, the hint shows instead.
		String phoneNumber = UserDataStore.getPhoneNumber(getContext());
		if (!TextUtils.isEmpty(phoneNumber)) {
			phoneInput.setText(phoneNumber);
		}

		phoneInput.setHintTextColor(Color.LTGRAY);
		phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
		int inputWidth = ViewUtils.scaleHeight(390);
		
		// The input has a fixed scaled width and fills the row's height.
		LayoutParams inputParams = new LayoutParams(inputWidth, -1);
		mLineLy.addView(phoneInput, inputParams);

		int w = ViewUtils.scaleHeight(30);
		LayoutParams params = new LayoutParams(w, w);
		params.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
		ImageView mIcon = new ImageView(context);
		Drawable drawable = DrawableLoader.loadDrawable(getContext(), "cn.uc.paysdk.input_clean.png", 0);
		mIcon.setImageDrawable(drawable);
		mLineLy.addView(mIcon, params);
		mIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clear icon empties the field and sets the hint again.
				phoneInput.setText("");
				phoneInput.setHint(ResourceLoader.getString("PhoneNumberTip"));
			}
		});
	}

	private void attachHintBar(ViewGroup parent) {
		hintView = new InputErrorTipView(getContext());
		hintView.attach(parent, phoneInput);
	}

	private void buildConfirmButton(Context context) {

		TextView mComfirmBtn = new TextView(context);
		mComfirmBtn.setText(ResourceLoader.getString("SmsPayBodyView.payConfirm"));
		mComfirmBtn.setTextColor(0xFFFFFFFF);
		mComfirmBtn.setGravity(Gravity.CENTER);

		Drawable d3 = DrawableFactory.createSelector(DrawableFactory.createRoundRect(ButtonColors.CONFIRM_NORMAL, ViewUtils.scaleHeight(6)), DrawableFactory.createRoundRect(ButtonColors.CONFIRM_PRESSED, ViewUtils.scaleHeight(6)));
		BackgroundUtils.setBackground(mComfirmBtn, d3);
		mComfirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.scaleHeight(30));
		LayoutParams lparams = new LayoutParams(-1, ViewUtils.scaleHeight(80));
		lparams.topMargin = ViewUtils.scaleHeight(40);
		this.addView(mComfirmBtn, lparams);
		mComfirmBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// The number is read on the UI thread and captured as final so the worker thread
				// can use it.
				final String phoneNumber = phoneInput.getText().toString();
				// Only numbers that match the operator for PaySdk.simOperator go on; every other
				// input shows the inline error.
				boolean phoneIsAllowed = PhoneUtil.matchesOperator(PaySdk.simOperator, phoneNumber);
				final PayParam payParam = PayParamCache.getPayParam(PaySdk.gameId);
				Logs.trace(TAG + ":mComfirmBtn:phoneNumber=" + phoneNumber);
				if (phoneIsAllowed == true) {
					// Disabling the button stops repeated requests; nothing in this class turns
					// clicking back on.
					mComfirmBtn.setClickable(false);
					if (parentView != null) {
						contentView.setVisibility(View.GONE);
						// It is kept in a field so the callbacks below can reach the same loading
						// view.
						loadingView = new PayProResultView(getContext(), parentView);// 作为成员保存
						parentView.addView(loadingView);
						// matchLocal=yes marks a number that matched the operator; the rejecting
						// branch logs matchLocal=no.
						Logs.logWithGameId(TAG, "SMSPhoneClick", "oid=" + payParam.getOrderId() + "&amt="
								+ payParam.getOrderAmount() + "&phone=" + phoneNumber + "&matchLocal=yes");
						 
						// The verification code request runs off the UI thread, and every view
						// change it causes goes back through post so it runs on the UI thread.
						Thread processThread = new Thread(new Runnable() {
							@Override
							public void run() {
								final VerifyCodePayUtil.SmsOrderResult result = VerifyCodePayUtil.requestVerifyCode(PayParamCache.getPayParam(PaySdk.gameId), phoneNumber);
								if (result.isSuccess()) {
									String mode;
									// A null or empty pay mode falls back to "SMS".
									if (TextUtils.isEmpty(result.getPayMode())) {
										mode = "SMS";
									} else {
										mode = result.getPayMode();
									}
									// 统计：结束页面停留
									ActionLogUtils.endPageStay(5);
									// In the YZM case, the loading view is hidden and a
									// VerificationCodeView is added to parentView. The resend
									// option comes from result.isAllowGetCode. A mode that is
									// neither YZM nor SMS takes no branch, and the loading view
									// stays as it is.
									if (mode.equalsIgnoreCase("YZM")) {
										post(new Runnable() {
											@Override
											public void run() {
												loadingView.setVisibility(View.INVISIBLE);
												VerificationCodeView view = new VerificationCodeView(
														getContext(), loadingView);
												view.showResendButton(result
														.isAllowGetCode(),
														ResourceLoader
																.getString("VerificationCodeTips"));
												parentView.addView(view);
											}
										});
									} else if ("SMS".equalsIgnoreCase(mode)) {
										// In the SMS case, payment is delegated to PayController.
										// Its callback result is posted to the UI thread and
										// passed to loadingView.onPayResult; the post happens only
										// while loadingView is not null.
										PayController.payWithResult(payType,
												PayParamCache.getPayParam(PaySdk.gameId),
												result, new PayController.PayCallback() {
													@Override
													public void onResult(
															final int code, final Bundle param) {
														if (loadingView != null) {
															post(new Runnable() {
																@Override
																public void run() {
																	loadingView.onPayResult(code,
																			param);
																}
															});
														}
													}
												});
									}
								}else{//显示loading失败界面
									// On failure, the error code and message are packed into a
									// Bundle under error_code and error_msg, and handleResult is
									// called with 2.
									post(new Runnable() {
										@Override
										public void run() {
											Bundle params = new Bundle(); // 错误信息
											params.putInt("error_code",result.getErrorCode());
											params.putString("error_msg",result.getErrorMessage());
											loadingView.handleResult(2, params);//loading失败界面
										}
									});
								}
							}
						});
						processThread.start();
					}
				} else {
					// 提示用户确认输入的是对应运营商的手机号码
					String text = ResourceLoader.getString("PhoneNumberCheckTip");
					// ViewUtils maps the SIM operator to a resource key, and each "*" in the tip
					// text is replaced with that operator's name.
					String operStr = ResourceLoader.getString(ViewUtils.getOperatorName(PaySdk.simOperator));
					text = text.replace("*", operStr);
					hintView.showError(text);
					// The matchLocal=no log is written only for numbers that pass isValidMobile.
					// Every rejected input is still recorded as an input error below.
					if (PhoneUtil.isValidMobile(phoneNumber)) {
						Logs.logWithGameId(TAG, "SMSPhoneClick", "oid=" + payParam.getOrderId() + "&amt="
								+ payParam.getOrderAmount() + "&phone=" + phoneNumber + "&matchLocal=no");
					}
					ActionLogUtils.logInputError(false, phoneNumber, "PhoneNum");
				}

			}
		});
	}
}
