/*
 * Shows the order confirmation panel at the bottom of its FrameLayout parent: a header row with
 * product name and price, a body row with the game name between dividers, and a Cancel/Pay button
 * pair. Every displayed value is read from PayParamCache for PaySdk.gameId during construction, so
 * that entry must be present before the view is created. The view is its own click listener:
 * Cancel forwards to the Activity's back handling, while Pay calls PayController.resumePay and
 * then closes the Activity without animation.
 */
package cn.uc.paysdk.core.ui.paytype;

import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.control.PayController;
import cn.uc.paysdk.core.ui.PayParamCache;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.lib.graphics.drawable.DrawableFactory;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.utils.BackgroundUtils;

/**
 * 支付确认界面
 */
public class PayConfirmView extends LinearLayout implements View.OnClickListener{
	
	/**
	 * 人民币符号
	 */
	private static final String CURRENCY_SYMBOL = "¥";
	
	/**
	 * 人民币金额单位
	 */
	private static final String CURRENCY_UNIT = "元";
	/**
	 * These static sizes are computed once when the class is loaded, using the ViewUtils scale in
	 * effect at that moment; later scale changes do not reach them.
	 */
	private static final int SIDE_MARGIN=ViewUtils.scaleHeight(30);
	private static final int TEXT_SIZE=ViewUtils.scaleHeight(30);
	
	/**
	 * 支付按钮
	 */
	private TextView payBtn;
	
	/**
	 * 取消按钮
	 */
	private TextView cancelBtn;

	/**
	 * Header and body rows are one and a half button heights, truncated to int; for example, if
	 * scaleHeight(80) returned 81, the row would be 121 px.
	 */
	private static final int ROW_HEIGHT=(int) (ViewUtils.scaleHeight(80)*1.5);
	@SuppressWarnings("deprecation")
	public PayConfirmView(Context context) {
		super(context);
		// The side margins inset the whole panel, so every row and the button pair share the same
		// horizontal edges.
		FrameLayout.LayoutParams viewParams=new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER_HORIZONTAL |Gravity.BOTTOM);
		viewParams.bottomMargin=LayoutConstants.BOTTOM_MARGIN;
		viewParams.leftMargin=SIDE_MARGIN;
		viewParams.rightMargin=SIDE_MARGIN;
		this.setLayoutParams(viewParams);
		this.setOrientation(LinearLayout.VERTICAL);
		
		//初始化view
		buildHeader(context);
		buildBody(context);
		buildButtons(context);
	}
	private void buildHeader(Context context){
		// The header is a FrameLayout so that the title can be pinned to the left and the price to
		// the right within the same row.
		FrameLayout mTopLy=new FrameLayout(context);
		LinearLayout.LayoutParams lyParams=new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, 
				ROW_HEIGHT);
		lyParams.gravity=Gravity.LEFT | Gravity.CENTER_VERTICAL;
		this.addView(mTopLy,lyParams);
		
		TextView mTitleText=new TextView(context);
		mTitleText.setTextColor(-10066330);
		mTitleText.setText(PayParamCache.getPayParam(PaySdk.gameId).getProductName());
		mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,TEXT_SIZE);
		mTitleText.setEllipsize(TextUtils.TruncateAt.END);
		mTitleText.setSingleLine(true);
		// The title is capped at a scaled width of 420 and ends in an ellipsis, which leaves the
		// right side of the row for the price.
		int w = ViewUtils.scaleHeight(420);
		FrameLayout.LayoutParams tnParams=new FrameLayout.LayoutParams(w
					,LayoutParams.WRAP_CONTENT,Gravity.LEFT|Gravity.CENTER_VERTICAL);
		mTopLy.addView(mTitleText, tnParams);
		
		TextView mPriceText = new TextView(context);
		mPriceText.setTextColor(-10066330);
		// The price is the symbol, the amount with two decimals, then the unit; for example, if
		// formatAmount turns 6 into 6.00, the text is ¥6.00元, six characters, and the span from 0
		// to 5 (end exclusive) colours indices 0 to 4, which is ¥6.00.
		String text = CURRENCY_SYMBOL+ViewUtils.formatAmount(PayParamCache.getPayParam(PaySdk.gameId).getOrderAmount(), "%.2f")+CURRENCY_UNIT;
		Spannable colortoSpan = new SpannableString(text);
		// 金额部分着色，末尾的单位保持原色
		colortoSpan.setSpan(new ForegroundColorSpan(-114682), 0, text.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mPriceText.setText(colortoSpan);
		mPriceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
		mPriceText.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);
		
		FrameLayout.LayoutParams plParams=new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, 
				Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		mTopLy.addView(mPriceText,plParams);
	}
	
	/**
	 * Adds a one-pixel, full-width line as a plain View with a background colour; each call
	 * appends to the end of the parent, so call order decides where the line appears.
	 */
	private void addDivider(ViewGroup parent, Context context){
		View v = new View(context);
		LinearLayout.LayoutParams lyParams=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
		v.setBackgroundColor(-460552);
		parent.addView(v, lyParams);
	}
	@SuppressWarnings("deprecation")
	private void buildBody(Context context){
		LinearLayout mBodyLy=new LinearLayout(context);
		mBodyLy.setOrientation(LinearLayout.VERTICAL);
		// The body uses the same ROW_HEIGHT as the header; the name row inside it is a scaled 62
		// high with weight 1 and is vertically centred between the dividers.
		LinearLayout.LayoutParams bParams=new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT,ROW_HEIGHT);
		bParams.gravity=Gravity.LEFT | Gravity.CENTER_VERTICAL;
		this.addView(mBodyLy, bParams);
		mBodyLy.setGravity(Gravity.CENTER_VERTICAL);
		
		addDivider(mBodyLy, context);
		
		final int h = ViewUtils.scaleHeight(62);
		LinearLayout.LayoutParams gParams=new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT,h,1.0f);
		
		final int color = -10066330;
		
		TextView mGameNameText=new TextView(context);
		mGameNameText.setGravity(Gravity.CENTER_VERTICAL);
		mGameNameText.setSingleLine(true);
		mGameNameText.setEllipsize(TextUtils.TruncateAt.END);
		mGameNameText.setTextColor(color);
		// The game name is the localised label followed directly by the app name from
		// PayParamCache, kept on one line and truncated at the end.
		mGameNameText.setText(ResourceLoader.getString("SmsPayBodyView.gameName")+PayParamCache.getPayParam(PaySdk.gameId).getAppName());
		mGameNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
		mBodyLy.addView(mGameNameText, gParams);
		
		// Two dividers close the body, appended one after the other below the name.
		addDivider(mBodyLy, context);
		
		addDivider(mBodyLy, context);
	}
	
	private void buildButtons(Context context){
		LinearLayout btnLy=new LinearLayout(context);
		btnLy.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams blyParams=new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, ViewUtils.scaleHeight(80));
		// The top margin separates the buttons from the body; the row height of a scaled 80
		// matches the confirm buttons of the other panels here.
		blyParams.topMargin=ViewUtils.scaleHeight(40);
		this.addView(btnLy, blyParams);
		
		// Each button takes weight 1 and gives up half of this margin on its inner side, so the
		// two split the row equally with a full scaled 32 gap between them.
		int centerMargin=ViewUtils.scaleHeight(32);
		cancelBtn=new TextView(context);
		cancelBtn.setText(ResourceLoader.getString("cancle"));
		cancelBtn.setGravity(Gravity.CENTER);
		// Cancel's normal drawable is built from ButtonColors.OUTLINE_NORMAL with extra arguments
		// and its pressed drawable from OUTLINE_PRESSED, while Pay uses the CONFIRM colours.
		BackgroundUtils.setBackground(cancelBtn,
				DrawableFactory.createSelector(
						DrawableFactory.createRoundRect(
								-1, 
								ButtonColors.OUTLINE_NORMAL
								,1, ViewUtils.scaleHeight(6)),
						DrawableFactory.createRoundRect(
								ButtonColors.OUTLINE_PRESSED, 
								ViewUtils.scaleHeight(6)))
						);
		cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.scaleHeight(30));
		cancelBtn.setTextColor(-10066330);
		LinearLayout.LayoutParams mCancleBtnParams=new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f);
		mCancleBtnParams.rightMargin=centerMargin/2;
		btnLy.addView(cancelBtn, mCancleBtnParams);
		
		payBtn = new TextView(context);
		payBtn.setText(ResourceLoader.getString("pay"));
		payBtn.setTextColor(-1);
		payBtn.setGravity(Gravity.CENTER);
		
		BackgroundUtils.setBackground(payBtn,
				DrawableFactory.createSelector(
						DrawableFactory.createRoundRect(
								ButtonColors.CONFIRM_NORMAL
								,ViewUtils.scaleHeight(6)
								)
								,
						DrawableFactory.createRoundRect(
								ButtonColors.CONFIRM_PRESSED,
								ViewUtils.scaleHeight(6)
								)
								)
						
						);
		payBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.scaleHeight(30));

		LinearLayout.LayoutParams mPayBtnParams=new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f);
		mPayBtnParams.leftMargin=centerMargin/2;
		btnLy.addView(payBtn, mPayBtnParams);
		// Both buttons share this view's onClick, which tells them apart by reference.
		cancelBtn.setOnClickListener(this);
		payBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Cancel goes through onBackPressed, so the Activity's own back handling decides what
		// happens; nothing is done when the context is not an Activity.
		if (v == cancelBtn) {
    		if (getContext() instanceof Activity) {
    			((Activity)getContext()).onBackPressed();
    		}
    		Logs.trace("MMPayConfirmView:mCancleBtn:click");
    	}
		else if (v == payBtn) {
			// resumePay runs first and regardless of context type; only after it is an Activity
			// context finished, with overridePendingTransition(0, 0) so the screen closes without
			// an exit animation.
			PayController.resumePay();
			if (getContext() instanceof Activity) {
    			((Activity)getContext()).finish();
    			((Activity)getContext()).overridePendingTransition(0, 0);
    		}
			Logs.trace("MMPayConfirmView:mPayBtn:click");
        }
	}
}
