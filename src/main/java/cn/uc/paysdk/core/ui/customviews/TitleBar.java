/*
 * Builds a 50dp page header with a centred title, a right-side button that opens a popup menu by
 * default, and a left close or back button. The constructor loads the menu items, adds the title
 * and installs the default right icon. The left button exists only after setRightText is called,
 * and its clicks go to onClick. During a payment, onClick defers to the activity's back handling.
 * Otherwise, unless PayUiUtils.backPageFlag is set, it reports a user cancel to the game and
 * slides the page out before finishing the activity.
 */
package cn.uc.paysdk.core.ui.customviews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.control.PayController;
import cn.uc.paysdk.core.data.menu.MenuFactory;
import cn.uc.paysdk.core.order.notify.CPNotifyUtil;
import cn.uc.paysdk.core.ui.ActionLogUtils;
import cn.uc.paysdk.core.ui.payindex.PayMainLayout;
import cn.uc.paysdk.core.ui.payindex.PayUiUtils;
import cn.uc.paysdk.core.ui.payindex.Styles;
import cn.uc.paysdk.core.ui.util.DrawableLoader;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.framework.common.PaySdk;

import java.util.ArrayList;

/**
 * 自定义页面标题栏，主要包含title,左侧关闭或返回按钮以及右侧标题Item
 */
public class TitleBar extends FrameLayout implements View.OnClickListener, TitleCallback
{
	private TextView leftIconView;
	private int leftIconType = ICON_CLOSE;
	private TextView titleView;
	private TextView rightTextView;
	private int titleColor = Color.BLACK;
	/**
	 * Loaded once in the constructor and passed to the popup on every default right-button click.
	 */
	ArrayList<MenuItem> menuItems;

	public TitleBar(Context context, String titleText)
	{
		super(context);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(context, 50F));
		setLayoutParams(layoutParams);

		loadMenuItems();
		addTitleView(titleText);

		// Empty text with a null listener selects the menu icon and the popup behaviour.
		setRightAction("", null);		// 加载并显示右侧默认样式的Item
	}

	@Override
	public void setRightVisible(int visible)
	{
		if(rightTextView != null) {
			rightTextView.setVisibility(visible);
		}
	}

	private void loadMenuItems() {
		menuItems = MenuFactory.createMenuItems(getContext());
	}

	/**
	 * With an empty title, no view is added and setTitleText becomes a no-op.
	 */
	private void addTitleView(String title) {
		if(!TextUtils.isEmpty(title)) {
			titleView = new TextView(getContext());
			titleView.setText(title);
			titleView.setTextColor(Styles.TitleStyles.TITLE_COLOR);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16F);

			LayoutParams lp = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			addView(titleView, lp);
		}
	}

	@Override
	public void setTitleText(String title) {
		if(titleView != null) {
			titleView.setText(title);
		}
	}

	/**
	 * 还是统一为默认右侧Icon，点击显示PopUpMenu
	 */
	@Override
	public void setRightAction(String iconText, OnClickListener onClickListener) {
		// The right view is created once; later calls restyle the same view and replace its
		// listener.
		if(rightTextView == null) {
			rightTextView = new TextView(getContext());
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
			lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			lp.rightMargin = ViewUtils.dpToPx(getContext(), 16F);
			addView(rightTextView, lp);
		}

		// A text label clears any icon set by an earlier call.
		if(!TextUtils.isEmpty(iconText)) {
			rightTextView.setText(iconText);
			rightTextView.setTextColor(0xFF666666);
			rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16F);
			rightTextView.setCompoundDrawables(null, null, null, null);
		}
		else {
			rightTextView.setText("");

			Drawable icon = DrawableLoader.loadDrawable(getContext(),
					"nav_icon_menu_normal.png", 0.0f);
			if(icon != null) {
				int topPadding = ViewUtils.scaleHeight(15);
				int size = ViewUtils.dpToPx(getContext(), 20F);
				icon.setBounds(0, 0, size, size);
				
				if(!TextUtils.isEmpty(iconText)) {
					rightTextView.setCompoundDrawablePadding(topPadding);
				}
				else {
					rightTextView.setCompoundDrawablePadding(0);
				}
				rightTextView.setCompoundDrawables(icon, null, null, null);
			}
		}

		// The default listener opens the popup anchored to the button, shifted 140dp left and 15dp
		// down.
		if(onClickListener == null) {
			onClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					PopupMenuManager.getInstance().show(getContext(), v, menuItems,
							 -ViewUtils.dpToPx(getContext(), 140F),
							 ViewUtils.dpToPx(getContext(), 15F));
					ActionLogUtils.logMenuShow();
				}
			};
		}
		rightTextView.setOnClickListener(onClickListener);
	}
	
	public static final int ICON_CLOSE = 0;
	public static final int ICON_BACK = 1;
	
	private static final String CLOSE_ICON_FILE = "nav_icon_close_normal.png";
	private static final String BACK_ICON_FILE = "pay_topbar_back_dark.png";
	/**
	 * 左侧按钮的图标
	 * 0:关闭图标, 1:返回箭头
	 */
	@Override
	public void setRightText(String iconText, int type) {
		this.leftIconType = type;
		if(leftIconView == null) {
			leftIconView = new TextView(getContext());
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
			lp.leftMargin = ViewUtils.dpToPx(getContext(), 16F);
			addView(leftIconView, lp);
		}
		
		Drawable icon = null;
		if(leftIconType == ICON_BACK) {
			icon = DrawableLoader.loadDrawable(getContext(), BACK_ICON_FILE, 0.0f);
		}
		else if(leftIconType == ICON_CLOSE) {
			icon = DrawableLoader.loadDrawable(getContext(), CLOSE_ICON_FILE, 0.0f);
		}
		
		if(icon != null) {
			int topPadding = ViewUtils.scaleHeight(15);
			int size = ViewUtils.dpToPx(getContext(), 20F);
			icon.setBounds(0, 0, size, size);
			
			// The padding is applied only when text sits next to the icon.
			if(!TextUtils.isEmpty(iconText)) {
				leftIconView.setCompoundDrawablePadding(topPadding);
			}
			else {
				leftIconView.setCompoundDrawablePadding(0);
			}
			leftIconView.setCompoundDrawables(icon, null, null, null);
		}

		if(!TextUtils.isEmpty(iconText)) {
			leftIconView.setText(iconText);
			leftIconView.setTextColor(0xFF666666);
			leftIconView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16F);
		}
		
		leftIconView.setOnClickListener(this);
	}

	/**
	 * Only the title is changed here.
	 */
	@Override
	public void setRightEnabled(String title, boolean isBack){
		setTitleText(title);
	}

	@Override
	public void onClick(View view)
	{
		// While a payment is running, the click is handled as the activity's back press.
		if (PayController.payInProgress)
		{
			if(getContext() instanceof Activity) {
				((Activity)getContext()).onBackPressed();
			}
		} else
		{
			// When backPageFlag is set, the click does nothing. Otherwise the cancel is reported
			// (code 4, "User Canceled") before the 400dp slide-out.
			if (!PayUiUtils.backPageFlag)
			{
				CPNotifyUtil.notifyPayFailure(PaySdk.gameId, 4, "User Canceled");
				slideOutAndFinish(ViewUtils.dpToPx(getContext(), 400F));
			}
		}
	}

	/**
	 * Expects this bar's grandparent to be a PayMainLayout; the cast fails otherwise.
	 */
	private void slideOutAndFinish(int offset) {
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, offset);

		animation.setDuration(300);
		animation.setInterpolator(new AccelerateInterpolator(2f));
		((PayMainLayout)getParent().getParent()).startAnimation(animation);

		// When the slide ends, the host activity finishes with its exit transition turned off.
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			@Override
			public void onAnimationEnd(Animation animation) {
				if(getContext() instanceof Activity) {
					((Activity)getContext()).finish();
					((Activity)getContext()).overridePendingTransition(0, 0);
				}
			}
		});
	}
}
