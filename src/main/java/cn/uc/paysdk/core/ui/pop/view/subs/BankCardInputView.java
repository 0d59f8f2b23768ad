/*
 * Builds the pop-up page where the user types a bank card number, with a rounded input box, a
 * clear icon, a red tip line and a bottom confirm button. Each edit passes through
 * afterTextChanged, which regroups the digits with BankCardUtils.formatCardNumber and keeps the
 * clear icon in step with whether there is any text. On confirm, the raw text is validated: a
 * valid number hides the keyboard, is stripped of whitespace, stored on the cached PayParam and
 * hands off to the bank-card placement, while an invalid one reveals the tip and logs the input
 * with every digit masked.
 */
package cn.uc.paysdk.core.ui.pop.view.subs;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.control.PayParam;
import cn.uc.paysdk.core.model.PayMethod;
import cn.uc.paysdk.core.paytype.bankcard.BankCardUtils;
import cn.uc.paysdk.core.ui.ActionLogUtils;
import cn.uc.paysdk.core.ui.PayParamCache;
import cn.uc.paysdk.core.ui.customviews.LoadingButton;
import cn.uc.paysdk.core.ui.pop.place.PopPayPlaceCtrl;
import cn.uc.paysdk.core.ui.util.DrawableLoader;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.lib.graphics.drawable.DrawableFactory;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.logger.Logs;

/**
 * 弹窗-银行卡号输入框
 */
public class BankCardInputView extends FrameLayout implements TextWatcher {
    // 顶部留白
    public static final int topMarginPx = ViewUtils.scaleWidth(20);
    // 输入框字号
    public static final int inputTextSize = ViewUtils.scaleWidth(30);

    /**
     * Last non-empty title and hint given to setTitleAndHint; empty or null arguments leave them
     * as they were.
     */
    private String title;
    private String hint;
    private TextView titleView;
    private EditText editText;
    private ImageView clearIcon;
    private TextView tipView = null;
    private LoadingButton confirmButton = null;

    /**
     * buildLayout runs first because the confirm button's click listener reads editText and
     * tipView, which it creates; the button is added last so it sits over the bottom of this
     * FrameLayout.
     */
    public BankCardInputView(Context context) {
        super(context);

        setBackgroundColor(Color.WHITE);
        buildLayout(context);
        initConfirmButton(context);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void buildLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);

        FrameLayout fLayout = new FrameLayout(context);

        editText = new EditText(context);
        editText.setSingleLine();
        GradientDrawable bg = DrawableFactory.createRoundRect(Color.TRANSPARENT, Color.LTGRAY, 1, 8);
        editText.setBackground(bg);
        editText.setHintTextColor(0xffdddddd);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTextSize);
        // Ellipsizing at the start keeps the most recently typed digits visible when the number is
        // wider than the box.
        editText.setEllipsize(TruncateAt.START);
        editText.setGravity(Gravity.CENTER_VERTICAL);
        editText.setTextColor(0xff000000);
        editText.setTypeface(null, Typeface.BOLD);

        // This view is its own watcher, so each change to the text, including the formatter's own
        // setText, ends in afterTextChanged.
        editText.addTextChangedListener(this);
        // Digits and the space are accepted, the space being the separator formatCardNumber
        // inserts.
        editText.setKeyListener(DigitsKeyListener.getInstance("0123456789 "));

        FrameLayout.LayoutParams inputParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        fLayout.addView(editText, inputParams);

        clearIcon = new ImageView(context);
        clearIcon.setImageDrawable(DrawableLoader.loadDrawable(this.getContext(), "icon_delete.png", 0));
        int width = ViewUtils.scaleWidth(40);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, width, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        params.rightMargin = ViewUtils.scaleWidth(10);
        fLayout.addView(clearIcon, params);
        // The icon starts hidden and afterTextChanged shows it once the field holds at least one
        // character.
        clearIcon.setVisibility(View.GONE);
        clearIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText("") re-enters afterTextChanged with length zero, which hides the clear
                // icon again.
                editText.setText("");
                // Passing nulls changes nothing stored; it only re-applies the saved title and
                // hint to the views.
                setTitleAndHint(null, null);
                if (tipView != null) {
                    tipView.setVisibility(View.INVISIBLE);
                }
            }
        });

        layout.addView(fLayout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 19));
        tipView = new TextView(this.getContext());
        tipView.setTextColor(0xfff95656);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.scaleWidth(32));

        String tipText = ResourceLoader.getString("bankCradVeriFyTip");
        tipView.setText(tipText);
        // INVISIBLE rather than GONE keeps the tip's space reserved, so showing it later does not
        // shift the input box.
        tipView.setVisibility(View.INVISIBLE);
        tipView.setPadding(10, 10, 0, 0);
        layout.addView(tipView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The params object fetched here is the one attached by addView, so changing gravity and
        // margin on it takes effect at the next layout.
        LinearLayout.LayoutParams tipsParams = (LinearLayout.LayoutParams) tipView.getLayoutParams();
        tipsParams.gravity = Gravity.LEFT | Gravity.TOP;
        tipsParams.topMargin = ViewUtils.scaleWidth(5);

        this.addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        LayoutParams layoutParams = (LayoutParams) layout.getLayoutParams();
        layoutParams.topMargin = topMarginPx;
    }

    /**
     * 初始化确认按钮
     */
    private void initConfirmButton(Context context) {
        confirmButton = new LoadingButton(context);
        // The button is pinned to the bottom edge with height LoadingButton.DEFAULT_WIDTH, while
        // the input block is pinned to the top with topMarginPx.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LoadingButton.DEFAULT_WIDTH, Gravity.BOTTOM);
        confirmButton.setTextViewStr("下一步");
        this.addView(confirmButton, params);

        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The text is checked as displayed, separators included, and is only stripped of
                // whitespace later in bindCard.
                if (BankCardUtils.isValidCardNumber(editText.getText().toString())) {
                    // The cast requires this view to be created with an Activity context.
                    cn.uc.paysdk.core.ui.payindex.ViewUtils.hideKeyboard((Activity) getContext());
                    Logs.trace("EditTextNormalView:mComfirmBtn:bindCard");
                    bindCard(editText.getText().toString());
                    ActionLogUtils.logBindCardSubmit();
                    ActionLogUtils.endCurrentPageStay();
                } else {
                    // An invalid number shows the tip and logs the masked input, leaving the field
                    // unchanged.
                    String tipText = ResourceLoader.getString("bankCradVeriFyTip");
                    tipView.setText(tipText);
                    tipView.setVisibility(View.VISIBLE);
                    ActionLogUtils.logInputError(false, editText.getText().toString().replaceAll("[0-9]", "*"), "BankCardID");
                }
            }
        });
    }


    /**
     * Both views are updated only when they exist, and each uses the stored value rather than the
     * argument, so a call with one empty argument keeps the other field's earlier text.
     */
    public void setTitleAndHint(String title, String hint) {
        if (!TextUtils.isEmpty(title))
            this.title = title;
        if (!TextUtils.isEmpty(hint))
            this.hint = hint;
        if (titleView != null) {
            titleView.setText(this.title);
        }
        if (editText != null) {
            editText.setHint(this.hint);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Length of the text after the last reformat; it lets the watcher tell its own setText apart
     * from a user edit.
     */
    private int lastLength = 0;

    @Override
    public void afterTextChanged(Editable s) {
        int length = s.length();
        // After setText(format), the re-entered call sees a length equal to lastLength and skips
        // this block, which stops the formatting from recursing.
        if (lastLength != length) {
            String format = BankCardUtils.formatCardNumber(s.toString(), 4, " ");
            lastLength = format.length();
            int selectionIndex = editText.getSelectionStart();
            // A cursor at or next to the end is moved to the end of the formatted text, so an
            // inserted separator does not leave it behind; for example, with a formatted length of
            // 10 and the cursor at 9, 9 + 1 >= 10 puts it at 10.
            if (selectionIndex + 1 >= lastLength) {
                selectionIndex = lastLength;
            }
            // The cursor position is capped at 24 whatever the formatted length.
            if (selectionIndex > 24) {
                selectionIndex = 24;
            }
            editText.setText(format);
            editText.setSelection(selectionIndex);
        }
        // The clear icon follows the length measured on entry, before any reformat.
        if (length < 1) {
            clearIcon.setVisibility(View.GONE);

        } else {
            clearIcon.setVisibility(View.VISIBLE);

        }
    }


    public void reset() {
    }

    /**
     * Whitespace is removed so the stored number has no separators. It goes on the PayParam of
     * PaySdk.gameId before the bank-card placement starts.
     */
    private void bindCard(String text) {
        // 去除银行卡号中的空白字符
        text = text.replaceAll("\\s*", "");
        // The card number goes onto the PayParam cached under PaySdk.gameId, which the bank-card
        // placement started next is then given by method name.
        PayParam payParam = PayParamCache.getPayParam(PaySdk.gameId);
        payParam.setCardNo(text);
        PopPayPlaceCtrl.startPlace(this.getContext(), PayMethod.BANK.getName());
    }

}
