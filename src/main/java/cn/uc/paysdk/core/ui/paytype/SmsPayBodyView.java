/*
 * Builds the bottom-anchored order summary for one pay type. It shows four equal rows separated by
 * 1-pixel dividers: the order amount struck through followed by the discount, the game name, the
 * product name, and the pay-type name. Below them is a confirm button labelled with the price
 * after the discount. Order data come from PayParamCache under PaySdk.gameId, and the discount
 * comes from ReduceInfo.computeDiscount for the given payType. Tapping confirm passes payType to
 * the PayTypeListView given to the constructor through checkAndPay.
 */
package cn.uc.paysdk.core.ui.paytype;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.model2.AdInfo;
import cn.uc.paysdk.core.privilege.ReduceInfo;
import cn.uc.paysdk.core.ui.PayParamCache;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.lib.graphics.drawable.DrawableFactory;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.utils.BackgroundUtils;

/**
 * 手机短信支付首页View
 *
 */
public class SmsPayBodyView extends LinearLayout{
	/**
	 * These static sizes are computed once, when the class is first initialised, and every
	 * instance shares them.
	 */
	private static final int sideMargin = ViewUtils.scaleHeight(30);
	private static final int textSize = ViewUtils.scaleHeight(30);
	private static final int itemHeight = ViewUtils.scaleHeight(70);
	/**
	 * Receives the pay request. If it is null, the confirm button does nothing.
	 */
	private PayTypeListView listener = null;
	/**
	 * Decides which discount is applied and which pay name is shown, and is passed back to
	 * checkAndPay on confirm.
	 */
	private String payType;
	/**
	 * 构造方法
	 * @param context
	 */
	public SmsPayBodyView(Context context, PayTypeListView parent, String payType){
		super(context);

        // FrameLayout params, so this view must be added to a FrameLayout. Gravity BOTTOM pins it
        // to the bottom edge above LayoutConstants.BOTTOM_MARGIN.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = LayoutConstants.BOTTOM_MARGIN;
        params.leftMargin = sideMargin;
        params.rightMargin = sideMargin;
        this.setLayoutParams(params);
        this.setOrientation(LinearLayout.VERTICAL);
        this.listener = parent;
        this.payType = payType;
		this.initBody(context);
		this.initConfirmButton(context);
	}
	
	/**
	 * The divider is a fixed 1 pixel high, not scaled, and is drawn in a very light grey.
	 */
	private void addDivider(ViewGroup parent, Context context){
		View v = new View(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, 1);
		v.setBackgroundColor(0xfff8f8f8);
		parent.addView(v, params);
	}
	
	private void initBody(Context context){
		LinearLayout mBodyLy = new LinearLayout(context);
		mBodyLy.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, itemHeight * 4);
		params.gravity = Gravity.CENTER_VERTICAL;
		this.addView(mBodyLy, params);
		mBodyLy.setGravity(Gravity.CENTER_VERTICAL);
		
		// One params object is shared by all four rows; this works because it is never modified
		// after creation.
		LinearLayout.LayoutParams itemparams = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
		
		TextView mPriceText = new TextView(context);
		mPriceText.setTextColor(0xff666666);
		String textPrefix = ResourceLoader.getString("orderAmount");
		// PayParamCache must already hold a param under PaySdk.gameId before this view is
		// built. The formatted amount is reused as the input to the discount computation.
		String textAmount = ViewUtils.formatAmount(PayParamCache.getPayParam(PaySdk.gameId).getOrderAmount(), "%.2f");
		// The text after the discountNow label is whatever computeDiscount returns, formatted with
		// "%.2f". formatDiscount subtracts the same value from the amount, so here it is shown as
		// the reduction.
		String textDiscountAmount = " " + ResourceLoader.getString("discountNow") + ViewUtils.formatAmount(ReduceInfo.computeDiscount(textAmount, payType), "%.2f");
		SpannableString sp = new SpannableString(textPrefix + textAmount + textDiscountAmount);
		
		// The strikethrough covers only the amount. It starts right after the prefix and spans the
		// amount's length, e.g. a 5-character prefix and "6.00" strike characters 5 to 9.
		sp.setSpan(new StrikethroughSpan(), textPrefix.length(), textPrefix.length() + textAmount.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mPriceText.setText(sp);
		mPriceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mPriceText.setGravity(Gravity.CENTER_VERTICAL);
		mBodyLy.addView(mPriceText, itemparams);

		addDivider(mBodyLy, context);
		
		TextView mGameNameText = new TextView(context);
		mGameNameText.setSingleLine(true);
		mGameNameText.setEllipsize(TextUtils.TruncateAt.END);
		mGameNameText.setTextColor(0xff666666);
		// The cache lookup by PaySdk.gameId is repeated for each row, and each repeat reads the
		// same entry as the price row.
		mGameNameText.setText(ResourceLoader.getString("SmsPayBodyView.gameName") + PayParamCache.getPayParam(PaySdk.gameId).getAppName());
		mGameNameText.setGravity(Gravity.CENTER_VERTICAL);
		mGameNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mBodyLy.addView(mGameNameText, itemparams);
		
		addDivider(mBodyLy, context);

		TextView mYourBuyText = new TextView(context);
		mYourBuyText.setSingleLine(true);
		mYourBuyText.setEllipsize(TextUtils.TruncateAt.END);
		mYourBuyText.setTextColor(0xff666666);
		mYourBuyText.setText(ResourceLoader.getString("SmsPayBodyView.goodsName") + PayParamCache.getPayParam(PaySdk.gameId).getProductName());
		mYourBuyText.setGravity(Gravity.CENTER_VERTICAL);
		mYourBuyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		mBodyLy.addView(mYourBuyText, itemparams);
		
		addDivider(mBodyLy, context);
		
        TextView mPayTypeText = new TextView(context);
        mPayTypeText.setSingleLine(true);
        mPayTypeText.setEllipsize(TextUtils.TruncateAt.END);
        mPayTypeText.setTextColor(0xff666666);
        mPayTypeText.setText(ResourceLoader.getString("SmsPayBodyView.paytype") + ViewUtils.getPayName(payType));
        mPayTypeText.setGravity(Gravity.CENTER_VERTICAL);
        mPayTypeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        mBodyLy.addView(mPayTypeText, itemparams);
	}
	
	private void initConfirmButton(Context context){
		TextView mComfirmBtn = new TextView(context);
        String btnText1 = ResourceLoader.getString("SmsPayBodyView.payConfirm");
        // Recomputes the same formatted amount and discount as the price row, so the button and
        // the row agree as long as the cache is unchanged.
        String textAmount = ViewUtils.formatAmount(PayParamCache.getPayParam(PaySdk.gameId).getOrderAmount(), "%.2f");
        // For example, an amount of "6.00" with a discount of "1.00" gives "(¥5.00)". If either
        // value cannot be parsed, this is empty and the button shows only its label.
        String btnTextAmount = formatDiscount(textAmount, ReduceInfo.computeDiscount(textAmount, payType));
		mComfirmBtn.setText(btnText1 + btnTextAmount);
		mComfirmBtn.setTextColor(0xffffffff);
		mComfirmBtn.setGravity(Gravity.CENTER);
		BackgroundUtils.setBackground(mComfirmBtn, DrawableFactory.createSelector(
				DrawableFactory.createRoundRect(ButtonColors.CONFIRM_NORMAL, ViewUtils.scaleHeight(6)), 
				DrawableFactory.createRoundRect(ButtonColors.CONFIRM_PRESSED, ViewUtils.scaleHeight(6))));
		mComfirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.scaleHeight(30));

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.scaleHeight(80));
		params.topMargin = ViewUtils.scaleHeight(15);
		
		// When AdInfo.hasIndexSpace is set, an extra 10 scaled units are added above the button,
		// on top of the base 15.
		if (AdInfo.hasIndexSpace){
			params.topMargin += ViewUtils.scaleHeight(10);
		}
		this.addView(mComfirmBtn, params);	
		mComfirmBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View paramView){
				if (listener != null){
					// checkAndPay receives the same payType that chose the discount and the pay
					// name shown above.
					listener.checkAndPay(payType);
				}
			}
		});
	}
	
	/**
	 * Subtracts the discount from the order amount as floats. The result is turned into text by
	 * concatenation, formatted with "%.2f" and wrapped as "(¥…)". Any exception, such as a
	 * non-numeric or null string, is caught and yields "".
	 */
	private String formatDiscount(String orderAmount, String discountAmount){
		String ret = "";
		try{
			float f1 = Float.parseFloat(orderAmount);
			float f2 = Float.parseFloat(discountAmount);
			String amount = ViewUtils.formatAmount(f1 - f2 + "", "%.2f");
			ret = "(¥" + amount + ")";	
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return ret;
	}
}
