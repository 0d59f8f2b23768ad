/*
 * Card-number entry page for binding a new bank card: a row with a title, an input field that
 * takes digits and spaces, and a clear icon, plus a hidden error line and a "next" button. As the
 * user types, afterTextChanged reformats the text into groups of four separated by spaces. On
 * "next" the number is checked with BankCardUtils.isValidCardNumber; a valid one is stripped of
 * whitespace, stored in the cached PayParam and sent to BankCardPayUtil.createOrder on a worker
 * thread. A successful order that returns pay info opens a BankCardWebView in the parent on the UI
 * thread, and from then on isVerifying reports true, so BankCardContainer routes back presses
 * here.
 */
package cn.uc.paysdk.core.paytype.bankcard.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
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
import android.widget.TextView;

import cn.uc.paysdk.core.control.PayController;
import cn.uc.paysdk.core.control.PayParam;
import cn.uc.paysdk.core.order.BankCardPayUtil;
import cn.uc.paysdk.core.paytype.bankcard.BankCardUtils;
import cn.uc.paysdk.core.paytype.bankcard.BankCardWebView;
import cn.uc.paysdk.core.ui.ActionLogUtils;
import cn.uc.paysdk.core.ui.BankFrameLayout;
import cn.uc.paysdk.core.ui.PayParamCache;
import cn.uc.paysdk.core.ui.customviews.LoadingButton;
import cn.uc.paysdk.core.ui.payindex.PayResultView;
import cn.uc.paysdk.core.ui.util.DrawableLoader;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.logger.Logs;

public class BankCardInputView extends BankFrameLayout implements TextWatcher {

    private static final String TAG = "EditTextNormalView";
    /**
     * ROW_HEIGHT and TOP_MARGIN are reused below to stack the error line and the next button under
     * the input row.
     */
    private static final int TOP_MARGIN = ViewUtils.scaleWidth(20);
    public static final int ROW_HEIGHT = ViewUtils.scaleWidth(140);
    public static final int TEXT_SIZE = ViewUtils.scaleWidth(30);
    private TextView titleView;
    private String title;
    private String hint;
    private EditText inputField;
    private TextView errorView;
    private LoadingButton nextButton = null;
    /**
     * Length of the text as last formatted by afterTextChanged; comparing against it lets the
     * nested callback fired by setText pass through without reformatting again.
     */
    private int lastLength = 0;
    /**
     * Non-null only after a verification page has been added; isVerifying and onBackPressed both
     * depend on it.
     */
    private BankCardWebView verifyView = null;

    public BankCardInputView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        buildInput(context);
        buildErrorView();
        buildNextButton(context);
    }

    private void buildInput(Context context) {
        FrameLayout fLayout = new FrameLayout(context);
        FrameLayout.LayoutParams fLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, ROW_HEIGHT, Gravity.TOP);
        fLayoutParams.topMargin = TOP_MARGIN;
        addView(fLayout, fLayoutParams);

        titleView = new TextView(context);
        titleView.setTextColor(0xFF666666);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        int width = ViewUtils.scaleHeight(150);
        FrameLayout.LayoutParams mTextViewParams = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT
                | Gravity.CENTER_VERTICAL);
        fLayout.addView(titleView, mTextViewParams);

        inputField = new EditText(context);
        inputField.setSingleLine();
        inputField.setBackgroundColor(0);
        inputField.setHintTextColor(0xFFDDDDDD);
        inputField.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
        inputField.setTypeface(null, Typeface.BOLD);
        inputField.setTextColor(Color.BLACK);
        inputField.addTextChangedListener(this);

        // Spaces must be accepted because afterTextChanged inserts them as group separators.
        inputField.setKeyListener(DigitsKeyListener.getInstance("0123456789 "));// 只接收数字和空格输入

        int inputWidth = ViewUtils.scaleHeight(500);
        FrameLayout.LayoutParams inputParams = new FrameLayout.LayoutParams(inputWidth, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        inputParams.topMargin = ViewUtils.scaleWidth(4);
        fLayout.addView(inputField, inputParams);

        ImageView mIcon = new ImageView(context);
        mIcon.setImageDrawable(DrawableLoader.loadDrawable(getContext(), "pay_input_bar_delete_all.png", 0.0F));
        int w = ViewUtils.scaleWidth(30);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ROW_HEIGHT, ROW_HEIGHT,
                Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        // With scale 1, ROW_HEIGHT 140 and w 30 give padding 55: 55 top and bottom and 110 on the
        // left leave a 30 by 30 area for the icon at the right edge, while the whole row-height
        // square stays tappable.
        int padding = (ROW_HEIGHT - w) / 2;
        mIcon.setPadding(padding * 2, padding, 0, padding);
        fLayout.addView(mIcon, params);
        mIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also triggers afterTextChanged; the null arguments leave the
                // stored title and hint in place, so setTitleAndHint just reapplies them.
                inputField.setText("");
                setTitleAndHint((String) null, (String) null);
                errorView.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void buildErrorView() {
        errorView = new TextView(getContext());
        errorView.setTextColor(0xFFFF8C40);
        errorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.scaleWidth(22));
        String text = ResourceLoader.getString("bankCradVeriFyTip");
        errorView.setText(text);
        Drawable icon = DrawableLoader.loadDrawable(getContext(), "pay_causion_orange.png", 0.0F);
        int padding = ViewUtils.scaleWidth(10);
        if (icon != null) {
            int w = ViewUtils.scaleWidth(30);
            icon.setBounds(0, 0, w, w);
            errorView.setCompoundDrawablePadding(padding);
            errorView.setCompoundDrawables(icon, null, null, null);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
        // Puts the error line just under the input row: the row's top margin, plus its height,
        // plus a 10-unit gap.
        params.topMargin = ROW_HEIGHT + padding + TOP_MARGIN;
        addView(errorView, params);
        errorView.setVisibility(View.INVISIBLE);
    }

    private void buildNextButton(Context context) {
        nextButton = new LoadingButton(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                LoadingButton.DEFAULT_WIDTH, Gravity.TOP);
        // The button sits 100 units below the bottom of the input row, leaving room for the error
        // line between them.
        params.topMargin = ViewUtils.scaleWidth(100) + ROW_HEIGHT + TOP_MARGIN;

        nextButton.setTextViewStr("下一步");

        addView(nextButton, params);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                if (!BankCardUtils.isValidCardNumber(inputField.getText().toString())) {
                    errorView.setVisibility(View.VISIBLE);
                    // Every digit is replaced by "*" before logging, so only the length and the
                    // spacing of the entry are recorded.
                    ActionLogUtils.logInputError(false, inputField.getText().toString().replaceAll("[0-9]", "*"), "BankCardID");
                    Logs.trace("AppEditTextView:BankCradInValid:click");
                } else {
                    // payProResultView comes from the BankFrameLayout base; it is created and
                    // shown in the parent before the request starts and is later handed to the
                    // verification page.
                    payProResultView = new PayResultView(getContext(), 0);
                    showPayProResult(getContext(), (ViewGroup) getParent());

                    // The text still contains the grouping spaces here; verifyCard strips them.
                    verifyCard(inputField.getText().toString());

                    ActionLogUtils.logBindCardSubmit();
                    Logs.trace("AppEditTextView:bindBankCrad:click");
                }

            }
        });
    }

    /**
     * 设置输入框的标题和填充Hint
     */
    public void setTitleAndHint(String text, String hint) {
        // Null or empty arguments keep the previously stored values, so a call with nulls only
        // refreshes the views.
        if (!TextUtils.isEmpty(text)) {
            title = text;
        }
        if (!TextUtils.isEmpty(hint)) {
            this.hint = hint;
        }

        if (titleView != null) {
            titleView.setText(title);
        }
        if (inputField != null) {
            inputField.setHint(this.hint);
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
        // setText below re-enters this method; because lastLength was set to the formatted length
        // first, the nested call sees equal lengths and returns without reformatting.
        int length = s.length();

        if (lastLength != length) {
            // Reformats the whole text with a group size of 4 and " " as the separator.
            String format = BankCardUtils.formatCardNumber(s.toString(), 4, " ");
            lastLength = format.length();
            int selectionIndex = inputField.getSelectionStart();
            // Moves the cursor to the end when it sits at or just before it, so it lands after any
            // separator that was inserted; e.g. formatted length 6 with cursor 5 gives 6.
            if (selectionIndex + 1 >= lastLength) {
                selectionIndex = lastLength;
            }
            // The cursor index is capped at 24 whatever the text length.
            if (selectionIndex > 24) {
                selectionIndex = 24;
            }
            inputField.setText(format);
            inputField.setSelection(selectionIndex);
        }
    }

    private void verifyCard(String cardNo) {
        // "\\s*" removes every whitespace run, so "1234 5678" becomes "12345678".
        String number = cardNo.replaceAll("\\s*", "");
        final PayParam param = PayParamCache.getPayParam(PaySdk.gameId);
        // The cached PayParam object is changed in place, and the worker thread then reads it in
        // createOrder.
        param.setCardNo(number);

        new Thread(new Runnable() {
            @Override
            public void run() {
                final BankCardPayUtil.CreateOrderResult result = BankCardPayUtil
                        .createOrder(param);
                // Only a success that also carries non-empty pay info opens verification; the page
                // is posted because views may only be touched on the UI thread. Any other result
                // reports pay result 1 and clears PayController.payEnabled.
                if (result.isSuccess() && !TextUtils.isEmpty(result.getPayInfo())) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            showVerifyView(result.getPayInfo());
                        }
                    });
                } else {
                    onPayResult(1, null);
                    PayController.payEnabled = false;
                }
            }
        }).start();
    }

    private void showVerifyView(String url) {
        try {
            // The page goes into this view's parent so that it covers the input; if construction
            // throws, the exception is swallowed and verifyView stays null, so isVerifying remains
            // false.
            verifyView = new BankCardWebView(getContext(), url, payProResultView);
            ViewGroup Parent = (ViewGroup) getParent();
            Parent.addView(verifyView);
            PayController.payInProgress = true;
        } catch (Exception e1) {
        }
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onBackPressed() {
        // Without a verification page a back press does nothing here; BankCardContainer handles
        // that case itself.
        if (verifyView != null) {
            verifyView.handleBackPress(true);
        }
    }

    /** Whether a verification page was opened from this view, so that it takes the back key. */
    public boolean isVerifying() {
        return verifyView != null;
    }

}
