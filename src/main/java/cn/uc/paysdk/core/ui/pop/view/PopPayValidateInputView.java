/*
 * Shows the SMS verification-code step of a pop-up payment flow: a bordered input box, an error
 * line, a resend control with a countdown, and a commit button. The constructor builds the layout
 * first, then the commit button, then the resend control, which needs the input container to
 * exist. Commit checks the code and sends it to the gateway on a background thread. Once the code
 * is accepted or the retries run out, the view switches to loading, queries the order and hands
 * the outcome to PlaceBaseManager.dispatchResult. The counters submitCount and getCodeCount limit
 * retries, and setParams resets them.
 */
package cn.uc.paysdk.core.ui.pop.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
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
import cn.uc.paysdk.core.order.CodeVerifyRequest;
import cn.uc.paysdk.core.order.GatewayClient;
import cn.uc.paysdk.core.order.GatewayResult;
import cn.uc.paysdk.core.order.VerifyCodePayUtil;
import cn.uc.paysdk.core.paytype.bankcard.network.BankCardInfo;
import cn.uc.paysdk.core.ui.ActionLogUtils;
import cn.uc.paysdk.core.ui.PayParamCache;
import cn.uc.paysdk.core.ui.customviews.LoadingDialog;
import cn.uc.paysdk.core.ui.paytype.ButtonColors;
import cn.uc.paysdk.core.ui.pop.PayViewRouter;
import cn.uc.paysdk.core.ui.pop.place.PlaceBaseManager;
import cn.uc.paysdk.core.ui.pop.view.subs.PayButtonPanel;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.log.Logger;
import cn.uc.paysdk.lib.config.AppConfig;
import cn.uc.paysdk.lib.graphics.drawable.DrawableFactory;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.thread.BackgroundExecutor;
import cn.uc.paysdk.lib.utils.BackgroundUtils;

import java.util.regex.Pattern;

/**
 * 验证码支付输入界面
 */
public class PopPayValidateInputView extends PopContainerView implements View.OnClickListener {
    public static final String INPUT_HINT_KEY = "paramInputHint";
    public static final String INPUT_CONTENT_KEY = "paramInputContent";
    public static final String ALLOW_GET_KEY = "paramAllowGet";
    private static final String TAG = "PopPayValidateInputView";
    /**
     * Static, so every instance shares this value. It is set true on construction with resend
     * enabled and on each resend, and false once a valid-looking code is submitted.
     */
    private static boolean canSendCode = true;
    private TextView errorTip;
    private Bundle params = null;
    private EditText inputEdit;
    private String hintText = "";
    private String content = "";
    private boolean allowGet = false;
    /**
     * Counts gateway submissions for this view. From the fourth wrong-code reply on, no error tip
     * is shown and the order is queried instead.
     */
    private int submitCount = 0;
    /**
     * Counts resend requests sent so far. It is incremented on the background thread after each
     * request, and once it reaches five a resend tap only shows a tip.
     */
    private int getCodeCount = 0;
    private FrameLayout inputContainer;
    private TextView countDownButton = null;
    private TextView commitButton = null;

    public PopPayValidateInputView(Context context, Bundle params) {
        super(context, params);
        this.params = params;
        if (this.params != null) {
            content = this.params.getString("paramInputContent");
            // 读取内容
            if (TextUtils.isEmpty(content)) {
                content = "";
            }
            hintText = this.params.getString("paramInputHint");
            if (TextUtils.isEmpty(hintText)) {
                hintText = ResourceLoader.getString("PopPayTypeValidate.sms");
            }
            allowGet = this.params.getBoolean("paramAllowGet");
        }
        // This overrides whatever the bundle held, so the resend control is always added.
        allowGet = true; // 默认可以点击重新获取
        // 编辑、获取 验证码布局
        buildLayout(context);
        initCommitButton(context);
        if (allowGet) {
            canSendCode = true;
            addGetCodeButton(hintText);
        }
    }

    private void addErrorTip(ViewGroup parent) {
        errorTip = new TextView(getContext());
        String text = ResourceLoader.getString("bankCradVeriFyTip");
        errorTip.setText(text);
        errorTip.setTextColor(0xFFF95656);
        errorTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13F);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.LEFT);
        parent.addView(errorTip, params);

    }

    /**
     * 添加 “重新获取” 按钮
     */
    public void addGetCodeButton(String hint) {
        // Without the container built by buildLayout this method does nothing, and no countdown
        // starts.
        if (inputContainer != null) {
            countDownButton = new TextView(getContext());
            countDownButton.setText("60s");
            countDownButton.setTextColor(Color.LTGRAY);
            countDownButton.setGravity(Gravity.CENTER);
            countDownButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            countDownButton.setLayoutParams(params);
            inputContainer.addView(countDownButton);
            // Stays unclickable until startCountDown reaches zero and re-enables it.
            countDownButton.setClickable(false);
            countDownButton.setPadding(0, 0, 10, 0);
            countDownButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getYZM();
                }
            });
            // With 60 and 1000 the label stays at 60s for about a second, then counts from 59s
            // down to 1s, and after roughly 61 seconds shows the resend text.
            startCountDown(60, 1000);
        }
    }

    /**
     * 输入验证码 界面
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void buildLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);


        //手机号提示
        if(BankCardInfo.cardList!=null&&!BankCardInfo.cardList.isEmpty()&&(BankCardInfo.cardList.get(0)!=null)){
            String notice = BankCardInfo.cardList.get(0).getPhone();
            if(!TextUtils.isEmpty(notice)){

                TextView tv = new TextView(context);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
                lp.topMargin = ViewUtils.dpToPx(context, 8);
                lp.bottomMargin = ViewUtils.dpToPx(context, 8);
                tv.setLayoutParams(lp);
                tv.setTextSize(12);
                tv.setTextColor(Color.parseColor("#999999"));
                tv.setText("验证码已发送至手机号"+notice);
                layout.addView(tv);
            }
        }
        inputContainer = new FrameLayout(context);
        int strokeWidth = 1; // 边框宽度
        int roundRadius = ViewUtils.dpToPx(context, 4); // 圆角半径
        int strokeColor = Color.parseColor("#cccccc");//边框颜色
        int fillColor = Color.TRANSPARENT;//内部填充颜色
        GradientDrawable gd = new GradientDrawable();//创建drawable
        gd.setColor(fillColor);
        gd.setCornerRadius(roundRadius);
        gd.setStroke(strokeWidth, strokeColor);
        inputContainer.setBackground(gd);
        inputContainer.setForegroundGravity(Gravity.CENTER);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        containerParams.gravity = Gravity.CENTER;
        layout.addView(inputContainer, containerParams);

        inputEdit = new EditText(context);
        inputEdit.setSingleLine();
        inputEdit.setBackgroundColor(0);
        inputEdit.setHint(hintText);
        inputEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        inputEdit.setHintTextColor(Color.LTGRAY);
        inputEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        inputEdit.setEllipsize(TextUtils.TruncateAt.START);
        inputEdit.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // At most eight characters can be entered.
        inputEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // Any edit clears and hides a previous error, so a stale message never sits under
                // new input.
                errorTip.setText("");
                errorTip.setVisibility(View.INVISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

                String editStr = arg0.toString();
                if (!TextUtils.isEmpty(editStr)) {
                    int length = editStr.length();
                    boolean isAllDigital = false;
                    // Letters pass as well as digits; only other characters are rejected.
                    String PATTERN = "^[A-Za-z0-9]+$";
                    isAllDigital = Pattern.matches(PATTERN, editStr);
                    if (!isAllDigital) { // 删除最后输入的非法字符
                        // Only the last character is dropped. The deletion edits the same Editable
                        // and fires this watcher again, so it repeats until the text matches:
                        // pasting 1-23 becomes 1-2, then 1-, then 1.
                        arg0.delete(length - 1, length);
                    }
                }
            }
        });

        inputContainer.addView(inputEdit);
        //错误提示
        addErrorTip(layout);
        addToContent(layout);

        // The cast expects addToContent to have attached layout with LinearLayout params. The
        // margin can only be set after attachment, because the params come from that step.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) layout.getLayoutParams();
        param.topMargin = ViewUtils.dpToPx(context, 8);
    }

    private void initCommitButton(Context context) {
        commitButton = new TextView(context);
        commitButton.setText(ResourceLoader.getString("Commit"));
        commitButton.setTextColor(Color.WHITE);
        commitButton.setGravity(Gravity.CENTER);
        BackgroundUtils.setBackground(commitButton, DrawableFactory.createSelector(
                DrawableFactory.createRoundRect(ButtonColors.CONFIRM_NORMAL, ViewUtils.scaleHeight(6)),
                DrawableFactory.createRoundRect(ButtonColors.CONFIRM_PRESSED, ViewUtils.scaleHeight(6))));
        commitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.scaleHeight(30));
        commitButton.setOnClickListener(this);
        // Full width, with a scaled height of 80 and a layout weight of 80; clicks go to onClick
        // in this class.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.scaleHeight(80), 80f);
        addView(commitButton, params);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public Integer getViewId() {
        return PayViewRouter.VIEW_VALIDATE_INPUT;
    }

    @Override
    public void onBackPressed() {
        // Back does not close the view directly; it asks the router to show the exit tip.
        PayViewRouter.showExitTip();
    }

    @Override
    public void onActivate() {

    }

    @Override
    public void onDeactivate() {

    }

    /**
     * 重新获取 验证码
     */
    private void getYZM() {
        // Once five requests have been counted, a tap only shows the too-many tip and starts no
        // countdown.
        if (getCodeCount >= 5) {
            errorTip.setText(ResourceLoader.getString("getVerifyCodeTooMuch"));
            errorTip.setVisibility(View.VISIBLE);
        } else {
            canSendCode = true;
            // The control is disabled and greyed before the new countdown, so it cannot be tapped
            // again until the countdown ends.
            countDownButton.setClickable(false);
            countDownButton.setTextColor(Color.LTGRAY);
            startCountDown(60, 1000);
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // The trade id comes from the cached pay parameters for the current game and
                    // is read on the background thread.
                    VerifyCodePayUtil.requestYzmCode(PayParamCache.getPayParam(PaySdk.gameId).getTradeId(), PaySdk.gameId);
                    getCodeCount++;
                }
            });
        }
    }

    @Override
    public void onClick(View arg0) {
        // The code is read once here; the background runnable uses this final copy, not the live
        // field.
        final String verifyCode = inputEdit.getText().toString();
        // The cast assumes the input's context is an Activity.
        cn.uc.paysdk.core.ui.payindex.ViewUtils.hideKeyboard((Activity) inputEdit.getContext());
        if (!VerifyCodePayUtil.isValidVerifyCode(inputEdit.getText().toString())) {
            String text = ResourceLoader.getString("VerificationCodeTips");
            errorTip.setText(text);
            errorTip.setVisibility(View.VISIBLE);
            // Invalid input is logged together with the entered text, and nothing is sent to the
            // gateway.
            ActionLogUtils.logInputError(false, inputEdit.getText().toString(),"");
            Logs.trace(TAG + ":mComfirmBtnClick:VerifyCodeInvalid=" + inputEdit.getText().toString());
        } else {
            canSendCode = false;

            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // 提交验证码
                    PayParam paraminfo = PayParamCache.getPayParam(PaySdk.gameId);
                    CodeVerifyRequest req = new CodeVerifyRequest(paraminfo.getTradeId(), verifyCode);
                    final GatewayResult gatewayResult = GatewayClient.submit(PaySdk.appContext,
                            paraminfo.getGameId(), req);
                    Logs.d(TAG, "gatewayResult=" + gatewayResult.getCode());
                    AppConfig.UiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The loading dialog is dismissed on the UI thread whatever the
                            // gateway returned.
                            LoadingDialog.INSTANCE.dismiss();
                        }
                    });
                    submitCount++;
                    // Wrong codes on submissions one to three show the invalid-code tip and keep
                    // the view. On the fourth, submitCount is 4, so the flow falls through to the
                    // order query as if the code had been accepted.
                    if (VerifyCodePayUtil.VerifyCodeResult.isVerifyCodeError(gatewayResult.getData()) && submitCount <= 3) {
                        Logger.markFail("pay.dopay", "", paraminfo.getGameId());
                        AppConfig.UiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                String text = ResourceLoader.getString("VerificationCodeInvalidTips");
                                errorTip.setText(text);
                                errorTip.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        // 提交完成
                        Logger.markSuccess("pay.dopay", paraminfo.getGameId());
                        // The loading view is shown before the query starts.
                        PayViewRouter.switchView(PayViewRouter.VIEW_LOADING, null);
                        // 查询订单
                        PlaceBaseManager.queryOrder(paraminfo.getTradeId(), PaySdk.gameId, false, new PayController.PayCallback() {
                            @Override
                            public void onResult(int resultCode, Bundle responseParam) {
                                PayParam p = PayParamCache.getPayParam(PaySdk.gameId);
                                // Results are dropped when the bundle or the cached pay parameters
                                // are missing, or when the bundle's tradeId differs from the
                                // current trade. This means a reply for another order cannot drive
                                // this one.
                                if (responseParam != null) {
                                    if (p != null) {
                                        String param_tradeId = responseParam.getString("tradeId");
                                        if (param_tradeId == null || !param_tradeId.equals(p.getTradeId())) {
                                            return;
                                        }
                                    } else {
                                        return;
                                    }
                                } else {
                                    return;
                                }
                                // Acts only while the router's current view id is 2; a result that
                                // arrives after the user has left that view is ignored.
                                if (PayViewRouter.currentViewId == null || PayViewRouter.currentViewId.intValue() != 2) {
                                    return;
                                }
                                // A result of 1 dispatches event 5 with the query's own bundle. A
                                // result of 0 dispatches event 4 with the product name and the
                                // amount prefixed by a currency sign. Any other code dispatches
                                // nothing.
                                if (resultCode == 1) {
                                    PlaceBaseManager.dispatchResult(5, responseParam);
                                } else if (resultCode == 0) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("product_name", p.getProductName());
                                    bundle.putString("amount", "\uffe5"+p.getOrderAmount());
                                    PlaceBaseManager.dispatchResult(4, bundle);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * 获取验证码倒计时
     *
     * @param count 总秒数
     * @param delay 延时时间 毫秒
     */
    private void startCountDown(final int count, int delay) {
        Logs.d(TAG, "startCountDown");
        AppConfig.UiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each tick works on a copy of count and schedules the next tick with count minus
                // one, so each chain keeps a single pending Runnable.
                int times = count;
                Logs.d(TAG, "times:" + times);
                if (times > 0 && allowGet) {
                    // The label shows count, the value before the decrement, so the first tick
                    // shows the starting number.
                    countDownButton.setText(String.valueOf(count) + "s");
                    countDownButton.setTextColor(Color.LTGRAY);
                    times--;
                    startCountDown(times, delay);
                } else {
                    countDownButton.setText(ResourceLoader.getString("bankCradGetYZM"));
                    // Re-enabling depends on VerifyCodePayUtil's own static counter being below
                    // six, not on this view's getCodeCount.
                    if (allowGet && VerifyCodePayUtil.getCodeCount < 6) {
                        countDownButton.setTextColor(Color.parseColor("#fac825"));
                        countDownButton.setClickable(true);
                    }
                }
            }
        }, delay);
    }

    @Override
    public void setParams(Object obj) {
        // Reshowing the view resets both retry counters, hides the error and empties the input.
        // canSendCode and any running countdown are left as they are.
        super.setParams(obj);
        submitCount = 0;
        getCodeCount = 0;
        errorTip.setVisibility(View.INVISIBLE);
        inputEdit.setText("");
        inputEdit.setHint(hintText);
    }

    @Override
    void initContent() {
        // 设置 元素点击事件
        PayButtonPanel.OnPayEventListener payEventListener = new PayButtonPanel.OnPayEventListener() {
            @Override
            public void onPayEvent(int command) {
                // Command 10 from the pay button panel is treated as a tap on commit. onClick does
                // not read its view argument, so null is accepted.
                if (command == 10) {
                    onClick(null);
                }
            }
        };
        showInputView(getContext(), payEventListener, PayViewRouter.VIEW_VALIDATE_INPUT);
    }
}
