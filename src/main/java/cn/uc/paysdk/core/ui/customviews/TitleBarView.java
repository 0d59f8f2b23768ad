/*
 * Places a fixed-height orange bar at the top of a FrameLayout parent, with an optional centred
 * white title and an optional back button on the left. setBackButton can be called more than once:
 * the back view is created once and attached only while it has no parent, so later calls only
 * update its icon and text. Clicking the back view triggers the host Activity's back handling.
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
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.ui.ActionLogUtils;
import cn.uc.paysdk.core.ui.util.DrawableLoader;
import cn.uc.paysdk.core.ui.util.ViewUtils;

/**
 * 顶部title bar
 */
public class TitleBarView extends FrameLayout implements OnClickListener{
	public static final int TITLE_HEIGHT = ViewUtils.scaleHeight(110);
	private static final int TITLE_TEXT_SIZE = ViewUtils.scaleHeight(36);
	private static final int ICON_TEXT_SIZE = ViewUtils.scaleHeight(30);
	private static final int ICON_MARGIN_LEFT = ViewUtils.scaleHeight(20);
	private TextView titleView;
	private TextView backView;
	
	public TitleBarView(Context context, String title) {
		super(context);
		// -1 is MATCH_PARENT, so the bar spans the full width at TITLE_HEIGHT.
		FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(-1, TITLE_HEIGHT, Gravity.TOP);
		this.setLayoutParams(titleParams);		
		this.setBackgroundColor(0xFFF67B29);
		addTitle(title);
	}
	
	/**
	 * 添加title
	 * @param title
	 */
	private void addTitle(String title) {
		// For a null or empty title, no title view is created and titleView stays null.
		if(!TextUtils.isEmpty(title)){
			titleView = new TextView(getContext());
			titleView.setText(title);
			titleView.setTextColor(Color.WHITE);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TITLE_TEXT_SIZE);
			FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER);
			this.addView(titleView, titleParams);
		}
	}
	
	/**
	 * 设置左上角按钮
	 * @param iconName
	 * @param text
	 */
	public void setBackButton(String iconName, String text){
		if(null==backView){
			backView = new TextView(getContext());
			backView.setOnClickListener(this);
		}
		Drawable d = DrawableLoader.loadDrawable(getContext(), iconName, 0);
		// If the icon fails to load, any icon set by an earlier call stays in place.
		if(null!=d){
			int padding = ViewUtils.scaleHeight(15);
			int size = ViewUtils.scaleHeight(60);
			d.setBounds(0, 0, size, size);
			backView.setCompoundDrawablePadding(padding);
			backView.setCompoundDrawables(d, null, null, null);
		}
		if(!TextUtils.isEmpty(text)){
			backView.setText(text);
			backView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ICON_TEXT_SIZE);
		}
		// These params are applied only on the first attach; on later calls they are built but
		// never used.
		FrameLayout.LayoutParams backParams = new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER_VERTICAL);
		backParams.leftMargin = ICON_MARGIN_LEFT;
		if(null==backView.getParent())
		this.addView(backView, backParams);		
	}

	public void onClick(View v) {
		Context ctx = getContext();
		// Only an Activity context reacts: it runs onBackPressed, sets
		// ActionLogUtils.payFromDefault to 2, then hides the keyboard. Any other Context makes the
		// click do nothing.
		if(ctx instanceof Activity){
			Activity activity = (Activity) ctx;
			activity.onBackPressed();
			ActionLogUtils.payFromDefault = 2;
			cn.uc.paysdk.core.ui.payindex.ViewUtils.hideKeyboard(activity);
		}
	}
}
