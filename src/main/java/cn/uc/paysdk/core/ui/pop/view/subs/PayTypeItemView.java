/*
 * Renders one row of a payment type list: an icon, a display name and a small orange badge. The
 * constructor rejects unsupported pay types, then buildLayout creates the child views and ends by
 * calling updateReduce. updateReduce fills the badge with a discount from ReduceInfo when
 * showReduce is on and a privilege exists; otherwise it uses ad text from AdInfo for the pay
 * type's space. For the U-point pay type it also swaps the icon and text colour according to
 * CardStatus and sets the name with the current U-point description.
 */
package cn.uc.paysdk.core.ui.pop.view.subs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.model2.AdInfo;
import cn.uc.paysdk.core.discount.status.CardStatus;
import cn.uc.paysdk.core.privilege.Privilege;
import cn.uc.paysdk.core.privilege.ReduceInfo;
import cn.uc.paysdk.core.model.PayMethod;
import cn.uc.paysdk.core.paytype.bankcard.network.BankCardInfo;
import cn.uc.paysdk.core.paytype.upay.direct.UPayErrors;
import cn.uc.paysdk.core.ui.PayParamCache;
import cn.uc.paysdk.core.ui.payindex.Styles;
import cn.uc.paysdk.core.ui.util.DrawableLoader;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.lib.graphics.drawable.DrawableFactory;

import java.math.BigDecimal;

public class PayTypeItemView extends LinearLayout {

    private String payType = "";
    private boolean showReduce;

    private TextView amountText;
    private TextView payTypeText;
    private ImageView iconView;
    private LinearLayout reduceContainer;

    public PayTypeItemView(Context context, AttributeSet attrs, String payType, boolean showReduce) {
        super(context, attrs);
        // The check runs before any view is built, so an unsupported type throws
        // IllegalArgumentException and leaves no partly built row.
        if(!PayMethod.isSupported(payType)){
            throw new IllegalArgumentException("不支持此支付类型");
        }
        this.payType = payType;
        this.showReduce = showReduce;
        initLayout();
    }

    private void initLayout() {
        this.setOrientation(HORIZONTAL);
        buildLayout();
    }

    /**
     * Can be called again after construction; each call hides the badge first and then rebuilds
     * its text and visibility from the current privilege and ad data.
     */
    public void updateReduce(boolean showReduce) {
        this.showReduce = showReduce;

        reduceContainer.setVisibility(GONE);
        if (this.showReduce) {
            Privilege jyAppReduce = ReduceInfo.findPrivilege(payType);
            if (jyAppReduce != null) {
                String orderAmt = PayParamCache.getPayParam(PaySdk.gameId).getOrderAmount();
                // The order amount must be a numeric string, or parseDouble throws. Worked cases:
                // order 10.00 with a privilege of 3 leaves 7.00 > 0, so the badge shows the
                // privilege value; a privilege of 10 or 12 leaves 0 or -2, so it shows the whole
                // order amount instead.
                if(new BigDecimal(Double.parseDouble(orderAmt) - jyAppReduce.getValue()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue() > 0){
                    amountText.setText("立减" + jyAppReduce.getValue() + "元");
                }else{
                    amountText.setText("立减" + orderAmt + "元");
                }
                reduceContainer.setVisibility(VISIBLE);
            }
        }
        // The colour is reset on every call so a gray set earlier for a disabled U-point state
        // does not stick after the status returns to 0.
        payTypeText.setTextColor(Styles.DARK_TEXT_COLOR);
        if(payType.equalsIgnoreCase(PayMethod.UPOINTER_PAY_102.getName())){
            int cardStatus = CardStatus.getUpointBalanceStatus();
            // Any non-zero balance status gives gray text and the disabled icon; if that icon is
            // missing the generic card icon is used, and if both are missing the current icon
            // stays.
            if(cardStatus != 0){
                payTypeText.setTextColor(Styles.GRAY_TEXT_COLOR);
                String name = ViewUtils.getDisabledPayIconName(PayMethod.UPOINTER_PAY_102.getName());
                Bitmap bitmap = DrawableLoader.loadBitmap(getContext(), name);
                if(bitmap == null){
                    bitmap = DrawableLoader.loadBitmap(getContext(), "pay_icon_card.png");
                }
                if(bitmap != null){
                    Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                    iconView.setImageDrawable(drawable);
                }
            } else {
                Bitmap bitmap = DrawableLoader.loadBitmap(getContext(), ViewUtils.getPayIconName(payType));
                if(bitmap == null){
                    bitmap = DrawableLoader.loadBitmap(getContext(), "pay_icon_card.png");
                }
                if(bitmap != null){
                    iconView.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                }
            }
            payTypeText.setText("U点" + UPayErrors.getUPointDesc());
        }
        // Ad text is used only when no discount badge was shown above, so a discount always wins
        // over an ad. Empty content keeps the badge hidden.
        if (reduceContainer.getVisibility() == View.GONE) {
            String space = AdInfo.spaceForPayType(payType);
            AdInfo adInfo = AdInfo.loadBySpace(space);
            String content = adInfo.getContent();
            if (!TextUtils.isEmpty(content)) {
                amountText.setText(Html.fromHtml((content)));
                reduceContainer.setVisibility(View.VISIBLE);
            } else {
                reduceContainer.setVisibility(View.GONE);
            }

        }
    }

    public String getPayType() {
        return payType;
    }

    private void buildLayout() {
        LinearLayout container = new LinearLayout(getContext());
        int heightInPx = ViewUtils.dpToPx(getContext(), 44);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, heightInPx);
        container.setGravity(Gravity.CENTER_VERTICAL);
        container.setOrientation(LinearLayout.HORIZONTAL);
        int paddingTB = ViewUtils.dpToPx(getContext(), 2);
        container.setPadding(paddingTB, 0, 0, 0);
        container.setLayoutParams(layoutParams);
        addView(container);
        String iconName = ViewUtils.getPayIconName(payType);
        iconView = new ImageView(getContext());
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Falls back to the generic card icon when the pay type's own icon cannot be loaded; the
		// ImageView stays empty if neither loads.
		Bitmap bitmap = DrawableLoader.loadBitmap(getContext(), iconName);
		if(bitmap == null){
			bitmap = DrawableLoader.loadBitmap(getContext(), "pay_icon_card.png");
		}
        if(bitmap != null){
            Drawable drawable = new BitmapDrawable(getResources(), bitmap);
            iconView.setImageDrawable(drawable);
        }
        int paddingAll = ViewUtils.dpToPx(getContext(), 2);
        iconView.setPadding(paddingAll, paddingAll, 0, paddingAll);
        heightInPx = ViewUtils.dpToPx(getContext(), 30);
        layoutParams = new LinearLayout.LayoutParams(heightInPx, heightInPx);
        iconView.setLayoutParams(layoutParams);
        container.addView(iconView);

        payTypeText = new TextView(getContext());
        String payName = ViewUtils.getPayName(payType);
        // For this pay name, the first card in BankCardInfo.cardList replaces it with the bank
        // name plus the card's last digits in parentheses; with an empty list the plain name
        // stays.
        if ("银行卡".equals(payName)) {
            if (BankCardInfo.cardList.size() > 0) {
                BankCardInfo bankCardInfo = BankCardInfo.cardList.get(0);
                payName = bankCardInfo.getBankName() + "(" + bankCardInfo.getLastNo() + ")";
            }
        }
        // With an empty name the TextView is still added, but gets no text, colour, size or
        // gravity.
        if (!TextUtils.isEmpty(payName)) {
            payTypeText.setText(payName);
            payTypeText.setTextColor(Color.BLACK);
            payTypeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            payTypeText.setGravity(Gravity.CENTER_VERTICAL);
        }
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = ViewUtils.dpToPx(getContext(), 10);
        payTypeText.setLayoutParams(layoutParams);
        container.addView(payTypeText);

        amountText = new TextView(getContext());
        amountText.setSingleLine(true);
        amountText.setEllipsize(TextUtils.TruncateAt.END);

        amountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        amountText.setTextColor(Styles.OrangeStyles.ORANGE_DARK);
        amountText.setPadding(ViewUtils.dpToPx(getContext(), 2), 0, ViewUtils.dpToPx(getContext(), 2), 2);

        // The badge is a fixed 18 dp tall rounded outline around amountText; its visibility is set
        // by updateReduce, not here.
        reduceContainer = new LinearLayout(getContext());
        layoutParams =
                new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ViewUtils.dpToPx(getContext(), 18));
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.leftMargin = ViewUtils.dpToPx(getContext(), 5);
        reduceContainer.setLayoutParams(layoutParams);
        reduceContainer.setGravity(Gravity.CENTER);
        reduceContainer.addView(amountText);
        reduceContainer.setBackgroundDrawable(DrawableFactory.createRoundRect(Color.parseColor("#00000000"), Styles.OrangeStyles.ORANGE_LIGHT, 1, ViewUtils.dpToPx(getContext(), 1)));

        container.addView(reduceContainer);
        // Must run last, because updateReduce uses amountText, payTypeText, iconView and
        // reduceContainer, all created above.
        updateReduce(showReduce);
    }
}
