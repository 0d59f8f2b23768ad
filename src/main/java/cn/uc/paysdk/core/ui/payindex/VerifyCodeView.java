/*
 * Shows the SMS verification step of a bank-card payment: a title bar, a hint line, an input row
 * with the card's phone, the code field and an optional resend countdown, an error line and a
 * confirm button, all stacked in one FrameLayout by summed top margins. The constructor re-enables
 * payment and resets the attempt counters; the resend control exists only after setHintAndResend
 * is called with get true. Confirming validates the code, hides this view, passes status 0 to the
 * PayResultCallback and submits on a background thread, after which the reply either reopens this
 * view for another try or is mapped and forwarded to the callback. Resend clicks request a new
 * code on a separate thread and share VerifyCodePayUtil's static allowGetCode and getCodeCount
 * with the countdown.
 */
package cn.uc.paysdk.core.ui.payindex;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.order.VerifyCodePayUtil;
import cn.uc.paysdk.core.control.PayController;
import cn.uc.paysdk.core.control.PayParam;
import cn.uc.paysdk.core.model.PayMethod;
import cn.uc.paysdk.core.paytype.bankcard.network.BankCardInfo;
import cn.uc.paysdk.core.paytype.bankcard.view.BankCardInputView;
import cn.uc.paysdk.core.order.notify.CPNotifyUtil;
import cn.uc.paysdk.core.ui.ActionLogUtils;
import cn.uc.paysdk.core.ui.PayParamCache;
import cn.uc.paysdk.core.ui.PayResultCallback;
import cn.uc.paysdk.core.ui.customviews.LoadingButton;
import cn.uc.paysdk.core.ui.customviews.TitleBarView;
import cn.uc.paysdk.core.ui.util.DrawableLoader;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.core.utils.ActionLogger;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.thread.BackgroundExecutor;
import cn.uc.paysdk.lib.utils.PhoneUtil;

import java.util.regex.Pattern;

/**
 * 短信验证码Pay页面
 */
public class VerifyCodeView extends FrameLayout implements View.OnClickListener {
	private static final String TAG = "AppVerificationCodeView";
	/**
	 * Limited to 8 characters by a length filter; a text watcher removes characters other than
	 * ASCII letters and digits.
	 */
	private EditText codeInput; // 验证码
	/**
	 * Single error line reused for the invalid-code, wrong-code retry and too-many-requests
	 * messages; any text change hides it again.
	 */
	private TextView errorView; // 验证码错误信息
	/**
	 * Row holding the phone and label column on the left, the code field in the center and the
	 * resend control on the right.
	 */
	private FrameLayout inputRow; // 输入行
	/**
	 * Counts submissions since construction; at the third one a wrong-code result no longer
	 * reopens this view.
	 */
	public int retryCount = 0;

	private TextView codeLabel;

	/**
	 * Receives status 0 when a submission starts and the mapped final status afterwards; on a
	 * retry it is also cast to View and hidden, so the object passed in needs to be a View.
	 */
	private PayResultCallback callback = null; // pay结果返回接口

	private static final String resendLabel = "重发"; // 重发文字
	/**
	 * Rows stack as title bar, tips row, input row, then error line and button; each child's
	 * topMargin is the sum of the heights above it.
	 */
	private static final int tipsHeight = ViewUtils.scaleWidth(80);
	private static final int codeRowHeight = ViewUtils.scaleWidth(140);

	/**
	 * Null until setHintAndResend runs with get true; startCountdown writes to it directly, so a
	 * countdown is only started once it exists.
	 */
	private TextView resendView = null; // 重发
	private LoadingButton confirmButton = null;

	public VerifyCodeView(Context context, PayResultCallback result) {
		super(context);
		callback = result;
		FrameLayout.LayoutParams param;

		param = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		this.setLayoutParams(param);
		this.setBackgroundColor(Color.WHITE);

		addTopBar(context);
		addTipsView(context);
		addInputRow(context);
		addConfirmButton(context);

		// Opening this screen marks payment as enabled and not in progress.
		PayController.payEnabled = true;
		PayController.payInProgress = false;

		retryCount = 0;
		// Counts one code request as already made; each resend adds one, and the countdown
		// re-enables resend only while the count is below 6, so at most five resends.
		VerifyCodePayUtil.getCodeCount = 1;

		ActionLogUtils.logOpenVerifyCode(1);
	}

	private void addTopBar(Context context) {
		TitleBarView topBar = new TitleBarView(context, "短信验证");
		topBar.setBackButton("pay_topbar_back.png", null);
		addView(topBar);
	}

	private void addTipsView(Context context) {
		TextView tipsView = new TextView(context);
		tipsView.setTextColor(0xff999999);
		tipsView.setText("验证码已经发送至您银行卡的预留手机号");
		tipsView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ViewUtils.scaleWidth(28));
		tipsView.setGravity(Gravity.CENTER_VERTICAL);

		LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, tipsHeight, Gravity.TOP);
		params.topMargin = TitleBarView.TITLE_HEIGHT;
		params.leftMargin = PayMainLayout.sideMargin;
		params.rightMargin = PayMainLayout.sideMargin;
		this.addView(tipsView, params);
	}

	private void addInputRow(Context context) {
		inputRow = new FrameLayout(context);
		LayoutParams fLayoutParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, codeRowHeight, Gravity.TOP);
		// Sits just below the tips row, which itself sits just below the title bar.
		fLayoutParams.topMargin = tipsHeight + TitleBarView.TITLE_HEIGHT;
		fLayoutParams.leftMargin = PayMainLayout.sideMargin;
		fLayoutParams.rightMargin = PayMainLayout.sideMargin;
		this.addView(inputRow, fLayoutParams);
		// 创建包含两个TextView的LinearLayout
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		// 在linearLayout上添加文本控件
		if (BankCardInfo.cardList != null
				&& BankCardInfo.cardList.get(0) != null) {
			String phoneNumber = BankCardInfo.cardList.get(0).getPhone();
			if (!TextUtils.isEmpty(phoneNumber)) {
				TextView textView = new TextView(context);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.topMargin = ViewUtils.dpToPx(context, 8);
				layoutParams.bottomMargin = ViewUtils.dpToPx(context, 8);
				textView.setLayoutParams(layoutParams);
				textView.setTextSize(12);
				textView.setTextColor(Color.parseColor("#999999"));
				textView.setText(phoneNumber);
				linearLayout.addView(textView);
			}
		}

		// 在linearLayout上添加文本控件
		codeLabel = new TextView(context);
		codeLabel.setTextColor(0xff666666);
		codeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				BankCardInputView.TEXT_SIZE);
		codeLabel.setGravity(Gravity.CENTER_VERTICAL);
		codeLabel.setText("验证码");
		LinearLayout.LayoutParams mTextViewParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 19);
		linearLayout.addView(codeLabel, mTextViewParams);
		inputRow.addView(linearLayout);

		codeInput = new EditText(context);
		codeInput.setSingleLine();
		codeInput.setBackgroundColor(Color.TRANSPARENT);
		codeInput.setHintTextColor(0xffdddddd);
		codeInput.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				BankCardInputView.TEXT_SIZE);
		codeInput.setTypeface(null, Typeface.BOLD);// 粗体
		codeInput.setTextColor(Color.BLACK);

		// Width comes from the height scale factor; Gravity.CENTER puts the field in the middle of
		// the row, between the label and the resend control.
		int EdWidth = ViewUtils.scaleHeight(400);
		FrameLayout.LayoutParams EdParams = new FrameLayout.LayoutParams(
				EdWidth, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		EdParams.topMargin = ViewUtils.scaleWidth(4);
		inputRow.addView(codeInput, EdParams);
		int maxLength = 8;
		codeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				maxLength) });
		codeInput.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit hides the error line, so a stale message vanishes as soon as the user
				// types.
				errorView.setVisibility(View.INVISIBLE);
			}

			public void afterTextChanged(Editable s) {
				String input = s.toString();
				if (!TextUtils.isEmpty(input)) {
					int len = input.length();
					// 删除非数字字符或字母
					if (!Pattern.matches("^[A-Za-z0-9]+$", input)) {
						int bad = 0;
						while (bad < len && Pattern.matches("[A-Za-z0-9]",
								String.valueOf(input.charAt(bad)))) {
							bad++;
						}
						// Since the full match failed, bad is always below len here, so exactly
						// one character is removed.
						s.delete(bad, Math.min(bad + 1, len));
					}
				}
			}
		});

		// 错误信息描述

		addErrorView();
	}

	private void addErrorView() {
		errorView = new TextView(getContext());
		errorView.setTextColor(0xffff8c40);
		errorView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				ViewUtils.scaleWidth(22));
		String EmptyTips = ResourceLoader.getString("bankCradVeriFyTip");
		errorView.setText(EmptyTips);
		Drawable drawable = DrawableLoader.loadDrawable(getContext(),
				"pay_causion_orange.png", 0);
		int width = ViewUtils.scaleWidth(10);

		// The icon is added only if it loaded: a 30-unit square on the left with a 10-unit gap
		// before the text.
		if (drawable != null) {
			int size = ViewUtils.scaleWidth(30);
			drawable.setBounds(0, 0, size, size);
			errorView.setCompoundDrawablePadding(width);
			errorView.setCompoundDrawables(drawable, null, null, null);
		}

		LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.LEFT);
		// Placed directly under the input row, in the space the button's extra 100-unit margin
		// leaves free.
		params.topMargin = tipsHeight + codeRowHeight + TitleBarView.TITLE_HEIGHT;
		params.leftMargin = PayMainLayout.sideMargin;
		params.rightMargin = PayMainLayout.sideMargin;
		this.addView(errorView, params);
		errorView.setVisibility(View.INVISIBLE);
	}

	/**
	 * 设置提示文字和验证码按钮
	 *
	 * @param get
	 */
	public void setHintAndResend(boolean get, String hintText) {
		if (codeInput != null) {
			codeInput.setHint(hintText);
		}
		// With get false only the hint changes; no resend control or countdown is created.
		if (get && inputRow != null) {
			resendView = new TextView(getContext());
			// Starts dimmed (alpha 0x88) and unclickable; full color and clicks return only when
			// the countdown ends.
			resendView.setText("重发" + "(60s)");
			resendView.setTextColor(0x88F67B29);
			resendView.setGravity(Gravity.CENTER);

			LayoutParams params = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			inputRow.addView(resendView, params);
			resendView.setOnClickListener(this);
			resendView.setClickable(false);
			startCountdown(60, 1000);
		}
	}

	/**
	 * 设置验证码时间
	 *
	 * @param count
	 * @param delay
	 */
	private void startCountdown(final int count, final int delay) {
		// Each tick reposts itself with count minus one. From 60 at 1000ms the label reads 60s at
		// 0s and again at 1s, counts down to 1s at 60s, and shows the plain label at about 61s. If
		// allowGetCode turns false, the next tick shows the plain label and leaves resend
		// disabled.
		this.postDelayed(new Runnable() {
			public void run() {
				if (count > 0 && VerifyCodePayUtil.allowGetCode) {
					resendView.setText(resendLabel + "(" + count + "s)");
					int next = count - 1;
					startCountdown(next, delay);
				} else {
					resendView.setText(resendLabel);
					// Resend becomes clickable only if requests are still allowed and fewer than 6
					// have been counted.
					if (VerifyCodePayUtil.allowGetCode && VerifyCodePayUtil.getCodeCount < 6) {
						resendView.setTextColor(0xffF67B29);
						resendView.setClickable(true);
					}
				}
			}
		}, delay);
	}

	private void addConfirmButton(Context context) {
		confirmButton = new LoadingButton(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LoadingButton.DEFAULT_WIDTH,
				Gravity.TOP);
		// A 100-unit gap below the input row leaves room for the error line above the button.
		params.topMargin = ViewUtils.scaleWidth(100) + tipsHeight + codeRowHeight
				+ TitleBarView.TITLE_HEIGHT;
		params.leftMargin = PayMainLayout.sideMargin;
		params.rightMargin = PayMainLayout.sideMargin;
		confirmButton.setTextViewStr("验证并支付");
		this.addView(confirmButton, params);
		confirmButton.setOnClickListener(this);
	}

	/**
	 * 提交验证码并处理支付结果
	 */
	private void submitCode() {
		// Counted before the request, so the first submission sees retryCount 1 in the reply.
		retryCount++;

		// The view hides itself and the callback gets status 0 before the code is sent.
		setVisibility(View.GONE);
		if (callback != null) {
			callback.handleResult(0, null);
		}
		// The code is read here on the UI thread; the background runnable only uses this copy.
		final String verifyCode = codeInput.getText().toString();
		BackgroundExecutor.execute(new Runnable() {
			public void run() {
				PayParam payParam = PayParamCache
						.getPayParam(PaySdk.gameId);
				VerifyCodePayUtil.confirmVerifyCode(payParam, verifyCode,
						new PayController.PayCallback() {
							@Override
							public void onResult(int result, Bundle param) {
								// A result of 4 with fewer than three submissions reopens this
								// view with the retry message on the UI thread, hides the
								// callback's view and re-enables payment. Example: the first wrong
								// code gives retryCount 1 and a retry; the third gives retryCount
								// 3 and falls through to the else branch.
								if (4 == result
										&& retryCount < 3) {
									post(new Runnable() {
										public void run() {
											String verifyTips = ResourceLoader
													.getString("VerificationCodeErrorRetryTips");
											errorView.setText(verifyTips);
											errorView
													.setVisibility(View.VISIBLE);
											VerifyCodeView.this.setVisibility(View.VISIBLE);
											if (callback != null) {
												((View) callback).setVisibility(View.GONE);
											}
											PayController.payEnabled = true;
										}
									});
								} else {
									PayParam payParam = PayParamCache
											.getPayParam(PaySdk.gameId);
									// Any other result, or 4 on the third submission, is mapped by
									// PayUiUtils.mapResultCode and delivered to the callback.
									handleResult(result, param);
									if (4 == result) {
										// Only on exactly the third failure: log pay_failure with
										// order id, channel code and amount, notify in the
										// background, then disable payment.
										if (3 == retryCount) {
											ActionLogger.logEvent(
													TAG,
													"pay_failure",
													"order="
															+ payParam.getTradeId()
															+ "&payment="
															+ getPayMethodId()
															+ "&money="
															+ payParam
																	.getOrderAmount());

											// 上报订单支付失败
											BackgroundExecutor
													.execute(new Runnable() {
														public void run() {
															CPNotifyUtil
																	.notifyCP(
																			payParam.getGameId(),
																			PaySdk.appContext,
																			payParam.getTradeId(),
																			payParam.getProductName());
														}
													});

											PayController.payEnabled = false;
										}
									}
								}
							}
						});
			}
		});
	}

	/**
	 * Maps the SIM operator to one of three operator PayMethod values; any other operator leaves
	 * payMethod null when it is passed to getChannelCode.
	 */
	private int getPayMethodId() {
		PhoneUtil.Operator operator = PhoneUtil
				.getOperator(PaySdk.simOperator);

		PayMethod payMethod = null;
		switch (operator) {
		case CHINA_MOBILE:
			payMethod = PayMethod.OPERATOR_CHINA_MOBILE;
			break;
		case CHINA_UNICOM:
			payMethod = PayMethod.OPERATOR_CHINA_UNICOM;
			break;
		case CHINA_TELECOM:
			payMethod = PayMethod.OPERATOR_CHINA_TELECOM;
			break;
		default:
			break;
		}

		return ActionLogger.getChannelCode(payMethod);
	}

	private void handleResult(int result, Bundle param) {
		int status = PayUiUtils.mapResultCode(result);
		if (callback != null) {
			callback.handleResult(status, param);
		}
	}

	@Override
	public void onClick(View v) {
		// The code is checked with isValidVerifyCode before anything is sent; an invalid code only
		// shows the hint and logs the input.
		if (v == confirmButton) {
			boolean verifyCode = VerifyCodePayUtil
					.isValidVerifyCode(codeInput.getText().toString());

			// 验证码错误
			if (!verifyCode) {
				String verifyTips = ResourceLoader
						.getString("VerificationCodeTips");
				errorView.setText(verifyTips);
				errorView.setVisibility(View.VISIBLE);

				ActionLogUtils.logInputError(false, codeInput
						.getText().toString(), "");
				Logs.trace(TAG + ":mComfirmBtnClick:VerifyCodeInvalid="
						+ codeInput.getText().toString());
			} else {
				// 充值操作

				submitCode();
				Logs.trace(TAG + ":mComfirmBtnClick:dopay");
			}
		} else if (v == resendView) {
			// 验证码返回页面获取验证码按钮
			Logs.trace(TAG + ":mGetYZMView:click");
			// 更新验证码按钮显示
			resendView.setClickable(false);
			resendView.setTextColor(0x88F67B29);
			// 开始界面60秒倒计时，去请求短信验证码
			startCountdown(60, 1000);

			// The request runs on a new thread; the counter grows after the request call returns,
			// and if allowGetCode has turned false the too-many message is posted back to the UI
			// thread.
			new Thread(new Runnable() {
				public void run() {
					PayParam payParam = PayParamCache
							.getPayParam(PaySdk.gameId);
					String orderId = payParam.getTradeId();
					VerifyCodePayUtil.requestYzmCode(orderId,
							PaySdk.gameId);

					VerifyCodePayUtil.getCodeCount++;

					// 不再允许获取验证码时,提示次数过多
					if (!VerifyCodePayUtil.allowGetCode
							&& errorView != null) {
						VerifyCodeView.this.post(new Runnable() {
							public void run() {
								errorView.setText(ResourceLoader
										.getString("getVerifyCodeTooMuch"));
								errorView.setVisibility(View.VISIBLE);
							}

						});
					}
				}
			}).start();
		}
	}
}
