/*
 * Shows a paying-status popup: a status icon with a fixed label, one or two grey tip lines, and a
 * button panel. The constructor chooses a mode from extra, and initContent reads that mode to pick
 * the panel style and its listener. If the caller supplies exactly one tip, that tip is shown, and
 * a panel whose actions can rerun onAttached or hide the popup is used. With no extra, two
 * built-in tips and a hide-only panel are shown.
 */
package cn.uc.paysdk.core.ui.pop.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import cn.uc.paysdk.core.ui.customviews.builder.PopMessageBuilder;
import cn.uc.paysdk.core.ui.pop.PayViewRouter;
import cn.uc.paysdk.core.ui.pop.view.subs.PayButtonPanel;
import cn.uc.paysdk.core.ui.util.DrawableLoader;
import cn.uc.paysdk.core.ui.util.ViewUtils;

public class PayingTipView extends IconTextPopView {
    // 1 when the caller supplied a single tip of its own
    private int singleTipMode = 0;


    public PayingTipView(Context context, Object extra) {
        super(context, extra);
        if (extra != null) {
            // extra must be a String[], and any other type throws ClassCastException here. An
            // array whose length is not 1 adds no tips and leaves the mode at 0.
            String[] tipMsgs = (String[]) extra;
            if (tipMsgs != null && tipMsgs.length == 1) {
                singleTipMode = 1;
                // The caller's tip gets the same leading marker as the built-in tips.
                addTip("\u2022 " + tipMsgs[0]);
            }
        } else {
            // With no extra, two fixed tips are added, in the order they should appear.
            addTip("\u2022 \u5982\u672a\u6253\u5f00QQ\u6216\u672a\u5b8c\u6210\u4ed8\u6b3e\uff0c\u8bf7\u70b9\u51fb\"\u7ee7\u7eed\u652f\u4ed8\" ");
            addTip("\u2022 \u5982\u5df2\u652f\u4ed8\u6210\u529f\uff0c\u8bf7\u7a0d\u540e\u7559\u610f\u5230\u8d26\u60c5\u51b5\u3002 ");
        }
    }

    @Override
    void initContent() {
        // The default mode shows panel style 11 and reacts only to action 11, by hiding the popup.
        if (singleTipMode == 0) {
            PayButtonPanel.OnPayEventListener l = new PayButtonPanel.OnPayEventListener() {
                @Override
                public void onPayEvent(int actionId) {
                    if (actionId == 11) {
                        hidePop();
                    }
                }
            };
            this.showInputView(getContext(), l, 11);
        } else {
            // Single-tip mode uses panel style 13: action 10 reruns onAttached, and action 11
            // hides the popup.
            PayButtonPanel.OnPayEventListener l = new PayButtonPanel.OnPayEventListener() {
                @Override
                public void onPayEvent(int actionId) {
                    if (actionId == 10) {
                        onAttached();
                    } else if (actionId == 11) {
                        hidePop();
                    }
                }
            };
            this.showInputView(getContext(), l, 13);
        }
    }

    @Override
    void initViews() {
        // Loads the in-progress status icon and pairs it with a fixed label through the inherited
        // icon-text helper.
        Drawable payingIcon = DrawableLoader.loadDrawable(getContext(),
                "icon_status_ing.png", 0);
        String payingText = "\u652f\u4ed8\u4e2d";
        addIconTextItem(getContext(), payingIcon, payingText);
    }


    /**
     * Each tip is a grey, 14-size line with 8 dp of bottom padding, and tips are appended to the
     * content area in the order addTip is called.
     */
    private void addTip(String msg) {
        TextView tipView = new PopMessageBuilder(getContext()).setText(msg)
                .setTextColor(Color.parseColor("#9b9b9b"))
                .setPadding(0, 0, 0, ViewUtils.dpToPx(getContext(), 8))
                .setTextSize(14).build();
        addToContent(tipView);
    }

    @Override
    public Integer getViewId() {
        return PayViewRouter.VIEW_PAYING_TIP;
    }

    @Override
    public void onActivate() {

    }

    @Override
    public void onDeactivate() {

    }
}
