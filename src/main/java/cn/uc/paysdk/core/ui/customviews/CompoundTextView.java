/*
 * Builds a horizontal row as a FrameLayout that keeps references to one left and one right
 * TextView, each showing text beside icons loaded by name through DrawableLoader. addIconText and
 * addTextView create the side views: addIconText skips a side that already exists, while
 * addTextView always adds a new child and repoints the field. updateText, updateRightText and
 * updateChildIcon change those children later, so they have an effect only after a side view or
 * child exists. Loaded bitmaps are rounded, wrapped in BitmapDrawables with caller-given bounds,
 * and the source bitmap is recycled right after rounding.
 */
package cn.uc.paysdk.core.ui.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.ui.util.DrawableLoader;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.framework.log.Logger;
import cn.uc.paysdk.lib.graphics.drawable.DrawableFactory;
import cn.uc.paysdk.lib.utils.BackgroundUtils;

public class CompoundTextView extends FrameLayout{
	public static final int DEFAULT_HEIGHT = 80;
	private TextView leftTextView;
	private TextView rightTextView;

	public CompoundTextView(final Context context) {
		super(context);
		// The background is a selector built from a transparent rect and a light grey rect, both
		// with zero corner radius; which state shows which rect is decided inside DrawableFactory.
		BackgroundUtils.setBackground(this
				, DrawableFactory.createSelector(DrawableFactory.createRoundRect(Color.TRANSPARENT, 0), DrawableFactory.createRoundRect(0xFFDDDDDD, 0)));
	}
	
	/**
	 * 添加图标+文字的TextView
	 * @param gravity left/right
	 * @param iconName
	 * @param iconH
	 * @param text
	 * @param textcolor
	 */
	public void addIconText(final int gravity, final String iconName, final int iconW, final int iconH, final String text, final int textcolor){
		// A side is created only while its field is null, so a second call for the same side is
		// ignored. Gravity must equal LEFT or RIGHT exactly; CENTER or a combined value such as
		// LEFT|TOP matches neither branch and adds nothing.
		if(Gravity.RIGHT==gravity && null==rightTextView){
			rightTextView = new TextView(getContext());
			this.setIcon(rightTextView, gravity, iconName, iconW, iconH);
			// With null or empty text, no text, colour, size or gravity is applied, and the view
			// shows only the icon that setIcon set.
			if (!TextUtils.isEmpty(text)) {
				rightTextView.setText(text);
				rightTextView.setTextColor(textcolor);
				rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				rightTextView.setGravity(Gravity.CENTER);
			}
			// -2 is WRAP_CONTENT, and the layout gravity ORs the side with vertical centring; for
			// example, RIGHT becomes RIGHT|CENTER_VERTICAL.
			FrameLayout.LayoutParams rightParams = new FrameLayout.LayoutParams(-2, -2, gravity | Gravity.CENTER_VERTICAL);
			this.addView(rightTextView, rightParams);
		}else if(Gravity.LEFT==gravity && null==leftTextView){
			leftTextView = new TextView(getContext());
			this.setIcon(leftTextView, gravity, iconName, iconW, iconH);
			if (!TextUtils.isEmpty(text)) {
				leftTextView.setText(text);
				leftTextView.setTextColor(textcolor);
				leftTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				leftTextView.setGravity(Gravity.CENTER);
			}
			FrameLayout.LayoutParams leftParams = new FrameLayout.LayoutParams(-2, -2, gravity | Gravity.CENTER_VERTICAL);
			this.addView(leftTextView, leftParams);
		}
	}
	/**
	 * 更新文字
	 * @param gravity
	 * @param text
	 */
	public void updateText(final int gravity, final String text){
		// Any gravity other than RIGHT updates the left view, which is looser than addIconText's
		// exact LEFT check. A side that does not exist yet is silently skipped.
		if(Gravity.RIGHT==gravity ){
			if(null!=rightTextView){
				rightTextView.setText(text);
			}
		}else if(null!=leftTextView){
			leftTextView.setText(text);
		}
	}
	/**
	 * 更新文字
	 * @param text
	 */
	public void updateRightText(String text,String left,String right){
		// Any failure while loading or bounding the two icons is caught and only logged. The new
		// text has already been applied by then, so the view can keep new text with old icons.
		try{
			if(null!=rightTextView){
				//修改了右边的文字
				rightTextView.setText(text);
				//修改了右边的左图标
				Drawable d = DrawableLoader.loadDrawable(getContext(),left,ViewUtils.dpToPx(getContext(),0));
				// Both icons are forced into a 20dp square, whatever the source image size, and
				// they sit 8dp from the text.
				d.setBounds(0, 0,ViewUtils.dpToPx(getContext(),20), ViewUtils.dpToPx(getContext(),20));
				//修改了右边的右图标
				Drawable r = DrawableLoader.loadDrawable(getContext(),right,ViewUtils.dpToPx(getContext(),0));
				r.setBounds(0, 0,ViewUtils.dpToPx(getContext(),20), ViewUtils.dpToPx(getContext(),20));
				rightTextView.setCompoundDrawables(d, null, r, null);
				rightTextView.setCompoundDrawablePadding(ViewUtils.dpToPx(getContext(),8));
			}
		}catch (Throwable e){
			Logger.logInfo(getClass().getSimpleName(),"updateTextRightText",e.getMessage());
		}

	}

	/**
	 * 添加图标+文字的TextView
	 * @param gravity left/right
	 * @param lefticonName 左图标
	 * @param rightIconName 右图标
	 * @param text
	 * @param textcolor
	 */
	public void addTextView(final int gravity, final String lefticonName,String rightIconName, final int leftIconWidth,final int leftIconHeight,final int rightIconWidth ,final int rightIconHeight,final String text, final int textcolor){
		// No existing-view check here: every call adds another child, and the field is
		// overwritten. An earlier view for the same side stays on screen but is no longer reached
		// by updateText or updateRightText. Any gravity other than RIGHT is treated as left.
		TextView mTextView = new TextView(getContext());
		if(Gravity.RIGHT==gravity){
			rightTextView = mTextView;
		}else{
			leftTextView = mTextView;
		}
		setIcons(mTextView,lefticonName,leftIconWidth,leftIconHeight,rightIconName,rightIconWidth,rightIconHeight);
		if (!TextUtils.isEmpty(text)) {
			mTextView.setText(text);
			mTextView.setTextColor(textcolor);
			mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			mTextView.setGravity(Gravity.CENTER);
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2, gravity | Gravity.CENTER_VERTICAL);
		this.addView(mTextView, params);
	}
	/**
	 * 添加图标与右侧图标。
	 * @param mTextView
	 * @param leftIconName
	 * @param leftIconWidth
	 * @param leftIconHeight
	 * @param righticonName
	 * @param rightIconWidth
	 * @param rightIconHeight
	 */
	private void setIcons(TextView mTextView,final String leftIconName,final int leftIconWidth,final int leftIconHeight,final String righticonName,final int rightIconWidth ,final int rightIconHeight){
		// Either drawable stays null when its name is empty or its bitmap fails to load. Passing
		// null to setCompoundDrawables then leaves that side with no icon.
		Drawable icon = null;
		Drawable orPiceIcon = null;
		if(!TextUtils.isEmpty(leftIconName)){
			Bitmap b1 = DrawableLoader.loadBitmap(getContext(), leftIconName);
			if(b1!=null){
				// The left icon uses the mediumSpacing corner radius and the right icon uses 4dp.
				// The bounds take the caller's width and height as raw pixels.
				Bitmap bitmap = DrawableFactory.roundCorners(b1,
						cn.uc.paysdk.core.ui.payindex.ViewUtils.mediumSpacing);
				icon = new BitmapDrawable(getResources(), bitmap);
				icon.setBounds(0, 0, leftIconWidth, leftIconHeight);
				// The loaded bitmap is recycled once roundCorners has returned; the drawable keeps
				// only the bitmap that roundCorners returned.
				b1.recycle();
			}		
		}
		if(!TextUtils.isEmpty(righticonName) ){
			Bitmap b1 = DrawableLoader.loadBitmap(getContext(), righticonName);
			if(b1!=null){
				Bitmap bitmap = DrawableFactory.roundCorners(b1, ViewUtils.dpToPx(getContext(),4));
				orPiceIcon = new BitmapDrawable(getResources(), bitmap);
				orPiceIcon.setBounds(0, 0, rightIconWidth, rightIconHeight);
				b1.recycle();
			}
		}
		mTextView.setCompoundDrawables(icon, null,orPiceIcon, null);
		mTextView.setCompoundDrawablePadding(ViewUtils.dpToPx(getContext(),8));
	}

	/**
	 * Only the child at position childIndex is changed, and only if it is a TextView; an index
	 * outside the child count changes nothing. Children are indexed in the order they were added
	 * with addView.
	 */
	public void updateChildIcon(final int childIndex,final int gravity, String iconName,final int iconW,final int iconH,final String text){
		int cnt = this.getChildCount();
		for(int i=0; i<cnt; i++){
			View v = getChildAt(i);
			if(v instanceof TextView && childIndex==i){
				TextView view = (TextView) v;
				view.setText(text);
				setIcon(view, gravity, iconName, iconW, iconH);
			}
		}
	}

	private void setIcon(final TextView v, final int gravity, String iconName, final int iconW, final int iconH){
		Bitmap b1 = null;
		if(!TextUtils.isEmpty(iconName)){
			b1 = DrawableLoader.loadBitmap(getContext(), iconName);
			// The built-in fallback image is tried only for LEFT gravity when the named load
			// returns null; a right icon that fails to load is simply left out.
			if(Gravity.LEFT==gravity && null==b1){
				b1 = DrawableLoader.loadBitmap(getContext(), "pay_way_9game_icon.png");
			}
		}
		// When no bitmap is obtained, the view keeps whatever compound drawables and padding it
		// already had.
		if(null!=b1){
			Bitmap bitmap = DrawableFactory.roundCorners(b1, cn.uc.paysdk.core.ui.payindex.ViewUtils.mediumSpacing);
			Drawable icon = new BitmapDrawable(getResources(), bitmap);
			icon.setBounds(0, 0, iconW, iconH);
			// Padding between icon and text is scaleWidth(20) for a left icon and scaleWidth(10)
			// for a right icon.
			int padding = ViewUtils.scaleWidth(20);
			if(Gravity.RIGHT==gravity){
				v.setCompoundDrawables(null, null, icon, null);
				padding = ViewUtils.scaleWidth(10);
			}else{
				v.setCompoundDrawables(icon, null, null, null);
			}
			v.setCompoundDrawablePadding(padding);
			b1.recycle();
		}		
	}
}
