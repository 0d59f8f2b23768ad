/*
 * Draws an orange rounded button whose centred horizontal container holds a hidden loading icon
 * followed by the label. startLoading reveals the icon and spins it without end. setButtonType
 * swaps the background and text colour according to a numeric type, which getButtonType returns.
 * The size constants are computed once at class load from ViewUtils scaling.
 */
package cn.uc.paysdk.core.ui.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.ui.util.DrawableLoader;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.lib.graphics.drawable.DrawableFactory;
import cn.uc.paysdk.lib.utils.BackgroundUtils;

/**
 * 带loading动画的按钮。
 */
public class LoadingButton extends FrameLayout{
	private final static String LOADING_ICON_PATH = "pay_button_loading_icon.png";
	
	public final static int DEFAULT_WIDTH = ViewUtils.scaleHeight(90);
	/**
	 * loading图标尺寸
	 */
	private static final int LOADING_ICON_SIZE = ViewUtils.scaleWidth(40);
	/**
	 * loading图标与文字间的距离
	 */
	private static final int ICON_MARGIN = ViewUtils.scaleWidth(10);
	
	private static final int TEXT_SIZE = ViewUtils.scaleWidth(32);
	
	/**
	 * 按钮上显示的文字
	 */
	private TextView textView;
	
	/**
	 * loading icon
	 */
	private ImageView loadingIcon;
	
	/**
	 * 按钮的显示类型
	 */
	private int buttonType;
	
	private LinearLayout container;
	
	public LoadingButton(Context context) {
		super(context);
		// The default background is a selector of opaque orange and semi-transparent (0xAA alpha)
		// orange, both using the mediumSpacing corner radius.
		BackgroundUtils.setBackground(this
				, DrawableFactory.createSelector(DrawableFactory.createRoundRect(0xFFFF8C40, cn.uc.paysdk.core.ui.payindex.ViewUtils.mediumSpacing), DrawableFactory.createRoundRect(0xAAFF8C40, cn.uc.paysdk.core.ui.payindex.ViewUtils.mediumSpacing)));
		container = new LinearLayout(context);
		FrameLayout.LayoutParams containerParam = new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER);
		this.addView(container, containerParam);
		// The icon is added before the text, which places it to the left of the label in the
		// horizontal container, separated by ICON_MARGIN.
		initLoadingIcon(context);
		initTextView(context);
	}
	
	/**
	 * 初始化按钮文字
	 * @param context
	 */
	private void initTextView(Context context){
		textView = new TextView(context);
		textView.setTextColor(Color.WHITE);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(-2, -2);
		container.addView(textView, textParams);
	}
	
	/**
	 * 初始化loading icon
	 * @param context
	 */
	private void initLoadingIcon(Context context){
		Drawable d = DrawableLoader.loadDrawable(getContext(), LOADING_ICON_PATH, 0);
		// If the loading image cannot be loaded, loadingIcon stays null, no icon is added, and
		// startLoading does nothing.
		if(null!=d){
			loadingIcon = new ImageView(context);
			loadingIcon.setImageDrawable(d);
			LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LOADING_ICON_SIZE, LOADING_ICON_SIZE);
			iconParams.rightMargin = ICON_MARGIN;
			container.addView(loadingIcon, iconParams);
			loadingIcon.setVisibility(View.GONE);
		}		
	}
	
	/**
	 * 设置按钮上显示的文字
	 * @param text
	 */
	public void setTextViewStr(String text){
		textView.setText(text);
	}
	
	public void startLoading(){
		if(null!=loadingIcon){
			// The animation pivots on the icon's centre and turns 0 to 360 degrees in 1200ms. The
			// linear interpolator and infinite RESTART repeat make it spin at a steady rate.
			RotateAnimation anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setDuration(1200);
			anim.setInterpolator(new LinearInterpolator());
			anim.setRepeatCount(Animation.INFINITE);
			anim.setRepeatMode(Animation.RESTART);
			loadingIcon.setVisibility(View.VISIBLE);
			loadingIcon.startAnimation(anim);
		}		
	}
	
	public void setButtonType(int type){
		this.buttonType = type;
		//立即支付按钮为可用状态
		if(2==type){
			textView.setTextColor(Color.WHITE);
			BackgroundUtils.setBackground(this
					, DrawableFactory.createRoundRect(0xFFFF8C40, cn.uc.paysdk.core.ui.payindex.ViewUtils.mediumSpacing));
		}else if(0==type){
			textView.setTextColor(0x88FF8C40);
			BackgroundUtils.setBackground(this
					, DrawableFactory.createRoundRect(Color.TRANSPARENT, 0x88FF8C40, 1, cn.uc.paysdk.core.ui.payindex.ViewUtils.mediumSpacing));
		}else{
			textView.setTextColor(0xFFFF8C40);
			BackgroundUtils.setBackground(this
					, DrawableFactory.createRoundRect(Color.TRANSPARENT, 0xFFFF8C40, 1, cn.uc.paysdk.core.ui.payindex.ViewUtils.mediumSpacing));
		}
	}
	
	public int getButtonType(){
		return this.buttonType;
	}
}
