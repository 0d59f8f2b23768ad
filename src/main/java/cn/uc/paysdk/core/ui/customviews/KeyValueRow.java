/*
 * Shows one row with an optional label pinned to the left and an optional value pinned to the
 * right, both vertically centred. The constructors differ only in the layout params they give the
 * row. An empty or null string adds no view and leaves its field null, so the colour setters and
 * getRightText tolerate a missing side.
 */
package cn.uc.paysdk.core.ui.customviews;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.ui.util.ViewUtils;

/**
 *	字符串类型数据展示
 */
public class KeyValueRow extends FrameLayout
{
	/**
	 * Scaled values that are applied as raw pixel sizes through COMPLEX_UNIT_PX.
	 */
	private static final int RIGHT_TEXT_SIZE = ViewUtils.scaleWidth(30);
	private static final int LEFT_TEXT_SIZE = ViewUtils.scaleWidth(30);
	/**
	 * Used directly as a pixel height, without scaling.
	 */
	public static final int ROW_HEIGHT = 30;
	public static final int TYPE_WEIGHTED = 1;
	public static final int TYPE_FIXED = 2;
	
	private TextView leftText;
	private TextView rightText;

	public KeyValueRow(Context context, String keyText, String valueText)
	{
		super(context);

		// Weighted LinearLayout params with weight 48, which only take effect when the row's
		// parent is a LinearLayout.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, ROW_HEIGHT, 48F);
		setLayoutParams(layoutParams);
		
		addLeftText(keyText);
		addRightText(valueText);
	}
	
	public KeyValueRow(Context context, int type, String keyText, String valueText)
	{
		super(context);
		// For any type other than TYPE_FIXED or TYPE_WEIGHTED, no params are set here, so the
		// parent supplies defaults when the row is added.
		if (type == TYPE_FIXED) {
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, ROW_HEIGHT, Gravity.TOP);
			setLayoutParams(layoutParams);
		} 
		else if (type == TYPE_WEIGHTED) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1F);
			setLayoutParams(layoutParams);
		}
		
		addLeftText(keyText);
		addRightText(valueText);
	}
	
	private void addLeftText(String keyText) {
		// With an empty key, leftText stays null and setLeftTextParams does nothing.
		if(!TextUtils.isEmpty(keyText)) {
			leftText = new TextView(getContext());
			leftText.setText(keyText);
			leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, LEFT_TEXT_SIZE);

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL|Gravity.LEFT);
			addView(leftText, lp);
		}
	}

	private void addRightText(String valueText) {
		if(!TextUtils.isEmpty(valueText)) {
			rightText = new TextView(getContext());
			rightText.setText(valueText);
			rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, RIGHT_TEXT_SIZE);

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL|Gravity.RIGHT);
			addView(rightText, lp);
		}
	}

	public void setLeftTextParams(int textColor) {
		if(leftText != null){
			leftText.setTextColor(textColor);
		}
	}

	public void setRightTextParams(int textColor) {
		if(rightText != null) {
			rightText.setTextColor(textColor);
		}
	}

	/**
	 * Returns null when the value text was empty.
	 */
	public TextView getRightText() {
		return rightText;
	}
}
