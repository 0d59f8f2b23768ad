/*
 * Shows the verification-code step of a payment: a label and code field, an optional resend button
 * with a 60-second countdown, a divider, an error tip and a commit button. Commit checks the code,
 * hides this view, shows the result view in its waiting state and confirms the code on a
 * background thread. Result code 4 on the first or second attempt brings this view back with an
 * error; any other result, and the third failure, goes to the result view on the UI thread. State
 * is shared through static fields of PayController and VerifyCodePayUtil, which the constructor
 * resets.
 */
package cn.uc.paysdk.core.ui.paytype;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.control.PayController;
import cn.uc.paysdk.core.control.PayParam;
import cn.uc.paysdk.core.model.PayMethod;
import cn.uc.paysdk.core.order.notify.CPNotifyUtil;
import cn.uc.paysdk.core.order.VerifyCodePayUtil;
import cn.uc.paysdk.core.ui.ActionLogUtils;
import cn.uc.paysdk.core.ui.PayParamCache;
import cn.uc.paysdk.core.ui.PayResultCallback;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.core.utils.ActionLogger;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.lib.graphics.drawable.DrawableFactory;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.thread.BackgroundExecutor;
import cn.uc.paysdk.lib.utils.BackgroundUtils;
import cn.uc.paysdk.lib.utils.PhoneUtil;

import java.util.regex.Pattern;

public class VerificationCodeView extends FrameLayout implements View.OnClickListener {
	private static final int HORIZONTAL_MARGIN = ViewUtils.scaleHeight(30);
	private static final int LEFT_PADDING = ViewUtils.scaleHeight(20);
	private static final int CENTER_HEIGHT = ViewUtils.scaleHeight(165);
	@SuppressWarnings("unused")
	private static final String TAG = "VerificationCodeView";
	private static final int TEXT_SIZE = ViewUtils.scaleHeight(26);
	private LinearLayout inputRow;
	private InputErrorTipView tipView;
	private EditText codeInput;
	private TextView titleLabel;
	/**
	 * 当前所尝试的次数
	 */
	public int retryCount = 0;
	// 提交结果用
	private PayProResultView resultListener = null;
	// 获取验证码按钮
	private TextView getCodeButton = null;
	// 提交按钮
	private TextView commitButton = null;
	
	@SuppressWarnings("deprecation")
	public VerificationCodeView(Context context, PayResultCallback result) {
		super(context);
		// The callback must be a PayProResultView or this cast throws. A null passes the cast and
		// is checked before each use.
		resultListener = (PayProResultView) result;
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, content height, anchored at the
		// bottom above a title-bar-height gap.
		final LayoutParams params = new LayoutParams(-1, -2, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		params.bottomMargin = LayoutConstants.TITLE_BAR_HEIGHT;
		params.leftMargin = HORIZONTAL_MARGIN;
		params.rightMargin = HORIZONTAL_MARGIN;
		setLayoutParams(params);
		initViews(context);
		addCommitButton(context);
		// Static pay flags are reset for each new view, so an earlier lockout (payEnabled false
		// after three failures) does not carry over.
		PayController.payEnabled = true;
		PayController.payInProgress = false;
		retryCount = 0;
		// Starting at 1 allows five resends: each send increments the counter, and runCountdown
		// re-enables the button only while it is below 6.
		VerifyCodePayUtil.getCodeCount = 1;
		ActionLogUtils.logOpenVerifyCode(1);
		resetState();
	}
	
	/**
	 * 初始化View
	 */
	private void initViews(Context context) {
		// 输入框
		inputRow = new android.widget.LinearLayout(context);
		inputRow.setOrientation(LinearLayout.HORIZONTAL);
		inputRow.setGravity(Gravity.CENTER_VERTICAL);
		// 输入框标签
		titleLabel = new TextView(context);
		titleLabel.setTextColor(0xFF666666);
		titleLabel.setText(ResourceLoader.getString("VerificationCode"));
		titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
		inputRow.addView(titleLabel);
		// 输入框
		codeInput = new EditText(context);
		codeInput.setSingleLine();
		codeInput.setPadding(TEXT_SIZE, 0, TEXT_SIZE, 0);
		codeInput.setBackgroundColor(0);
		codeInput.setHint(ResourceLoader.getString("VerificationCodeTips"));
		codeInput.setHintTextColor(0xFFCCCCCC);
		codeInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
		// Codes are capped at 8 characters before the alphanumeric check runs.
		codeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
		codeInput.addTextChangedListener(
				new TextWatcher(){  
		            @Override  
		            public void onTextChanged(CharSequence s,  
		                    int start, int before, int count){}  
		              
		            @Override  
		            public void beforeTextChanged(CharSequence s, int start, int count,  
		                    int after){}  
	
		            @Override  
		            public void afterTextChanged(Editable s){  
		                // Deleting inside afterTextChanged fires this watcher again, so the tail
		                // is trimmed until the text matches or is empty. Example: "ab-c" becomes
		                // "ab-", then "ab".
		                String editable = s.toString(); 
		                if (!TextUtils.isEmpty(editable)) {
		                	int len = editable.length();
		                	String str = "^[A-Za-z0-9]+$";
		                	boolean isMatcher = Pattern.matches(str, editable);
		                	if (!isMatcher) {
		                		s.delete(len -1, len);
		                		return;
		                	}
		                }
		            }  
		    });
		LinearLayout.LayoutParams mEditLayoutParams =  new LinearLayout.LayoutParams(ViewUtils.scaleHeight(315),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		inputRow.addView(codeInput, mEditLayoutParams);
		// 布局
		LinearLayout centerLayout = new LinearLayout(context);
		centerLayout.setOrientation(LinearLayout.VERTICAL);
		centerLayout.setGravity(Gravity.CENTER_VERTICAL);
		centerLayout.addView(inputRow);
		addDivider(centerLayout);
		addTipView(centerLayout);
		// 设置布局
		final FrameLayout.LayoutParams centerLayoutParams =
				new FrameLayout.LayoutParams(-1, CENTER_HEIGHT *2);
		centerLayoutParams.bottomMargin = LayoutConstants.TITLE_BAR_HEIGHT;
		centerLayout.setPadding(LEFT_PADDING, 0, 0, 0);
		addView(centerLayout,centerLayoutParams);
	}
	
	/**
	 * 添加重新获取验证码按钮
	 * @param show 是否添加按钮
	 * @param hint 输入框提示文字
	 */
	public void showResendButton(boolean show, String hint) {
		if (codeInput != null) {
			// The hint is replaced whether or not a resend button is added.
			codeInput.setHint(hint);
		}
		if (show && inputRow != null) {
			getCodeButton = new TextView(getContext());
			getCodeButton.setText("60s");
			getCodeButton.setTextColor(0xFFCCCCCC);
			getCodeButton.setGravity(Gravity.CENTER);
			BackgroundUtils.setBackground(getCodeButton,
					DrawableFactory.createRoundRect(0, 0xFFCCCCCC,1,ViewUtils.scaleHeight(6)));
			getCodeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
			
			final LinearLayout.LayoutParams params =
					new LinearLayout.LayoutParams(ViewUtils.scaleHeight(120), ViewUtils.scaleHeight(40));
			inputRow.addView(getCodeButton, params);
			
			getCodeButton.setOnClickListener(this);
			// The button starts greyed and unclickable; runCountdown enables it when the countdown
			// ends.
			getCodeButton.setClickable(false);
			int count = 60;
			int delay = 1000;
			runCountdown(count, delay);
		}
	}

	/**
	 * Re-posts itself every delay ms with count minus one. With (60, 1000) it shows "60s" after
	 * one second, "1s" after sixty, and at count 0 restores the label.
	 */
	private void runCountdown(final int count, final int delay) {
		postDelayed(new Runnable() {
			public void run() {
				// The countdown also stops early once allowGetCode turns false. In that case the
				// button stays disabled.
				if (count <= 0 || !VerifyCodePayUtil.allowGetCode) {
					getCodeButton.setText(ResourceLoader.getString("bankCradGetYZM"));
					if (VerifyCodePayUtil.allowGetCode
							&& VerifyCodePayUtil.getCodeCount < 6) {
						getCodeButton.setTextColor(0xFF666666);
						getCodeButton.setClickable(true);
						BackgroundUtils.setBackground(getCodeButton,
								DrawableFactory.createRoundRect(0, 0xFF666666,1,ViewUtils.scaleHeight(6)));
					}
					return;
				}
				getCodeButton.setText(count + "s");
				int next = count - 1;
				runCountdown(next, delay);
			}
		}, delay);
	}

	private void addTipView(ViewGroup parent){
		tipView = new InputErrorTipView(getContext());
		tipView.attach(parent, codeInput);
	}
	
	private void addDivider(ViewGroup parent){
		final View v = new View(parent.getContext());
		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1,1);
		v.setBackgroundColor(0xFFE9E9E9);
		params.topMargin = ViewUtils.scaleHeight(10);
		parent.addView(v,params);
	}
	
	private void addCommitButton(Context context) {
		commitButton = new TextView(context);
		commitButton.setText(ResourceLoader
				.getString("Commit"));
		commitButton.setTextColor(0xFFFFFFFF);

		commitButton.setGravity(Gravity.CENTER);
		// The selector switches between the normal and pressed confirm colours.
		BackgroundUtils.setBackground(commitButton,
				DrawableFactory.createSelector(DrawableFactory.createRoundRect(ButtonColors.CONFIRM_NORMAL, ViewUtils.scaleHeight(6)),
						DrawableFactory.createRoundRect(ButtonColors.CONFIRM_PRESSED, ViewUtils.scaleHeight(6))));

		commitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils
				.scaleHeight(30));
		final android.widget.FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
				-1, ViewUtils.scaleHeight(80), Gravity.BOTTOM);
		addView(commitButton, params);
		commitButton.setOnClickListener(this);
	}

	private void submitCode(){
		// The counter goes up before the request, so the first submit confirms with retryCount 1.
		retryCount++;
		this.setVisibility(View.GONE);
		if (resultListener != null) {
			// The result view is switched to state 0 and shown while the code is confirmed. The
			// code is read here on the UI thread before the background task starts.
			resultListener.handleResult2(0, null);
			resultListener.setVisibility(View.VISIBLE);
		}
		final String verifyCode = this.codeInput.getText().toString();
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				VerifyCodePayUtil.confirmVerifyCode(PayParamCache.getPayParam(PaySdk.gameId), verifyCode, new PayController.PayCallback(){
					@Override
					public void onResult(int resultCode, Bundle resultData) {
						// The callback may run off the UI thread, so view changes are posted.
						// Example: wrong codes on attempts 1 and 2 return to input; attempt 3
						// falls to the else branch.
						if(4 == resultCode && retryCount<3){
							post(new Runnable(){
								@Override
								public void run() {
										String tip = ResourceLoader.getString("VerificationCodeErrorRetryTips");
										PayParam payParam = PayParamCache.getPayParam(PaySdk.gameId);
										// The "invalid" tip replaces the retry tip only when more
										// codes may be requested and the pay method is SMS_UNIFY.
										if(VerifyCodePayUtil.allowGetCode
												&&payParam.getPayMethods().equals(PayMethod.SMS_UNIFY.getName())){
											tip = ResourceLoader.getString("VerificationCodeInvalidTips");
										}
										tipView.showError(tip);
										VerificationCodeView.this.setVisibility(View.VISIBLE);
										resetState();
										
										if (resultListener != null) {
											resultListener.handleResult2(2, null);
											resultListener.setVisibility(View.GONE);
										}
										// Payment is re-enabled so the user can submit again.
										PayController.payEnabled = true;
								}
							});
						}else{
							final PayParam payParam = PayParamCache.getPayParam(PaySdk.gameId);
							notifyResult(resultCode, resultData);
							// On the third rejected code, the result is still reported, a failure
							// event is logged, CP is notified on another background task, and
							// payEnabled is set false.
							if(4 == resultCode && retryCount==3){
								ActionLogger.logEvent("VerificationCodeView", "pay_failure", "order=" + payParam.getTradeId() 
										+ "&payment=" + getPayMethodId() + "&money=" + payParam.getOrderAmount());
								BackgroundExecutor.execute(new Runnable() {									
									@Override
									public void run() {
										CPNotifyUtil.notifyCP(payParam.getGameId(),
												PaySdk.appContext, payParam.getTradeId(), payParam.getProductName());
									}
								});
								
								PayController.payEnabled = false;
							}
						}
					}
				});
			}
		});
	}

	private int getPayMethodId() {
		PayMethod pm = null;
		// Maps the SIM operator to its PayMethod. An unrecognised operator leaves pm null when it
		// is passed to getChannelCode.
		PhoneUtil.Operator operator = PhoneUtil.getOperator(PaySdk.simOperator);
		switch (operator) {
		case CHINA_MOBILE:
			pm = PayMethod.OPERATOR_CHINA_MOBILE;
			break;
		case CHINA_UNICOM:
			pm = PayMethod.OPERATOR_CHINA_UNICOM;
			break;
		case CHINA_TELECOM:
			pm = PayMethod.OPERATOR_CHINA_TELECOM;
			break;
		default:
            break;
		}
		return ActionLogger.getChannelCode(pm);
	}

	private void notifyResult(final int resultCode, final Bundle resultData) {
		// Posting keeps onPayResult on the UI thread even when the confirm callback runs
		// elsewhere.
		post(new Runnable(){
			@Override
			public void run() {
					if(resultListener!=null){
						resultListener.onPayResult(resultCode, resultData);
					}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		if (v == commitButton) {
			// An invalid code is never submitted; only the tip and the input-error log run.
			if (!VerifyCodePayUtil.isValidVerifyCode(codeInput.getText().toString())) {
				String tip = ResourceLoader.getString("VerificationCodeTips");
				tipView.showError(tip);
				//输入验证码错误时，提交错误统计信息 落地页字段为空
				ActionLogUtils
						.logInputError(false, this.codeInput.getText().toString(),
								"");
				Logs.trace("VerificationCodeView:mComfirmBtnClick:VerifyCodeInvalid="+this.codeInput.getText().toString());
			}else{
				submitCode();
				Logs.trace("VerificationCodeView:mComfirmBtnClick:dopay");
			}
		} else if (v == getCodeButton) {
			// 发送
			Logs.trace("VerificationCodeView:mGetYZMView:click");
			// The button is greyed and locked, and the countdown restarts, before the send thread
			// starts, so repeated taps cannot queue more sends.
			BackgroundUtils.setBackground(getCodeButton,
					DrawableFactory.createRoundRect(0, 0xFFCCCCCC,1,ViewUtils.scaleHeight(6)));
			getCodeButton.setClickable(false);
			getCodeButton.setTextColor(0xFFCCCCCC);
			runCountdown(60, 1000);//发送后倒计时60
			// 发送验证码
			(new Thread(new Runnable() {
				@Override
				public void run() {
					VerifyCodePayUtil.requestYzmCode(PayParamCache.getPayParam(PaySdk.gameId).getTradeId(), PaySdk.gameId);
					// The counter rises only after the request returns. runCountdown reads it when
					// the countdown ends to decide whether to re-enable the button.
					VerifyCodePayUtil.getCodeCount++;
					// allowGetCode false after the request shows the limit tip on the UI thread;
					// the running countdown then stops on its next tick.
					if (!VerifyCodePayUtil.allowGetCode && tipView!=null){
						post(new Runnable(){
							public void run(){
								tipView.showError(ResourceLoader.getString("getVerifyCodeTooMuch"));
							}							
						});
					}
				}
			})).start();
		}
	}
	
	private void resetState() {
	}
}
