/*
 * Shows a confirmation popup for a pending payment: a header with the product name and price, a
 * row with the game name, and a cancel/pay button pair. The product name, price and app name are
 * all read from PayParamCache for the current PaySdk.gameId while the view is built, so later
 * cache changes are not reflected. onClick tells the two buttons apart by comparing the clicked
 * view with the stored fields. Cancel resets the paying flags and calls PayController.repeatPay.
 * Pay calls PayController.resumePay and closes the activity. Back goes to the previous router
 * view.
 */
package cn.uc.paysdk.core.ui.pop.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.control.PayController;
import cn.uc.paysdk.core.control.SdkViewCtrl;
import cn.uc.paysdk.core.ui.PayParamCache;
import cn.uc.paysdk.core.ui.paytype.ButtonColors;
import cn.uc.paysdk.core.ui.pop.PayViewRouter;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.lib.config.AppConfig;
import cn.uc.paysdk.lib.graphics.drawable.DrawableFactory;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.utils.BackgroundUtils;

public class PayConfirmView extends PopBaseView implements View.OnClickListener {
    private static final String currencySymbol = "¥";

    /**
     * The unit is the last character of the price text, which is why the color span in buildHeader
     * stops one character short of the end.
     */
    private static final String currencyUnit = "元";

    /**
     * These static sizes are computed once, when the class loads, from whatever scale ViewUtils
     * reports at that moment.
     */
    private static final int sideMargin = ViewUtils.scaleHeight(30);

    private static final int textSize = ViewUtils.scaleHeight(30);

    /**
     * The scaled 80 is multiplied by 1.5 and then truncated by the int cast; for example, a scaled
     * value of 81 gives 121.5 and so 121 px. The header row and the body row both use this height.
     */
    private static final int bodyHeight = (int) (ViewUtils.scaleHeight(80) * 1.5);

    /**
     * Kept as fields so that onClick can identify which button was clicked by reference.
     */
    private TextView payButton;
    private TextView cancelButton;

    public PayConfirmView(Context context) {
        super(context);
        buildViews(context);
    }

    /**
     * Children are appended in the order header, body, buttons, and that order fixes their
     * vertical position in the popup.
     */
    private void buildViews(Context context) {
        buildHeader(context);
        buildBody(context);
        buildButtons(context);
    }

    private void buildHeader(Context context) {
        FrameLayout mTopLy = new FrameLayout(context);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, bodyHeight);
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        // setMargins sets all four sides, and the next two lines overwrite left and right. The
        // result is sideMargin on top, left and right, and 0 at the bottom.
        params.setMargins(0, sideMargin, 0, 0);
        params.leftMargin = sideMargin;
        params.rightMargin = sideMargin;
        addView(mTopLy, params);

        TextView mTitleText = new TextView(context);
        mTitleText.setTextColor(0xff666666);
        mTitleText.setText(PayParamCache.getPayParam(PaySdk.gameId).getProductName());
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mTitleText.setEllipsize(TextUtils.TruncateAt.END);
        mTitleText.setSingleLine(true);
        // The title is fixed at a scaled width of 420, single-line, with an end ellipsis, so a
        // long product name is cut off at that width.
        int w = ViewUtils.scaleHeight(420);
        mTopLy.addView(mTitleText, new FrameLayout.LayoutParams(
                w,
                LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL));

        TextView mPriceText = new TextView(context);
        mPriceText.setTextColor(0xff666666);
        // Builds symbol, then the amount formatted with "%.2f", then the unit; for example, an
        // amount that formats as 6.00 gives "¥6.00元".
        String text = currencySymbol + ViewUtils.formatAmount(PayParamCache.getPayParam(PaySdk.gameId).getOrderAmount(), "%.2f")
                + currencyUnit;
        Spannable colortoSpan = new SpannableString(text);
        // The span runs from index 0 up to length minus one (exclusive end). In "¥6.00元" (length
        // 6) it colors "¥6.00" orange, and the trailing unit keeps the grey 0xff666666.
        colortoSpan.setSpan(new ForegroundColorSpan(0xfffe4006), 0,
                text.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mPriceText.setText(colortoSpan);
        mPriceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mPriceText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        mTopLy.addView(mPriceText, new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER | Gravity.RIGHT));
        addView(createDivider(context));
    }

    private void buildBody(Context context) {
        LinearLayout mBodyLy = new LinearLayout(context);
        mBodyLy.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, bodyHeight);
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        params.leftMargin = sideMargin;
        params.rightMargin = sideMargin;
        addView(mBodyLy, params);

        mBodyLy.setGravity(Gravity.CENTER_VERTICAL);
        // This divider is added straight after the body row, so it sits below the row even though
        // the row's text is filled in afterwards.
        addView(createDivider(context));
        final int h = ViewUtils.scaleHeight(62);
        // Each item in the body is a scaled 62 high with weight 1, stretched across the full body
        // width.
        LinearLayout.LayoutParams itemparams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, h,
                1.0f);
        final int color = 0xff666666;
        TextView mGameNameText = new TextView(context);
        mGameNameText.setGravity(Gravity.CENTER_VERTICAL);
        mGameNameText.setSingleLine(true);
        mGameNameText.setEllipsize(TextUtils.TruncateAt.END);
        mGameNameText.setTextColor(color);
        // The resource label and the app name are joined directly, with no separator added in
        // between.
        mGameNameText.setText(ResourceLoader.getString("SmsPayBodyView.gameName") + PayParamCache.getPayParam(PaySdk.gameId).getAppName());
        mGameNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mBodyLy.addView(mGameNameText, itemparams);
        addView(createDivider(context));
    }

    private void buildButtons(Context context) {

        // The base class's fill layout is added just before the button row, so it comes ahead of
        // the buttons in child order.
        addView(this.createFillLayout(context));
        LinearLayout btnLy = new LinearLayout(context);
        btnLy.setOrientation(LinearLayout.HORIZONTAL);
        // The button row is a scaled 80 high, with a scaled 40 gap above it and sideMargin on the
        // left, right and bottom.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, ViewUtils.scaleHeight(80));
        params.topMargin = ViewUtils.scaleHeight(40);
        params.leftMargin = sideMargin;
        params.rightMargin = sideMargin;
        params.bottomMargin = sideMargin;
        addView(btnLy, params);
        // Each button gets half of cent on its inner side, so the gap between them is about cent;
        // for example, cent 33 gives 16 + 16 = 32 because of integer division.
        int cent = ViewUtils.scaleHeight(32);
        cancelButton = new TextView(context);
        cancelButton.setText(ResourceLoader.getString("cancle"));
        cancelButton.setGravity(Gravity.CENTER);
        // The cancel background is a selector built from two round rectangles with a scaled 6
        // radius: white with a 1-wide normal outline, and a fill in the pressed outline color.
        BackgroundUtils.setBackground(cancelButton, DrawableFactory.createSelector(DrawableFactory.createRoundRect(
                Color.WHITE, ButtonColors.OUTLINE_NORMAL, 1,
                ViewUtils.scaleHeight(6)),
                DrawableFactory.createRoundRect(ButtonColors.OUTLINE_PRESSED,
                        ViewUtils.scaleHeight(6))));

        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ViewUtils.scaleHeight(30));
        cancelButton.setTextColor(0xff666666);
        // Both buttons use MATCH_PARENT width and weight 1, so the horizontal row divides its
        // width equally between them.
        LinearLayout.LayoutParams mCancleBtnParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
        mCancleBtnParams.rightMargin = cent / 2;
        btnLy.addView(cancelButton, mCancleBtnParams);

        payButton = new TextView(context);
        payButton.setText(ResourceLoader.getString("pay"));
        payButton.setTextColor(Color.WHITE);
        payButton.setGravity(Gravity.CENTER);

        // The pay background follows the same selector pattern as cancel, using the confirm normal
        // and pressed colors with no outline.
        BackgroundUtils.setBackground(payButton,
                DrawableFactory.createSelector(
                        DrawableFactory.createRoundRect(ButtonColors.CONFIRM_NORMAL,
                        ViewUtils.scaleHeight(6)),
                DrawableFactory.createRoundRect(ButtonColors.CONFIRM_PRESSED,
                        ViewUtils.scaleHeight(6))));
        payButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ViewUtils.scaleHeight(30));
        LinearLayout.LayoutParams mPayBtnParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
        mPayBtnParams.leftMargin = cent / 2;
        btnLy.addView(payButton, mPayBtnParams);

        cancelButton.setOnClickListener(this);
        payButton.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {
        // Cancel first finishes the activity through the router, then sets resumeAfterSdk and
        // clears isSdkPaying, so both flags are already updated when repeatPay is called.
        if (view == cancelButton) {
            PayViewRouter.finishActivity();
            AppConfig.resumeAfterSdk = true;
            AppConfig.isSdkPaying = false;
            PayController.repeatPay();
            Logs.trace("MMPayConfirmView:mCancleBtn:click");
        } else if (view == payButton) {
            PayController.resumePay();
            SdkViewCtrl.getInstance().finishActivity();
            Logs.trace("MMPayConfirmView:mPayBtn:click");
        }

    }

    @Override
    public Integer getViewId() {
        return PayViewRouter.VIEW_PAY_CONFIRM;
    }

    @Override
    public boolean isBackEnabled() {
        return false;
    }

    /**
     * Back returns to the previous router view instead of finishing the activity, which is what
     * the cancel button does.
     */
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


}
