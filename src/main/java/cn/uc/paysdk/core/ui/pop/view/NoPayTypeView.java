/*
 * Shows a popup saying no payment method is available: an icon over an error message, plus a
 * button panel whose close action hides the popup. The message is the error cached by AuthService
 * when there is one, and a default resource string otherwise. Back and closePop report a
 * user-cancel failure to the game and then finish the activity. hidePop finishes the activity
 * without sending that report.
 */
package cn.uc.paysdk.core.ui.pop.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.uc.paysdk.core.order.AuthService;
import cn.uc.paysdk.core.control.SdkViewCtrl;
import cn.uc.paysdk.core.order.notify.CPNotifyUtil;
import cn.uc.paysdk.core.ui.customviews.builder.IconTextButtonBuilder;
import cn.uc.paysdk.core.ui.pop.PayViewRouter;
import cn.uc.paysdk.core.ui.pop.view.subs.PayButtonPanel;
import cn.uc.paysdk.core.ui.util.DrawableLoader;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.lib.config.AppConfig;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.logger.Logs;

public class NoPayTypeView extends PopContainerView {

    public NoPayTypeView(Context context, Bundle extra) {
        super(context, extra);
        buildLayout(context);
        // Logs only at log level 4 or above, recording code 6060 with the current channel type and
        // game id.
        if (AppConfig.getLogLevel(PaySdk.appContext).intValue() >= 4) {
            Logs.e("NoPaytypeTipView", 6060,
                    "无可用支付方式:渠道类型=" + AppConfig.channelType, PaySdk.gameId);
        }
    }

    /**
     * Stacks the icon above the text (vertical orientation) in dark grey 15-size type, with 6 dp
     * between them. The padding is uneven: 20 dp right, 8 dp bottom, and none on the left or top.
     */
    private View buildTipView(Context ctx, Drawable icon, String text,
            int width, int height, int iconSize) {
        View ret = new IconTextButtonBuilder(ctx)
                .setOrientation(LinearLayout.VERTICAL)
                .setGravity(Gravity.CENTER)
                .setSize(width, height)
                .setText(text)
                .setTextColor(Color
                        .parseColor("#333333"))
                .setTextSize(15)
                .setDrawablePadding(ViewUtils.dpToPx(ctx, 6))
                .setPadding(0, 0, ViewUtils.dpToPx(ctx, 20),
                        ViewUtils.dpToPx(ctx, 8))
                .setIcon(icon, iconSize, iconSize)
                .build();
        return ret;
    }

    private void buildLayout(Context context) {
        Drawable icon = DrawableLoader.loadDrawable(getContext(),
                "icon_status_fail.png", 0);
        String text = getText();
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // The width wraps the content while the height is fixed at 78 dp, and it holds a 48 dp
        // square icon.
        int height = ViewUtils.dpToPx(context, 78);
        int iconSize = ViewUtils.dpToPx(context, 48);
        View tipView = buildTipView(context, icon, text, width, height, iconSize);
        addToContent(tipView);
    }

    private String getText() {
        String ret = AuthService.getCachedErrorMsg();
        // A null or empty cached message falls back to the NoPaytypeTipView.text resource, so a
        // missing auth error still produces text.
        if (TextUtils.isEmpty(ret)) {
            ret = ResourceLoader.getString("NoPaytypeTipView.text");
        }
        return ret;
    }

    @Override
    public Integer getViewId() {
        return PayViewRouter.VIEW_NO_AUTH;
    }

    @Override
    public void onBackPressed() {
        // Sends failure code 4 with "User Canceled" for the current game before the activity
        // finishes, so the report is made while the popup is still open.
        CPNotifyUtil.notifyPayFailure(PaySdk.gameId,
                4, "User Canceled");
        PayViewRouter.finishActivity();
    }

    /**
     * closePop goes through onBackPressed, so closing the popup also sends the failure notification.
     */
    @Override
    public void closePop() {
        onBackPressed();
    }

    @Override
    public void onActivate() {

    }

    @Override
    public void onDeactivate() {

    }

    @Override
    public void hidePop() {
        // Unlike closePop, this path sends no failure notice; after the base hide it only finishes
        // the activity, through SdkViewCtrl.
        super.hidePop();
        SdkViewCtrl.getInstance().finishActivity();
        Logs.trace("PopPayNoTypeView:exit");
    }
    @Override
    void initContent() {
        PayButtonPanel.OnPayEventListener l = new PayButtonPanel.OnPayEventListener() {
            @Override
            public void onPayEvent(int actionId) {
                // Only action 11 is handled, and it hides the popup; any other action id from the
                // panel is ignored.
                if (actionId == 11) {
                    hidePop();
                }
            }
        };
        // Shows the button panel in mode 11, the same mode whose action the listener above
        // handles.
        this.showInputView(getContext(), l, 11);
    }

}
