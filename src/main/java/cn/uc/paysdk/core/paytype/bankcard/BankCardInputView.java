/*
 * Collects a bank card number, regroups it with spaces as the user types, and starts card payment
 * when the commit button is pressed. The constructor builds the input column and the commit button
 * and starts page-stay timer 1. A valid commit shows a progress/result view over the parent and
 * ends that timer. It then creates an order on a worker thread. Failure is reported through
 * onPayResult with code 1. Success posts back to the UI thread to add a BankCardWebView that loads
 * the returned pay info as its URL. Back presses are forwarded to that web view with isCancle
 * true, so they close it instead of going back in its history.
 */
package cn.uc.paysdk.core.paytype.bankcard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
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
import cn.uc.paysdk.core.order.BankCardPayUtil;
import cn.uc.paysdk.core.ui.ActionLogUtils;
import cn.uc.paysdk.core.ui.BankFrameLayout;
import cn.uc.paysdk.core.ui.PayParamCache;
import cn.uc.paysdk.core.ui.paytype.ButtonColors;
import cn.uc.paysdk.core.ui.paytype.InputErrorTipView;
import cn.uc.paysdk.core.ui.paytype.LayoutConstants;
import cn.uc.paysdk.core.ui.paytype.PayProResultView;
import cn.uc.paysdk.core.ui.util.DrawableLoader;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.lib.graphics.drawable.DrawableFactory;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.utils.BackgroundUtils;

/**
 * Registered as the input field's TextWatcher; only afterTextChanged does work, and its own
 * setText call re-enters it.
 */
public class BankCardInputView extends BankFrameLayout implements TextWatcher {
	private static final String TAG = "EditTextNormalView";

	private String labelText;
	private String hintText;
	private TextView commitButton = null;
	private TextView labelView;
	private EditText inputField;
	/**
	 * Length of the last formatted text written back into the field; afterTextChanged compares
	 * against it to end its own recursion.
	 */
	private int lastLength = 0;
	private InputErrorTipView tipView;
	private BankCardWebView webView = null;
	private final static int dividerColor = 0xffe7e7e7;
	/**
	 * Static, yet rewritten by every constructor; it sets this view's left and right margins.
	 */
	private static int horizontalMargin;
	private final static int contentPaddingLeft = ViewUtils.scaleHeight(20);
	private final static int centerHeight = ViewUtils.scaleHeight(165);
	private final static int labelTextSize = ViewUtils.scaleHeight(26);
	private final static int dividerTopMargin = ViewUtils.scaleHeight(215);// 下方横线的高度
	public BankCardInputView(Context context) {
		super(context);
		horizontalMargin = ViewUtils.scaleHeight(30);
		// Anchors this view to the bottom centre of its FrameLayout parent, inset by
		// horizontalMargin on each side.
		FrameLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		params.bottomMargin = LayoutConstants.BOTTOM_MARGIN;
		params.leftMargin = horizontalMargin;
		params.rightMargin = horizontalMargin;
		this.setLayoutParams(params);

		buildInputRow(context);

		initCommitButton(context);
	
		// Timer 1 is ended only on the valid-commit path in the commit button's click handler.
		ActionLogUtils.startPageStay(1);
	}

	@SuppressLint("RtlHardcoded")
	private void buildInputRow(Context context) {
		LinearLayout verifyCodeLinearLayout = new LinearLayout(context);
		verifyCodeLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		verifyCodeLinearLayout.setGravity(Gravity.CENTER_VERTICAL);

		labelView = new TextView(context);
		labelView.setTextColor(0xFF666666);
		labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
		verifyCodeLinearLayout.addView(labelView);

		inputField = new EditText(context);
		inputField.setSingleLine();
		inputField.setPadding(labelTextSize, 0, 0, 0);
		inputField.setBackgroundColor(Color.TRANSPARENT);
		inputField.setHintTextColor(0xffcccccc);
		inputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
		inputField.addTextChangedListener(this);
		// The user can type only digits and spaces.
		inputField.setKeyListener(DigitsKeyListener.getInstance("0123456789 "));

		// Fixed width of scaleHeight(390), so the clear icon added later sits to the right of it.
		int inputWidth = ViewUtils.scaleHeight(315 + 75);
		LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(inputWidth,
				LinearLayout.LayoutParams.MATCH_PARENT);
		verifyCodeLinearLayout.addView(inputField, inputParams);

		LinearLayout centerLayout = new LinearLayout(context);
		centerLayout.setOrientation(LinearLayout.VERTICAL);
		centerLayout.setGravity(Gravity.CENTER_VERTICAL);

		centerLayout.addView(verifyCodeLinearLayout);

		addDivider(centerLayout);

		attachKeyboard(centerLayout);

		// The column is twice centerHeight tall, i.e. 2 × scaleHeight(165).
		LayoutParams centerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, centerHeight * 2);
		centerLayoutParams.bottomMargin = LayoutConstants.BOTTOM_MARGIN;
		centerLayout.setPadding(contentPaddingLeft, 0, 0, 0);
		addView(centerLayout, centerLayoutParams);

		// The clear icon is 30 scaled units square and is added last, so it ends the row after the
		// input field.
		int w = ViewUtils.scaleHeight(30);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, w);
		params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		ImageView mIcon = new ImageView(context);
		mIcon.setImageDrawable(DrawableLoader.loadDrawable(getContext(), "cn.uc.paysdk.input_clean.png", 0));
		verifyCodeLinearLayout.addView(mIcon, params);
		mIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// setText("") fires afterTextChanged. Passing nulls to setLabelAndHint re-applies
				// the stored label and hint unchanged.
				inputField.setText("");
				setLabelAndHint(null, null);
			}
		});
	}

	private void attachKeyboard(ViewGroup parent) {
		tipView = new InputErrorTipView(getContext());
		tipView.attach(parent, inputField);
	}

	@SuppressLint("RtlHardcoded")
	private void addDivider(ViewGroup parent) {
		View v = new View(parent.getContext());
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 1, Gravity.TOP | Gravity.LEFT);
		v.setBackgroundColor(dividerColor);
		params.topMargin = dividerTopMargin;
		parent.addView(v, params);
	}

	/**
	 * Full-width button, 80 scaled units high at the bottom of this frame. Its background switches
	 * between two rounded rectangles for the normal and pressed states.
	 */
	private void initCommitButton(Context context) {

		commitButton = new TextView(context);
		commitButton.setText(ResourceLoader.getString("Commit"));
		commitButton.setTextColor(Color.WHITE);
		commitButton.setGravity(Gravity.CENTER);
		BackgroundUtils.setBackground(
				commitButton,
				DrawableFactory.createSelector(
						DrawableFactory.createRoundRect(ButtonColors.CONFIRM_NORMAL,
								ViewUtils.scaleHeight(6)),
						DrawableFactory.createRoundRect(ButtonColors.CONFIRM_PRESSED,
								ViewUtils.scaleHeight(6))));
		commitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.scaleHeight(30));
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				ViewUtils.scaleHeight(80), Gravity.BOTTOM);
		this.addView(commitButton, params);
		commitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {

				// Validation gets the raw text, spaces included.
				if (!BankCardUtils.isValidCardNumber(inputField.getText().toString())) {
					String text = ResourceLoader.getString("bankCradVeriFyTip");
					tipView.showError(text);
					// Digits are masked before logging, so "1234 56" is logged as "**** **".
					ActionLogUtils.logInputError(false, inputField.getText().toString().replaceAll("[0-9]", "*"), "BankCardID");
					Logs.trace(TAG + ":mComfirmBtn:BankCradInValid=" + inputField.getText().toString().replaceAll("[0-9]", "*"));
				} else {
					// The cast requires this view's context to be an Activity.
					cn.uc.paysdk.core.ui.payindex.ViewUtils.hideKeyboard((Activity) getContext());
					Logs.trace(TAG + ":mComfirmBtn:bindCard");
					// Stored in the inherited field before it is shown; showWebView later hands
					// the same object to BankCardWebView.
					payProResultView = new PayProResultView(BankCardInputView.this.getContext(), (ViewGroup) getParent());
					showPayProResult(BankCardInputView.this.getContext(), (ViewGroup) getParent());
					queryCardInfo(inputField.getText().toString());
					ActionLogUtils.logBindCardSubmit();
					ActionLogUtils.endPageStay(1);
				}
			}
		});
	}

	/**
	 * Clears the card number and re-applies the label and hint, as the clear icon does.
	 */
	public void clearInput() {
		if (inputField != null) {
			inputField.setText("");
		}
		setLabelAndHint(null, null);
	}

	/**
	 * A null or empty argument keeps the stored value. Both views are refreshed on every call, so
	 * two nulls just re-apply the current label and hint.
	 */
	public void setLabelAndHint(String text, String hint) {
		if (!TextUtils.isEmpty(text)) {
			labelText = text;
		}
		if (!TextUtils.isEmpty(hint)) {
			hintText = hint;
		}
		if (labelView != null) {
			labelView.setText(labelText);
		}
		if (inputField != null) {
			inputField.setHint(hintText);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		int length = s.length();
		// setText(temp) below re-enters this method with text whose length already equals
		// lastLength, so the call returns here. An edit that keeps the length, such as typing one
		// digit over a one-digit selection, is also left unformatted.
		if (lastLength == length) {
			return;
		}
		// 格式化
		String temp = BankCardUtils.formatCardNumber(s.toString(), 4, " ");
		// Set before setText so the re-entrant call sees a match.
		lastLength = temp.length();
		// The cursor is read while the field still holds the unformatted text. At or one short of
		// the end, it jumps to the new end, past any inserted separator. For example, formatted
		// length 6 with the cursor at 5 gives 6, while the cursor at 2 in length 10 stays at 2.
		int selectionIndex = inputField.getSelectionStart();
		if (selectionIndex + 1 >= lastLength) {
			selectionIndex = lastLength;
		}
		// The cursor is never placed past index 24.
		if (selectionIndex > 24) {
			selectionIndex = 24;
		}
		inputField.setText(temp);
		// Must follow setText, which resets the cursor.
		inputField.setSelection(selectionIndex);

	}

	private void queryCardInfo(String string) {
		// "\\s*" removes every whitespace character, so the PayParam gets digits only.
		final String bankCardNo = string.replaceAll("\\s*", "");
		final PayParam param = PayParamCache.getPayParam(PaySdk.gameId);
		param.setCardNo(bankCardNo);

		// Order creation runs off the UI thread; only the success path returns to it through post.
		new Thread(new Runnable() {

			@Override
			public void run() {
				final BankCardPayUtil.CreateOrderResult result = BankCardPayUtil.createOrder(param);
				// A failed result and an empty pay info are both treated as failure. The error
				// code and message are copied into the Bundle under "error_code" and "error_msg".
				if (!result.isSuccess() || TextUtils.isEmpty(result.getPayInfo())) {

					Bundle args = new Bundle();
					args.putInt("error_code", result.getErrorCode());
					args.putString("error_msg", result.getErrorMessage());
					onPayResult(1, args);

					PayController.payEnabled = false;
				} else {
					// Posted because the web view must be built and attached on the UI thread.
					BankCardInputView.this.post(new Runnable() {
						@Override
						public void run() {
							showWebView(result.getPayInfo());
						}
					});
				}
			}
		}).start();

	}

	private void showWebView(String url) {
		try {
			// The web view goes into the grandparent, beside this view's container rather than
			// inside it. payInProgress becomes true only if construction and addView succeed;
			// otherwise the exception is dropped and the flag is left as it was.
			webView = new BankCardWebView(getContext(), url, payProResultView);
			ViewGroup Parent = (ViewGroup) getParent().getParent();
			Parent.addView(webView);
			PayController.payInProgress = true;
		} catch (Exception e) {	
		}
	}

	@Override
	public void onShow() {
	}

	@Override
	public void onHide() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onBackPressed() {
		// true forces a close rather than a step back in the page history.
		if (webView != null) {
			webView.handleBackPress(true);
		}
	}
}
