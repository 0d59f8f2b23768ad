/*
 * Shows an SMS send-failure panel with an icon tip and two buttons: back finishes the hosting
 * Activity, and send opens the platform SMS composer with the next entry from smsList. smsList is
 * read as flat pairs, such as [port0, cmd0, port1, cmd1], and sentIndex counts the pairs opened. A
 * back press removes this view and notifies any PayProResultView in the container, but only once
 * every pair has been opened. PayController.payEnabled is set to true on construction and to false
 * after each send click.
 */
package cn.uc.paysdk.core.ui.paytype;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.control.PayController;
import cn.uc.paysdk.core.ui.ViewLifecycle;
import cn.uc.paysdk.core.ui.util.DrawableLoader;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.lib.graphics.drawable.DrawableFactory;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.utils.BackgroundUtils;

import java.util.ArrayList;

public class SmsSendFailView extends LinearLayout implements ViewLifecycle {
	private final int SIDE_MARGIN = ViewUtils.scaleHeight(30); // 整体距离边框的距离
	private ArrayList<String> smsList;
	private ViewGroup container;
	/**
	 * The next pair starts at index sentIndex*2.
	 */
	private int sentIndex;// 已发送的短信条数

	/**
	 * Creates a new SmsSendFailView instance <br>
	 * 短信支付发送失败提示
	 */
	public SmsSendFailView(Context context, ViewGroup container, ArrayList<String> sms) {
		super(context);
		this.container = container;
		this.smsList = sms;
		sentIndex = 0;

		FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(-1, -2, Gravity.CENTER | Gravity.BOTTOM);
		parms.bottomMargin = LayoutConstants.BOTTOM_MARGIN;
		this.setLayoutParams(parms);
		this.setOrientation(LinearLayout.VERTICAL);
		buildTipText(context);
		buildButtons(context);
		
		PayController.payEnabled = true;
	}

	private void buildTipText(Context context) {

		TextView mTipText = new TextView(context);
		Drawable titleIcon = DrawableLoader.loadDrawable(context, "cn.uc.paysdk.sendfail_icon.png", 0);
		int w = ViewUtils.scaleHeight(82);
		// setCompoundDrawables uses the drawable's own bounds, so an 82-unit scaled square is set
		// here first.
		titleIcon.setBounds(0, 0, w, w);
		mTipText.setCompoundDrawables(null, titleIcon, null, null);
		mTipText.setCompoundDrawablePadding(ViewUtils.scaleHeight(20));
		LayoutParams params = new LayoutParams(-2, -2);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		mTipText.setGravity(Gravity.CENTER_HORIZONTAL);
		mTipText.setPadding(0, 0, 0, ViewUtils.scaleHeight(62));
		mTipText.setTextColor(0xFF666666);
		mTipText.setText(ResourceLoader.getString("SmsSendFailView.sendTip"));
		mTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.scaleHeight(28));
		// This replaces the gravity set a few lines above by adding TOP to the horizontal
		// centring.
		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		this.addView(mTipText, params);
	}

	private void buildButtons(Context context) {
		LinearLayout mBottomLy = new LinearLayout(context);
		mBottomLy.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams params = new LayoutParams(-1, ViewUtils.scaleHeight(80));
		params.leftMargin = SIDE_MARGIN;
		params.rightMargin = params.leftMargin;
		mBottomLy.setGravity(Gravity.CENTER);
		this.addView(mBottomLy, params);
		int centerMargin = ViewUtils.scaleHeight(32);
		TextView mBackBtn = new TextView(context);
		mBackBtn.setText(ResourceLoader.getString("SmsSendFailView.btnLeft"));
		mBackBtn.setTextColor(0xFF666666);
		mBackBtn.setGravity(Gravity.CENTER);

		Drawable d4 = DrawableFactory.createSelector(DrawableFactory.createRoundRect(Color.WHITE, ButtonColors.OUTLINE_NORMAL, 1, ViewUtils.scaleHeight(6)), DrawableFactory.createRoundRect(ButtonColors.OUTLINE_PRESSED, ViewUtils.scaleHeight(6)));
		BackgroundUtils.setBackground(mBackBtn, d4);
		mBackBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.scaleHeight(30));
		// With width -1 and equal weight 1, the two buttons split the row evenly. Each takes half
		// of centerMargin, so the gap between them is 32 scaled units.
		LayoutParams itemLparams = new LayoutParams(-1, -1, 1);
		itemLparams.rightMargin = centerMargin / 2;
		mBottomLy.addView(mBackBtn, itemLparams);

		TextView mSendSmsBtn = new TextView(context);
		mSendSmsBtn.setText(ResourceLoader.getString("SmsSendFailView.btnRight"));
		mSendSmsBtn.setTextColor(0xFFFFFFFF);
		mSendSmsBtn.setGravity(Gravity.CENTER);

		Drawable d8 = DrawableFactory.createSelector(DrawableFactory.createRoundRect(ButtonColors.CONFIRM_NORMAL,  ViewUtils.scaleHeight(6)), DrawableFactory.createRoundRect(ButtonColors.CONFIRM_PRESSED, ViewUtils.scaleHeight(6)));
		BackgroundUtils.setBackground(mSendSmsBtn, d8);
		mSendSmsBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.scaleHeight(30));
		LayoutParams itemRparams = new LayoutParams(-1, -1, 1);
		itemRparams.leftMargin = centerMargin / 2;
		mBottomLy.addView(mSendSmsBtn, itemRparams);

		mBackBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// 退出sdk
				if (getContext() instanceof Activity) {
					((Activity) getContext()).finish();
					((Activity) getContext()).overridePendingTransition(0, 0);
				}
				Logs.trace("SmsSendFailView:mBackBtn:click");
			}
		});

		mSendSmsBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// At least one port/command pair is needed; with fewer than two entries, the click
				// does nothing, not even clearing payEnabled.
				if ((smsList == null) || (smsList.size() < 2))
					return;
				try {
					// For example, sentIndex 1 reads indexes 2 and 3. With a 4-entry list and
					// sentIndex 2, get(4) throws, the exception is caught below, and no composer
					// opens.
					int i = sentIndex * 2;
					String smsPort = smsList.get(i);
					String smsCmd = smsList.get(i + 1);
					if (!TextUtils.isEmpty(smsPort) && !TextUtils.isEmpty(smsCmd)) {
						Uri smsToUri = Uri.parse("smsto:" + smsPort);
						Intent intent = new Intent("android.intent.action.VIEW", smsToUri);
						intent.putExtra("sms_body", smsCmd);
						getContext().startActivity(intent);
						// The index moves on only after an intent is launched, so an empty port or
						// command leaves the same pair to be tried on the next click.
						sentIndex += 1;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// This runs after every click that passes the size check, even when the exception
				// path was taken or nothing was sent.
				PayController.payEnabled = false;
				
				//统计：【发短信】按钮点击
				Logs.trace("SmsSendFailView:mSendSmsBtn:click");
				
			}
		});
	}
	
	
    /** 通知容器中的 PayProResultView 显示结果页 */
    private void setProRstPageVisiable(ViewGroup vg){
    	if(vg != null){
    		// Every child is checked, and each PayProResultView found receives onPayResult(5,
    		// null).
    		for(int i =0;i <vg.getChildCount();i++){
    			View v = vg.getChildAt(i);
    			if(v instanceof PayProResultView){
    				((PayProResultView)v).onPayResult(5, null);
    			}
    		}
    	}
    }

	@Override
	public void onShow() {

	}

	@Override
	public void onHide() {

	}

	@Override
	public void onBackPressed() {
		// The pair count uses integer division, so a 5-entry list counts as 2 pairs and back acts
		// only after two sends. Before that, back presses are ignored here.
		if (this.smsList != null && sentIndex >= this.smsList.size() / 2) {
			if (container != null) {
				// This view is removed first, and then the result views left in the container are
				// told to show their result page.
				container.removeView(this);
				setProRstPageVisiable(container);
			}
		}

	}

	@Override
	public void onDestroy() {
		
	}
}
