/*
 * Builds the bottom-anchored panel shown when no payment method is available: an icon, a message
 * and one confirm button stacked vertically. The constructor adds the three children in that
 * order, then sets PayController.payEnabled to false and, at log level 4 or above, logs the
 * channel type together with the game id. The message prefers the error text cached by AuthService
 * and falls back to a resource string. The button finishes the hosting Activity.
 */
package cn.uc.paysdk.core.ui.paytype;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.control.PayController;
import cn.uc.paysdk.core.order.AuthService;
import cn.uc.paysdk.core.ui.util.DrawableLoader;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.lib.config.AppConfig;
import cn.uc.paysdk.lib.graphics.drawable.DrawableFactory;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.utils.BackgroundUtils;

/**
 * 没有支付方式时的提示View
 */
public class NoPayTypeTipView extends LinearLayout {

    private ImageView iconView;
    private TextView tipText;

    @SuppressWarnings("deprecation")
    public NoPayTypeTipView(Context context) {
        super(context);
        // FrameLayout.LayoutParams anchor the panel to the bottom centre, so the parent it is
        // added to is expected to be a FrameLayout; the width fills the parent and the height
        // wraps the three children.
        FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        viewParams.bottomMargin = LayoutConstants.BOTTOM_MARGIN;
        this.setLayoutParams(viewParams);
        this.setOrientation(LinearLayout.VERTICAL);
        this.buildIcon(context);
        this.buildTip(context);
        this.buildConfirmBtn(context);
        // Clearing the shared payEnabled flag happens as soon as this view is constructed, before
        // it is attached or shown.
        PayController.payEnabled = false;
        if(AppConfig.getLogLevel(PaySdk.appContext).intValue()>=4){
            Logs.e("NoPaytypeTipView", 6060, "无可用支付方式:渠道类型="+AppConfig.channelType,PaySdk.gameId);
        }
    }

    private void buildIcon(Context context) {
        iconView = new ImageView(context);
        // Both sides use the same scaled 82, so the icon stays square at any screen scale.
        int w = ViewUtils.scaleHeight(82);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(w, w);
        imageParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        this.addView(iconView, imageParams);
        iconView.setImageDrawable(DrawableLoader.loadDrawable(context, "cn.uc.paysdk.pay_fail.png", 0.0F));
    }

    @SuppressWarnings("deprecation")
    private void buildTip(Context context) {
        tipText = new TextView(context);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.scaleHeight(36));
        // The message area has a fixed scaled height of 130 and top gravity, so text taller than
        // that is clipped instead of growing the panel.
        LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                ViewUtils.scaleHeight(130));
        layParams.gravity = Gravity.CENTER_HORIZONTAL;
        layParams.topMargin = ViewUtils.scaleHeight(24);
        layParams.leftMargin = ViewUtils.scaleHeight(40);
        layParams.rightMargin = ViewUtils.scaleHeight(40);
        tipText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        tipText.setTextColor(-10066330);
        this.addView(tipText, layParams);
        // A null or empty cached message counts as absent under TextUtils.isEmpty, so the generic
        // resource text is shown instead.
        String tips = AuthService.getCachedErrorMsg();
        if (TextUtils.isEmpty(tips)) {
            tips = ResourceLoader.getString("NoPaytypeTipView.text");
        }
        tipText.setText(tips);
    }

    @SuppressWarnings("deprecation")
    private void buildConfirmBtn(Context context) {
        TextView mComfirmBtn = new TextView(context);
        // The label reuses the string key of SmsSendFailView's left button.
        mComfirmBtn.setText(ResourceLoader.getString("SmsSendFailView.btnLeft"));
        mComfirmBtn.setTextColor(-1);
        mComfirmBtn.setGravity(Gravity.CENTER);
        // The selector switches between the normal and pressed rounded rectangles, both with a
        // scaled corner radius of 6.
        BackgroundUtils.setBackground(
                mComfirmBtn,
                DrawableFactory.createSelector(DrawableFactory.createRoundRect(ButtonColors.CONFIRM_NORMAL,
                        ViewUtils.scaleHeight(6)), DrawableFactory.createRoundRect(ButtonColors.CONFIRM_PRESSED,
                        ViewUtils.scaleHeight(6)))

                );
        mComfirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.scaleHeight(30));
        LinearLayout.LayoutParams cbParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                ViewUtils.scaleHeight(80));
        cbParams.leftMargin = ViewUtils.scaleHeight(30);
        cbParams.rightMargin = cbParams.leftMargin;
        this.addView(mComfirmBtn, cbParams);
        mComfirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                // Only an Activity context can be finished, and overridePendingTransition(0, 0)
                // then closes it without an exit animation; with any other context a click only
                // writes the trace log.
                if (NoPayTypeTipView.this.getContext() instanceof Activity) {
                    Logs.d("TAG", "getContext() returns an Activity!");
                    ((Activity) NoPayTypeTipView.this.getContext()).finish();
                    ((Activity) NoPayTypeTipView.this.getContext()).overridePendingTransition(0, 0);
                }
                Logs.trace("NoPaytypeTipView:mComfirmBtn:click");
            }
        });
    }
}
