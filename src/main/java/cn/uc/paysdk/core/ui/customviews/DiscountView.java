/*
 * Shows a 260x300dp discount popup. It reads the order amount cached for the current game, asks
 * ReduceInfo for the discount that applies to the given payment method name, and subtracts the
 * discount to get the amount still due. The result is stacked vertically inside contentLayout: top
 * image, original amount, congratulation line, remaining-amount text and pay button. A button
 * click is forwarded to the listener stored by setOnButtonClickListener, which is read at click
 * time, so it may be set after construction.
 */
package cn.uc.paysdk.core.ui.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.privilege.ReduceInfo;
import cn.uc.paysdk.core.model.PayMethod;
import cn.uc.paysdk.core.ui.PayParamCache;
import cn.uc.paysdk.core.ui.customviews.builder.ButtonBuilder;
import cn.uc.paysdk.core.ui.customviews.builder.PopMessageBuilder;
import cn.uc.paysdk.core.ui.pop.view.PopLayoutConstants;
import cn.uc.paysdk.core.ui.util.DrawableLoader;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.core.utils.AmountFormatter;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.lib.graphics.drawable.DrawableFactory;

import java.math.BigDecimal;

public class DiscountView extends RelativeLayout {

    private LinearLayout contentLayout;

    private OnClickListener clickListener;

    public DiscountView(Context context, PayMethod payMethod) {
        super(context);
        contentLayout = new LinearLayout(context);

        // Both this view and contentLayout are sized 260x300dp, so the rounded content fills the
        // whole view. The outer params are FrameLayout ones and are centred in the parent.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewUtils.dpToPx(context, 260), ViewUtils.dpToPx(context, 300), Gravity.CENTER);
        this.setLayoutParams(params);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewUtils.dpToPx(context, 260), ViewUtils.dpToPx(context, 300));
        contentLayout.setLayoutParams(param);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        this.addView(contentLayout);

        // The rounded background is set on contentLayout only. The pay button is added to
        // contentLayout, below the texts.
        initBackground(context);

        addTopImage(context);

        // The amount and discount strings are both parsed as doubles, so a non-numeric value from
        // the cache or from computeDiscount throws NumberFormatException in the constructor.
        String amtStr = PayParamCache.getPayParam(PaySdk.gameId).getOrderAmount();
        String discountAmountS = ReduceInfo.computeDiscount(amtStr, payMethod.getName());
        Double discountAmount = Double.parseDouble(discountAmountS);

        // The double difference is rounded HALF_UP to 2 decimals to remove floating error. For
        // example, 10.0 - 9.99 gives 0.009999999999999787, which becomes 0.01; and "10.00" minus
        // "1.5" gives 8.5.
        double am = new BigDecimal(Double.parseDouble(amtStr) - discountAmount).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

        // The title shows the cached amount string exactly as stored, while the discount and
        // remaining amounts go through AmountFormatter.
        addTitleText(context, "￥" + amtStr);
        addHtmlText(context, "<font size=\"28px\" color=\"#ffffff\">喜从天降！恭喜你获得 "
                + AmountFormatter.format(discountAmountS, false, 2) + "元减免</font>");
        addDescText(context, "福利，只需再付" + AmountFormatter.format(String.valueOf(am), false, 2) + "元哦");
        addPayButton(context, "支付" + AmountFormatter.format(String.valueOf(am), false, 2) + "元");
    }

    private void initBackground(Context context) {
        Drawable bgNormal = DrawableFactory.createRoundRect(PopLayoutConstants.primaryColor, ViewUtils.dpToPx(context, 12));
        contentLayout.setBackgroundDrawable(bgNormal);
    }

    private void addTopImage(Context context) {
        ImageView topImage = (ImageView) new ButtonBuilder(context).normalImage(DrawableLoader.loadDrawable(context, "pay_tips_hb_bg.png", 0)).size(FrameLayout.LayoutParams.FILL_PARENT, ViewUtils.dpToPx(context, 109)).build();
        contentLayout.addView(topImage);
    }

    private void addTitleText(Context context, String title) {

        TextView textView = new PopMessageBuilder(context).setText(title).setTextSize(32).setTextColor(PopLayoutConstants.accentColor).
                setSize(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT).setGravity(Gravity.CENTER).setLayoutGravity(Gravity.CENTER).
                setPadding(0, 0, ViewUtils.dpToPx(context, 15), 0).build();
        contentLayout.addView(textView);
    }

    private void addHtmlText(Context context, String text) {
        TextView textView = new PopMessageBuilder(context).setText(text).setTextSize(14).setTextColor(PopLayoutConstants.secondaryColor).
                setSize(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT).setGravity(Gravity.CENTER).setLayoutGravity(Gravity.CENTER).
                setPadding(0, 0, ViewUtils.dpToPx(context, 15), 0).build();
        // The builder's plain text is replaced with the parsed HTML, so the font colour markup is
        // rendered rather than shown as tags.
        textView.setText(Html.fromHtml(text));
        contentLayout.addView(textView);
    }

    private void addDescText(Context context, String text) {

        TextView textView = new PopMessageBuilder(context).setText(text).setTextSize(14).setTextColor(PopLayoutConstants.secondaryColor).
                setSize(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT).setGravity(Gravity.CENTER).setLayoutGravity(Gravity.CENTER).
                setPadding(0, 0, ViewUtils.dpToPx(context, 7), 0).build();
        contentLayout.addView(textView);
    }

    private void addPayButton(Context context, String text) {
        // The normal and pressed backgrounds are two yellow tones with a 4dp corner radius;
        // setPressedBackground takes the pressed drawable first and the normal drawable second.
        Drawable bgNormal = DrawableFactory.createRoundRect(Color.parseColor("#ffdb72"), ViewUtils.dpToPx(context, 4));
        Drawable bgPressed = DrawableFactory.createRoundRect(Color.parseColor("#d5aa1f"), ViewUtils.dpToPx(context, 4));

        TextView textView = new PopMessageBuilder(context).setText(text).setTextSize(16).setTextColor(Color.parseColor("#80150D")).
                setSize(FrameLayout.LayoutParams.FILL_PARENT, ViewUtils.dpToPx(context, 40)).setGravity(Gravity.CENTER).setMaxEms(12).
                setBackground(bgNormal).setPressedBackground(bgPressed, bgNormal).setMargins(ViewUtils.dpToPx(context, 16), ViewUtils.dpToPx(context, 16), ViewUtils.dpToPx(context, 16), ViewUtils.dpToPx(context, 16))
                .setClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is optional; without it a click on the pay button does
                        // nothing.
                        if (clickListener != null) {
                            clickListener.onClick(v);
                        }
                    }
                }).build();
        contentLayout.addView(textView);
    }

    public void setOnButtonClickListener(OnClickListener onButtonClickListener) {
        clickListener = onButtonClickListener;
    }
}
