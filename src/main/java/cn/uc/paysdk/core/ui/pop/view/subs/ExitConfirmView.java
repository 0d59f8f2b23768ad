/*
 * Shows a centred title and message over a translucent backdrop with a confirm button and,
 * optionally, a cancel button. Confirm reports the payment to the game as cancelled by the user
 * and finishes the host Activity. Cancel only hides the dialog. When the title is exactly
 * exitConfirmMessage, both buttons also write an ExitPage log entry whose type tells which button
 * was pressed.
 */
package cn.uc.paysdk.core.ui.pop.view.subs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.order.notify.CPNotifyUtil;
import cn.uc.paysdk.core.ui.ActionLogUtils;
import cn.uc.paysdk.core.ui.pop.view.PopLayoutConstants;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.lib.graphics.drawable.DrawableFactory;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.utils.BackgroundUtils;

/**
 * 弹窗内的"取消或确认"
 */
public class ExitConfirmView extends LinearLayout implements
        View.OnClickListener {
    private LinearLayout container;
    private TextView confirmButton;
    private TextView cancelButton;
    private TextView titleView;
    private TextView contentView;
    /**
     * Set once in the constructor and read only by onClick to decide whether the ExitPage entries
     * are logged.
     */
    private boolean exitPrompt = false;
    public final static String exitConfirmMessage = "确定返回游戏吗？";

    private static final int themeColor = PopLayoutConstants.CORNER_RADIUS;

    public ExitConfirmView(Context context, String title, String content,
                           boolean cancleBtn) {
        super(context);
        setGravity(Gravity.CENTER);
        BackgroundUtils.setBackground(this,
                DrawableFactory.createRoundRect(0x88000000, themeColor));

        // 返回游戏确认弹窗，点击按钮时需记录退出日志
        if (exitConfirmMessage.equals(title)) {
            // The match is exact via equals, so any other title, including null, leaves exitPrompt
            // false.
            exitPrompt = true;
        }

        container = new LinearLayout(context);
        LayoutParams lp = new LayoutParams(ViewUtils.dpToPx(context, 260),
                LayoutParams.WRAP_CONTENT);
        this.addView(container, lp);
        container.setOrientation(LinearLayout.VERTICAL);
        BackgroundUtils.setBackground(container, DrawableFactory.createRoundRect(0xffffffff,
                themeColor));

        this.addTitle(context, title);
        this.addContent(context, content);
        this.addButtons(context, cancleBtn);

        // An empty listener makes the backdrop clickable, so taps on it are consumed and do not
        // reach views beneath the dialog.
        this.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            }
        });

    }

    private void addTitle(Context context, String title) {
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setTextColor(0xff000000);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = ViewUtils.dpToPx(context, 20);
        params.rightMargin = ViewUtils.dpToPx(context, 20);
        params.topMargin = ViewUtils.dpToPx(context, 20);
        container.addView(titleView, params);
    }

    private void addContent(Context context, String text) {
        contentView = new TextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        contentView.setTextColor(0xff000000);
        contentView.setText(text);
        contentView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentParams.leftMargin = ViewUtils.dpToPx(context, 10);
        contentParams.rightMargin = ViewUtils.dpToPx(context, 10);
        contentParams.topMargin = ViewUtils.dpToPx(context, 20);
        container.addView(contentView, contentParams);
    }

    private View createDivider(Context context, int width, int height) {
        View v = new View(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                width, height);
        v.setBackgroundColor(0xffdddddd);
        // Only the full-width divider above the buttons gets the 20dp top margin; the 1-pixel
        // vertical divider between the buttons fills the row height without a margin.
        if (width == LayoutParams.MATCH_PARENT) {
            params.topMargin = ViewUtils.dpToPx(context, 20);
        }
        v.setLayoutParams(params);
        return v;
    }

    private void addButtons(Context context, boolean cancleBtn) {
        this.container.addView(createDivider(context,
                LayoutParams.MATCH_PARENT, 1));
        LinearLayout mBottomLy;
        LayoutParams params;
        mBottomLy = new LinearLayout(context);
        mBottomLy.setOrientation(LinearLayout.HORIZONTAL);
        params = new LayoutParams(LayoutParams.MATCH_PARENT,
                ViewUtils.dpToPx(context, 50));

        this.container.addView(mBottomLy, params);
        // Without a cancel button, the confirm button spans the row and keeps both bottom corners
        // rounded, the radius filling the last four entries.
        float[] conner = new float[]{0, 0, 0, 0, themeColor,
                themeColor, themeColor, themeColor};
        // When both buttons are shown they share the row equally through weight 1.0, with cancel
        // on the left and a vertical divider between them.
        if (cancleBtn) {
            float[] conner1 = new float[]{0, 0, 0, 0, 0, 0,
                    themeColor, themeColor};
            cancelButton = new TextView(context);
            cancelButton.setText("取消");
            cancelButton.setGravity(Gravity.CENTER);
            cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            cancelButton.setTextColor(0xfff67b29);

            BackgroundUtils.setBackground(cancelButton,
                    DrawableFactory.createSelector(DrawableFactory.createRoundRect(0x00000000,
                            conner1), DrawableFactory.createRoundRect(0xffdddddd, conner1)));

            LayoutParams itemLparams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
            mBottomLy.addView(cancelButton, itemLparams);
            cancelButton.setOnClickListener(this);

            mBottomLy.addView(createDivider(context, 1,
                    LayoutParams.MATCH_PARENT));

            // The radius is kept only in entries five and six, while cancel keeps only the last
            // pair, so each button rounds just its own outer bottom corner.
            conner = new float[]{0, 0, 0, 0, themeColor,
                    themeColor, 0, 0};
        }
        confirmButton = new TextView(context);
        confirmButton.setText("确定");
        confirmButton.setTextColor(Color.WHITE);
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        confirmButton.setTextColor(0xfff67b29);

        BackgroundUtils.setBackground(confirmButton,
                DrawableFactory.createSelector(DrawableFactory.createRoundRect(0x00000000, conner),
                        DrawableFactory.createRoundRect(0xffdddddd, conner)));
        LayoutParams itemRparams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
        mBottomLy.addView(confirmButton, itemRparams);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (confirmButton == v) {

            // Code 4 with "User Canceled" is sent for PaySdk.gameId before the Activity is
            // finished.
            CPNotifyUtil.notifyPayFailure(PaySdk.gameId, 4, "User Canceled");
            // The Activity is finished only when the context really is one, and passing 0, 0 to
            // overridePendingTransition turns off the exit animation.
            if (this.getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
                ((Activity) getContext()).overridePendingTransition(0, 0);
            }
            if (exitPrompt) {
                Logs.logWithGameId("AppPopupView", "ExitPage", "type=3&from="
                        + ActionLogUtils.payFromDefault);
            }
            Logs.trace("AppPopupView:mComfirmBtn:click");
        } else if (cancelButton == v) {
            // Cancel hides the dialog with INVISIBLE but does not remove it, and nothing is
            // reported to the game.
            this.setVisibility(INVISIBLE);
            if (exitPrompt) {
                Logs.logWithGameId("AppPopupView", "ExitPage", "type=2&from="
                        + ActionLogUtils.payFromDefault);
            }
            Logs.trace("AppPopupView:mCancleBtn:click");
        }
    }
}
