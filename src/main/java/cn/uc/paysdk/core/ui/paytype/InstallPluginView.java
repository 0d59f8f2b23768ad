/*
 * Builds a dialog that offers to install or upgrade the plugin package checked by
 * WeixinPluginManager. Its layout matches the other prompt dialogs: a full-size backdrop with a
 * centred white card, a tip text, then two equal-width buttons. The tip and the right button each
 * pick install or upgrade wording from their own isPluginPackageInstalled call. The left button
 * logs a refusal. The right button binds the Activity to WeixinPluginManager and logs acceptance.
 * Both then close the dialog only through the direct parent's onBackPressed, and only when that
 * parent is a ViewLifecycle.
 */
package cn.uc.paysdk.core.ui.paytype;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.ui.ViewLifecycle;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.core.utils.ActionLogger;
import cn.uc.paysdk.core.utils.WeixinPluginManager;
import cn.uc.paysdk.lib.graphics.drawable.DrawableFactory;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.utils.BackgroundUtils;

public class InstallPluginView extends LinearLayout {

    /**
     * Page name passed to both Logs and ActionLogger, so every event from this dialog is filed
     * under the same name.
     */
    private static final String viewName = "InstallPluginView";
    private final int sideMargin = ViewUtils.scaleHeight(30);
    private LinearLayout container;

    public InstallPluginView(Context context) {
        super(context);
        this.setBackgroundColor(ButtonColors.DIALOG_BACKGROUND);
        this.setGravity(Gravity.CENTER);
        container = new LinearLayout(context);
        // The card is 310 scaled units tall, which leaves room for a tip that wraps onto more
        // lines between the side margins set in initTip.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutConstants.dialogWidth, ViewUtils.scaleHeight(310));
        this.addView(container, params);
        container.setOrientation(LinearLayout.VERTICAL);
        // The whole view is a backdrop; only this card is white and rounded.
        BackgroundUtils.setBackground(container, DrawableFactory.createRoundRect(0xffffffff, ViewUtils.scaleHeight(10)));
        this.initTip(context);
        this.initButtons(context);

        // The listener makes the backdrop clickable, so taps around the card are consumed and do
        // not reach the views below.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // no op
            }
        });
    }

    private void initTip(Context context) {
        TextView mTipText = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = ViewUtils.scaleHeight(72);
        params.bottomMargin = ViewUtils.scaleHeight(55);
        // Side margins on the tip let long text wrap inside the card instead of touching its
        // edges.
        params.leftMargin = sideMargin;
        params.rightMargin = params.leftMargin;
        mTipText.setTextColor(0xff666666);
        mTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.scaleHeight(30));
        String text;
        // When the package is not installed, the install text is shown; when it is installed, the
        // upgrade text is shown. initButtons repeats this check for the button label.
        if (!WeixinPluginManager.isPluginPackageInstalled(getContext())) {
            text = ResourceLoader.getString("InstallPluginView.body");
        } else {
            text = ResourceLoader.getString("InstallPluginView.bodyUpgrade");
        }

        mTipText.setText(text);
        container.addView(mTipText, params);
    }

    private void initButtons(Context context) {
        LinearLayout mBottomLy = new LinearLayout(context);
        mBottomLy.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.scaleHeight(80));
        params.leftMargin = sideMargin;
        params.rightMargin = params.leftMargin;
        container.addView(mBottomLy, params);

        // Total gap between the buttons, split in half as each button's inner margin.
        int centerMargin = ViewUtils.scaleHeight(32);

        TextView mBackBtn = new TextView(context);
        mBackBtn.setText(ResourceLoader.getString("InstallPluginView.btnLeft"));
        mBackBtn.setGravity(Gravity.CENTER);
        BackgroundUtils.setBackground(mBackBtn, DrawableFactory.createSelector(
                DrawableFactory.createRoundRect(0xffffffff, ButtonColors.OUTLINE_NORMAL, 1, ViewUtils.scaleHeight(6)),
                DrawableFactory.createRoundRect(ButtonColors.OUTLINE_PRESSED, ViewUtils.scaleHeight(6))));
        mBackBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.scaleHeight(30));
        mBackBtn.setTextColor(0xff666666);
        LinearLayout.LayoutParams itemLparams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        itemLparams.rightMargin = centerMargin / 2;
        mBottomLy.addView(mBackBtn, itemLparams);

        // Confirm button. Its label follows the same installed or upgrade choice as the tip.
        TextView mSendSmsBtn = new TextView(context);
        String text;
        if (!WeixinPluginManager.isPluginPackageInstalled(getContext())) {
            text = ResourceLoader.getString("InstallPluginView.btnRight");
        } else {
            text = ResourceLoader.getString("InstallPluginView.btnRightUpgrade");
        }
        mSendSmsBtn.setText(text);
        mSendSmsBtn.setTextColor(0xffffffff);
        mSendSmsBtn.setGravity(Gravity.CENTER);
        BackgroundUtils.setBackground(mSendSmsBtn, DrawableFactory.createSelector(
                DrawableFactory.createRoundRect(ButtonColors.CONFIRM_NORMAL, ViewUtils.scaleHeight(6)),
                DrawableFactory.createRoundRect(ButtonColors.CONFIRM_PRESSED, ViewUtils.scaleHeight(6))));
        mSendSmsBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.scaleHeight(30));
        LinearLayout.LayoutParams itemRparams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        itemRparams.leftMargin = centerMargin / 2;
        mBottomLy.addView(mSendSmsBtn, itemRparams);

        mBackBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View paramView) {
                // The Logs event records rs=no, and ActionLogger records object_one=0 for the same
                // refusal.
                Logs.logWithGameId(viewName, "InstallWXPlugin", "rs=no");

                // 取消
                ActionLogger.logClick(viewName, "install_wechatwidget", "object_one=0");
                // Only the direct parent is checked. If it does not implement ViewLifecycle, the
                // click logs but the dialog stays open.
                ViewGroup parent = (ViewGroup) getParent();
                if (parent instanceof ViewLifecycle) {
                    ((ViewLifecycle) parent).onBackPressed();
                }
            }
        });

        mSendSmsBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View paramView) {
                // The cast requires the view to have been built with an Activity context; any
                // other context makes this click throw ClassCastException.
                WeixinPluginManager.bindActivity((Activity) getContext());
                Logs.logWithGameId(viewName, "InstallWXPlugin", "rs=yes");
                ActionLogger.logClick(viewName, "install_wechatwidget", "object_one=1");
                ViewGroup parent = (ViewGroup) getParent();
                // The dialog is closed the same way as on refusal, but only after the Activity has
                // been bound.
                if (parent instanceof ViewLifecycle) {
                    ((ViewLifecycle) parent).onBackPressed();
                }
            }
        });
    }
}
