/*
 * Lets the user type a bank card number and submit it for a bank card payment. The superclass
 * constructor first runs initContent, which installs the bottom button panel and its listener.
 * Only afterwards does this constructor run buildLayout, which creates the bordered input field
 * and the hidden error tip that the listener reads when an event arrives. On panel event 10 the
 * text is checked with BankCardUtils: an invalid number shows the tip and logs a masked copy, and
 * a valid one hides the keyboard, stores the digits in the cached PayParam and starts the bank
 * payment placement. Typing a valid number hides the tip again.
 */
package cn.uc.paysdk.core.ui.pop.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.control.PayParam;
import cn.uc.paysdk.core.model.PayMethod;
import cn.uc.paysdk.core.paytype.bankcard.BankCardUtils;
import cn.uc.paysdk.core.ui.ActionLogUtils;
import cn.uc.paysdk.core.ui.PayParamCache;
import cn.uc.paysdk.core.ui.pop.PayViewRouter;
import cn.uc.paysdk.core.ui.pop.place.PopPayPlaceCtrl;
import cn.uc.paysdk.core.ui.pop.view.subs.PayButtonPanel;
import cn.uc.paysdk.core.ui.pop.view.subs.PopClearRoundEditText;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.logger.Logs;

/**
 * 银行卡绑定界面.
 */
public class BankCardPopView extends PopContainerView {
    /**
     * Bundle key whose string value is read into inputContent in the constructor.
     */
    public static final String PARAM_INPUT_CONTENT_KEY = "paramInputContent";
    private Bundle params = null;
    private String inputContent = "";
    private PopClearRoundEditText cardEditText = null;
    /**
     * Error line under the field. It starts INVISIBLE so it already reserves its height, and only
     * the submit listener in initContent makes it VISIBLE.
     */
    private TextView verifyTipView = null;

    public BankCardPopView(Context context, Bundle extras) {
        super(context, extras);
        params = extras;
        // Reads the extras Bundle directly, so extras must be non-null. A missing or empty value
        // is normalised to an empty string, so later code needs no null check.
        inputContent = params.getString(PARAM_INPUT_CONTENT_KEY);
        if (TextUtils.isEmpty(inputContent)) {
            inputContent = "";
        }
        // Runs after the superclass constructor has finished, so these views exist before any
        // button event can fire but not while initContent executes.
        buildLayout(context);
    }

    @TargetApi(16)
    private void buildLayout(Context context) {

        LinearLayout editLayout = new LinearLayout(context);
        editLayout.setOrientation(LinearLayout.VERTICAL);
        editLayout.setGravity(Gravity.CENTER_VERTICAL);

        // 具有圆角的编辑框的实现. setBackground 需要 API 16.
        FrameLayout editFrame = new FrameLayout(context);
        // The corner radius is converted from dp, but the 1 px stroke is used as raw pixels, so
        // the border stays one pixel wide on every screen density.
        float radius = 4.0F;
        float strokeWidth = 1;
        int color = Color.parseColor("#cccccc");
        // A fill colour of 0 is fully transparent, so only the grey outline is drawn.
        int fillColor = 0;
        int radiusPx = ViewUtils.dpToPx(context, radius);
        int strokeWidthPx = (int) strokeWidth;
        GradientDrawable gd = new GradientDrawable();//创建drawable
        gd.setColor(fillColor);
        gd.setCornerRadius(radiusPx);
        gd.setStroke(strokeWidthPx, color);
        editFrame.setBackground(gd);
        editFrame.setForegroundGravity(Gravity.CENTER);

        editLayout.addView(editFrame, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));


        cardEditText = new PopClearRoundEditText(context);
        cardEditText.setHint("\u8bf7\u8f93\u5165\u8981\u652f\u4ed8\u7684\u94f6\u884c\u5361\u53f7");
        editFrame.addView(cardEditText, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        cardEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This only ever hides the tip. An invalid entry while typing never shows it;
                // showing it is left to the submit handler.
                if (BankCardUtils.isValidCardNumber(s.toString())) {
                    verifyTipView.setVisibility(View.INVISIBLE);
                }
            }
        });

        verifyTipView = new TextView(getContext());
        verifyTipView.setTextColor(-436650);
        verifyTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        String str = ResourceLoader.getString("bankCradVeriFyTip");
        verifyTipView.setText(str);
        verifyTipView.setVisibility(View.INVISIBLE);
        // Padding is in raw pixels, unlike the dp-scaled sizes around it.
        verifyTipView.setPadding(10, 10, 0, 0);
        editLayout.addView(verifyTipView, new
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                .WRAP_CONTENT, Gravity.LEFT | Gravity.TOP));
        // The layout params exist only after addView, so the top margin is set on the object the
        // parent now holds.
        LinearLayout.LayoutParams tipsParams = (LinearLayout.LayoutParams) verifyTipView.getLayoutParams();
        tipsParams.topMargin = ViewUtils.scaleWidth(5);

        addToContent(editLayout);
        // addToContent must come first so that editLayout has LinearLayout params from
        // contentLayout; the 8 dp top margin is then applied to those.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) editLayout.getLayoutParams();
        param.topMargin = ViewUtils.dpToPx(context, 8.0F);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void setParams(Object params) {
        super.setParams(params);
        // Starts page-stay timing for page 1, which the submit handler ends after a valid card is
        // bound.
        ActionLogUtils.startPageStay(1);
    }

    @Override
    public Integer getViewId() {
        // switchView(PayViewRouter.VIEW_BANK_CARD_APPLY, ...) in BankListPopView opens this view by this id.
        return PayViewRouter.VIEW_BANK_CARD_APPLY;
    }

    @Override
    public void onBackPressed() {
        PayViewRouter.goBack();
    }

    @Override
    public void onActivate() {

    }

    @Override
    public void onDeactivate() {

    }

    @Override
    public String getTitle() {
        return "\u94f6\u884c\u5361\u652f\u4ed8";
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    // 绑定银行卡
    private void bindCard(String cardNo) {
        // Strips all whitespace before the number is stored; for example "6222 0201 1234" becomes
        // "622202011234".
        String number = cardNo.replaceAll("\\s*", "");
        // Assumes a PayParam is already cached for PaySdk.gameId; the result is not null-checked.
        PayParam payParam = PayParamCache.getPayParam(PaySdk.gameId);
        payParam.setCardNo(number);
        PopPayPlaceCtrl.startPlace(getContext(), PayMethod.BANK.getName());
    }

    @Override
    void initContent() {
        // Called from the superclass constructor. The listener reads cardEditText and
        // verifyTipView only when an event fires, and by then buildLayout has set both.
        final PayButtonPanel.OnPayEventListener l = new PayButtonPanel.OnPayEventListener() {
            @Override
            public void onPayEvent(int payEvent) {
                // The panel's other event codes are ignored.
                if (payEvent == 10) {
                    // 判断是否符合要求
                    if (!BankCardUtils.isValidCardNumber(cardEditText.getText().toString())) {
                        String str = ResourceLoader.getString("bankCradVeriFyTip");
                        verifyTipView.setText(str);
                        verifyTipView.setVisibility(View.VISIBLE);
                        // Every digit is replaced with '*' before logging; for example "6222 12"
                        // is logged as "**** **".
                        ActionLogUtils.logInputError(false, cardEditText.getText().toString().replaceAll("[0-9]", "*"), "BankCardID");
                    } else {
                        // The cast requires this view to be created with an Activity context.
                        cn.uc.paysdk.core.ui.payindex.ViewUtils.hideKeyboard((Activity) getContext());
                        Logs.trace("EditTextNormalView:mComfirmBtn:bindCard");
                        bindCard(cardEditText.getText().toString());
                        ActionLogUtils.logBindCardSubmit();
                        // Ends the page-stay timing started in setParams.
                        ActionLogUtils.endPageStay(1);
                    }
                }
            }
        };

        // 显示输入界面
        showInputView(getContext(), l, 12);
    }
}
