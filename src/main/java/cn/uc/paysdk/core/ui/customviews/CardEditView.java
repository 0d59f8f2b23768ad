/*
 * Builds a horizontal row with a single-line label of fixed width and a single-line EditText that
 * takes the rest of the width through weight 1. setup() fills the label text and the hint. Callers
 * reach the field through getEditText() to read or change its input.
 */
package cn.uc.paysdk.core.ui.customviews;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.ui.util.ViewUtils;

/**
 * One input row of the recharge card page: a label on the left and a text field.
 */
public class CardEditView extends LinearLayout {
	/**
	 * Height of a row (px); the rows are stacked this far apart.
	 */
	public static int ITEM_SPACING = ViewUtils.scaleWidth(100);

	private TextView label;
	private EditText editText;

	public CardEditView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setMinimumHeight(ITEM_SPACING);

		label = new TextView(context);
		label.setTextColor(0xff333333);
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.scaleWidth(28));
		label.setSingleLine();
		// The label's width is fixed, so in stacked rows every field starts at the same x.
		addView(label, new LayoutParams(ViewUtils.scaleWidth(100), LayoutParams.WRAP_CONTENT));

		editText = new EditText(context);
		// Replacing the default background removes the field's own underline frame. The zero
		// padding below keeps its text flush within the row.
		editText.setBackgroundColor(Color.TRANSPARENT);
		editText.setTextColor(0xff333333);
		editText.setHintTextColor(0xffbbbbbb);
		editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ViewUtils.scaleWidth(28));
		editText.setSingleLine();
		editText.setPadding(0, 0, 0, 0);
		addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public void setup(String labelText, String hint) {
		label.setText(labelText);
		editText.setHint(hint);
	}

	public void setMaxInputNum(int max) {
		// Replaces every filter the field had with this one length limit.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(max) });
	}

	public EditText getEditText() {
		return editText;
	}
}
