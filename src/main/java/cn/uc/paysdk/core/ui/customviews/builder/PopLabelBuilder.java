/*
 * Builds a label/value row: a FrameLayout root holding a horizontal LinearLayout. The label keeps
 * its natural width; the value fills the rest, right-aligned and cut with an ellipsis at its end.
 * Text settings go straight to the two views. Size, gravity, padding, background, divider and mode
 * are stored and applied by build(). The views are made in the constructor, so each builder yields
 * one row.
 */
package cn.uc.paysdk.core.ui.customviews.builder;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.ui.payindex.ViewUtils;
import cn.uc.paysdk.lib.utils.BackgroundUtils;

/**
 * Builds a row with a label on the left and a value on the right. The mode decides what closes
 * the row: MODE_DIVIDER (default) a 1px line drawn with the divider, MODE_SPACER a blank 1px
 * line, MODE_NONE nothing.
 */
public class PopLabelBuilder {
	private final Context context;
	private final TextView labelView;
	private final TextView valueView;
	private int width = ViewGroup.LayoutParams.MATCH_PARENT;
	private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int gravity = Gravity.CENTER_VERTICAL;
	private int paddingLeft, paddingTop, paddingRight, paddingBottom;
	private Drawable background;
	private Drawable divider;
	private int mode = ViewUtils.MODE_DIVIDER;
	/**
	 * Set by setValueSize(). Once it is true, setTextSize() no longer touches the value.
	 */
	private boolean valueSizeSet;

	public PopLabelBuilder(Context context) {
		this.context = context;
		labelView = new TextView(context);
		valueView = new TextView(context);
		valueView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		valueView.setEllipsize(TextUtils.TruncateAt.END);
	}

	public PopLabelBuilder setLabel(CharSequence label) {
		labelView.setText(label);
		return this;
	}

	public PopLabelBuilder setValue(CharSequence value) {
		valueView.setText(value);
		return this;
	}

	public PopLabelBuilder setLabelColor(int color) {
		labelView.setTextColor(color);
		return this;
	}

	/** Size in sp of the label, and of the value unless setValueSize is called. */
	public PopLabelBuilder setTextSize(float size) {
		labelView.setTextSize(size);
		// Order does not undo setValueSize(). setTextSize(14) then setValueSize(18) gives a label
		// of 14 and a value of 18, and setValueSize(18) then setTextSize(14) also keeps the value
		// at 18. setTextSize(14) alone sizes both at 14.
		if (!valueSizeSet) {
			valueView.setTextSize(size);
		}
		return this;
	}

	public PopLabelBuilder setValueColor(int color) {
		valueView.setTextColor(color);
		return this;
	}

	public PopLabelBuilder setValueSize(float size) {
		valueView.setTextSize(size);
		valueSizeSet = true;
		return this;
	}

	public PopLabelBuilder setValueStyle(int style) {
		valueView.setTypeface(Typeface.defaultFromStyle(style));
		return this;
	}

	public PopLabelBuilder setMaxLines(int maxLines) {
		valueView.setMaxLines(maxLines);
		return this;
	}

	public PopLabelBuilder setSize(int width, int height) {
		this.width = width;
		this.height = height;
		return this;
	}

	public PopLabelBuilder setGravity(int gravity) {
		this.gravity = gravity;
		return this;
	}

	public PopLabelBuilder setPadding(int left, int top, int right, int bottom) {
		paddingLeft = left;
		paddingTop = top;
		paddingRight = right;
		paddingBottom = bottom;
		return this;
	}

	public PopLabelBuilder setBackground(Drawable background) {
		this.background = background;
		return this;
	}

	public PopLabelBuilder setDivider(Drawable divider) {
		this.divider = divider;
		return this;
	}

	public PopLabelBuilder setMode(int mode) {
		this.mode = mode;
		return this;
	}

	public View build() {
		FrameLayout root = new FrameLayout(context);
		root.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		if (background != null) {
			BackgroundUtils.setBackground(root, background);
		}

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(gravity | Gravity.CENTER_VERTICAL);
		// Padding goes on the inner row rather than the root, so the bottom line still spans the
		// full width.
		row.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		row.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		labelView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		row.addView(labelView);
		// Width 0 with weight 1 gives the value all the width the label leaves. The right gravity
		// set in the constructor pushes its text to the far edge.
		valueView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		row.addView(valueView);
		root.addView(row);

		// Every mode except MODE_NONE adds the line. It gets the divider drawable only in
		// MODE_DIVIDER with a divider set; otherwise it stays blank.
		if (mode != ViewUtils.MODE_NONE) {
			View line = new View(context);
			// BOTTOM gravity in the FrameLayout lays the 1 px line over the bottom of the row
			// rather than below it.
			line.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM));
			if (mode == ViewUtils.MODE_DIVIDER && divider != null) {
				BackgroundUtils.setBackground(line, divider);
			}
			root.addView(line);
		}
		return root;
	}
}
