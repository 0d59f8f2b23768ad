/*
 * Builds a modal "leave payment?" dialog. The constructor fills this view with the dialog
 * background colour, centres a fixed-size white rounded card in it, and then appends a tip text
 * and a row of two equal-width buttons to the card in that order. The left button sets
 * PayController's static flags, reports a failure with code 4 for PaySdk.gameId and triggers the
 * host Activity's back handling. The right button only hides this view. Both buttons log their
 * click with the same page names and a different type value.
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

import cn.uc.paysdk.core.order.notify.CPNotifyUtil;
import cn.uc.paysdk.core.control.PayController;
import cn.uc.paysdk.core.ui.ActionLogUtils;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.lib.graphics.drawable.DrawableFactory;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.utils.BackgroundUtils;

/**
 * 退出支付提示View
 *
 */
public class ExitPayTipView extends LinearLayout{
	/**
	 * Horizontal inset of the button row from the card's edges, scaled with ViewUtils.scaleHeight
	 * like every other size here.
	 */
	private final int sideMargin = ViewUtils.scaleHeight(30);
	
	/**
	 * The white rounded card. initTip and initButtons append to it, so it must be created and
	 * added before they run, and their call order fixes the vertical order of the children.
	 */
	private LinearLayout container;
	
	/**
	 * 构造方法
	 * @param context
	 */
	public ExitPayTipView(Context context){
		super(context);
        this.setBackgroundColor(ButtonColors.DIALOG_BACKGROUND);
        this.setGravity(Gravity.CENTER);  // center both horizontal and vertical
        container = new LinearLayout(context);
        // The card height is fixed at 280 scaled units, so the tip's 72 + 55 margins, its text and
        // the 80-unit button row all have to fit inside it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutConstants.dialogWidth, ViewUtils.scaleHeight(280));
        this.addView(container, params);
        container.setOrientation(LinearLayout.VERTICAL);
        BackgroundUtils.setBackground(container, DrawableFactory.createRoundRect(0xffffffff, ViewUtils.scaleHeight(10)));
		this.initTip(context);
		this.initButtons(context);
		
        // A click listener makes the root clickable, so taps on the backdrop around the card are
        // consumed here and do not reach views underneath.
        this.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                // no op
            }
        });
	}
	
	private void initTip(Context context){
		TextView mTipText = new TextView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		// These margins set the space above and below the tip, and with it where the button row
		// sits inside the fixed-height card.
		params.topMargin = ViewUtils.scaleHeight(72);
		params.bottomMargin = ViewUtils.scaleHeight(55);
		mTipText.setTextColor(0xff666666);
		mTipText.setGravity(Gravity.CENTER_HORIZONTAL);
		mTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.scaleHeight(30));
		// The wording is looked up by key through ResourceLoader, so it is changed there and not
		// in this class.
		String text = ResourceLoader.getString("ExitPayTipView.body");
        mTipText.setText(text);
        container.addView(mTipText, params);
	}
	
	private void initButtons(Context context){
		LinearLayout mBottomLy = new LinearLayout(context);
		mBottomLy.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.scaleHeight(80));
		params.leftMargin = sideMargin;
		params.rightMargin = params.leftMargin;
        container.addView(mBottomLy, params);
		
		// This is the total gap between the buttons. Each button takes half of it as its inner
		// margin, e.g. 32 scaled units gives 16 on each side.
		int centerMargin = ViewUtils.scaleHeight(32);

		TextView mExitBtn = new TextView(context);
		mExitBtn.setText(ResourceLoader.getString("ExitPayTipView.btnLeft"));
		mExitBtn.setGravity(Gravity.CENTER);
		// The selector is built from two round rects: one white with an outline colour and a
		// 1-unit stroke, the other filled with the pressed outline colour.
		BackgroundUtils.setBackground(mExitBtn, DrawableFactory.createSelector(
			DrawableFactory.createRoundRect(0xffffffff, ButtonColors.OUTLINE_NORMAL, 1, ViewUtils.scaleHeight(6)),
			DrawableFactory.createRoundRect(ButtonColors.OUTLINE_PRESSED, ViewUtils.scaleHeight(6))));
		mExitBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.scaleHeight(30));
        mExitBtn.setTextColor(0xff666666);
		// MATCH_PARENT width with weight 1 on both buttons gives each an equal share of the row.
		LinearLayout.LayoutParams itemLparams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
		itemLparams.rightMargin = centerMargin/2;
        mBottomLy.addView(mExitBtn, itemLparams);
		
		TextView mCancelBtn = new TextView(context);
		mCancelBtn.setText(ResourceLoader.getString("ExitPayTipView.btnRight"));
		mCancelBtn.setTextColor(0xffffffff);
		mCancelBtn.setGravity(Gravity.CENTER);
		BackgroundUtils.setBackground(mCancelBtn, DrawableFactory.createSelector(
				DrawableFactory.createRoundRect(ButtonColors.CONFIRM_NORMAL, ViewUtils.scaleHeight(6)), 
				DrawableFactory.createRoundRect(ButtonColors.CONFIRM_PRESSED, ViewUtils.scaleHeight(6))));
		mCancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.scaleHeight(30));
		LinearLayout.LayoutParams itemRparams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
		itemRparams.leftMargin = centerMargin/2;
        mBottomLy.addView(mCancelBtn, itemRparams);

		mExitBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View paramView) {
        		// The flags are set before the failure callback runs, so anything the callback
        		// reaches already sees them changed.
        		PayController.payEnabled = false;
        		PayController.payRequested = true;
        		
        		// 失败回调
        		CPNotifyUtil.notifyPayFailure(PaySdk.gameId, 4, "User Canceled");

                // Back handling happens only when the view's context is an Activity; otherwise the
                // failure is still reported but nothing closes the dialog.
                if(getContext() instanceof Activity){
                    ((Activity)getContext()).onBackPressed();
                }
                // 退出点击-退出小框
                Logs.logWithGameId("AppPopupView", "ExitPage", "type=3&from="+ActionLogUtils.payFromDefault);
                Logs.trace("ExitPayTipView:mExitBtn:click");
            }
		});
		mCancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View paramView) {
        		// Continuing only hides the view. INVISIBLE keeps it in the hierarchy and keeps
        		// its layout space, so it can be shown again by setting it VISIBLE.
        		setVisibility(View.INVISIBLE);
                // 继续支付点击-退出小框
                Logs.logWithGameId("AppPopupView", "ExitPage", "type=2&from="+ActionLogUtils.payFromDefault);
                Logs.trace("ExitPayTipView:mCancelBtn:click");
            }
		});
	}
}
