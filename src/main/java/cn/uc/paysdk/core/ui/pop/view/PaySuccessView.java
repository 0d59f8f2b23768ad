/*
 * Shows the payment success pop. After the superclass is constructed, a goods row and an amount
 * row are appended, both read from the PayParamCache entry for PaySdk.gameId, so those parameters
 * must be cached before this view is created. The single button hides the pop and finishes the
 * activity, and back navigation is reported as disabled.
 */
package cn.uc.paysdk.core.ui.pop.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.uc.paysdk.core.control.SdkViewCtrl;
import cn.uc.paysdk.core.ui.customviews.builder.PopLabelBuilder;
import cn.uc.paysdk.core.ui.customviews.builder.PopMessageBuilder;
import cn.uc.paysdk.core.ui.pop.PayViewRouter;
import cn.uc.paysdk.core.ui.pop.view.subs.PayButtonPanel.OnPayEventListener;
import cn.uc.paysdk.core.ui.PayParamCache;
import cn.uc.paysdk.core.ui.util.DrawableLoader;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.logger.Logs;

public class PaySuccessView extends IconTextPopView {

    public PaySuccessView(Context context, Object obj) {
        super(context, obj);

        View productView = buildLayout(context);
        addToContent(productView);
        View amountView = buildAmountRow(context);
        addToContent(amountView);
    }

    private View buildLayout(Context context) {
        // Builds the goods row, whose value is the cached product name held to one line. The
        // eight-digit divider colour is parsed by Color.parseColor as AARRGGBB, so the grey
        // carries alpha e5 and is slightly translucent.
        View view = new PopLabelBuilder(context).setLabel(ResourceLoader.getString("PopPayIndexView.goods")).setSize(LayoutParams.MATCH_PARENT,
                ViewUtils.dpToPx(context, 40.0F)).setLabelColor(Color.parseColor("#666666"))
                .setTextSize(14).setValue(PayParamCache.getPayParam(PaySdk.gameId).getProductName()).setValueColor(Color.parseColor("#333333"))
                .setMaxLines(1).setDivider(new ColorDrawable(Color.parseColor("#e5e5e5e5")))
                .build();

        return view;
    }

    private View buildAmountRow(Context context) {
        // The cached order amount is shown as-is after a "¥" prefix, in orange, with no number
        // formatting. For example, an amount of 6.00 displays as ¥6.00.
        View view = new PopLabelBuilder(context)
                .setLabel(ResourceLoader.getString("PopPayResultView.amount"))
                .setSize(LayoutParams.MATCH_PARENT,
                        ViewUtils.dpToPx(context, 40.0F))
                .setLabelColor(Color.parseColor("#666666")).setTextSize(14)
                .setValue("¥" + PayParamCache.getPayParam(PaySdk.gameId).getOrderAmount())
                .setValueColor(Color.parseColor("#ff6702"))
                .setMaxLines(1)
                .setValueStyle(0)
                .setDivider(new ColorDrawable(Color.parseColor("#e5e5e5e5"))).build();

        return view;
    }

    @Override
    void initContent() {
        OnPayEventListener listener = new OnPayEventListener() {

            @Override
            public void onPayEvent(int buttonId) {
                // Only button id 11 hides the pop, matching the id given to showInputView below;
                // other ids do nothing.
                switch (buttonId) {
                    case 11:
                        hidePop();
                        break;
                    default:
                        break;
                }
            }
        };

        showInputView(getContext(), listener, 11);
    }

    @Override
    public void hidePop() {
        // Runs the superclass hide first, then finishes the activity through SdkViewCtrl and logs
        // the success exit trace.
        super.hidePop();
        SdkViewCtrl.getInstance().finishActivity();
        Logs.trace("AppPayResultView:success:exit");
    }

    @Override
    void initViews() {
        final Drawable icon = DrawableLoader.loadDrawable(getContext(), "icon_status_success.png", 0.0F);
        final String desc = "支付成功";
        addIconTextItem(getContext(), icon, desc);
    }

    private void addTipView(String strTip) {
        // Produces a grey, vertically centred message with a 12 dp bottom margin, appended after
        // whatever content is already present.
        TextView tipView = new PopMessageBuilder(getContext()).setText(strTip).setTextColor(Color.parseColor("#9b9b9b"))
                .setMargins(0, 0, 0, ViewUtils.dpToPx(getContext(), 12.0F)).setGravity(Gravity.CENTER_VERTICAL).build();
        addToContent(tipView);
    }

    @Override
    public void onActivate() {
    }

    @Override
    public void onDeactivate() {
    }

    @Override
    public Integer getViewId() {
        // Returns 5 for every instance, with no dependence on the payment data.
        return Integer.valueOf(5);
    }

    @Override
    public boolean isBackEnabled() {
        // Returning false reports back as not enabled, so this pop is left through its button
        // (hidePop) or through closePop.
        return false;
    }

    @Override
    public void closePop() {
        // Finishes through PayViewRouter without the superclass hide or the exit trace that
        // hidePop performs.
        PayViewRouter.finishActivity();
    }
}
