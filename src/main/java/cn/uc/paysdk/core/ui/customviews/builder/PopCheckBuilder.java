/*
 * Builds one check row. A FrameLayout root holds a horizontal LinearLayout with an optional icon,
 * a text that takes the spare width and a check box at the right edge. In MODE_DIVIDER it also
 * gets a 1 px light grey line at the bottom. Text, checked state, listener and check images go to
 * the views at once. Sizes, gravity, mode and background are stored and used by build(). The child
 * views are made once in the constructor, so each builder yields one row.
 */
package cn.uc.paysdk.core.ui.customviews.builder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.ui.payindex.ViewUtils;
import cn.uc.paysdk.lib.utils.BackgroundUtils;

/**
 * Builds a check row: an icon, a text and a check box on the right drawn with the given
 * checked/unchecked images. MODE_DIVIDER (default) closes the row with a 1px line.
 */
public class PopCheckBuilder {
	private final Context context;
	private final ImageView iconView;
	private final TextView textView;
	private final CheckBox checkBox;
	/**
	 * Set only by setIcon(); calling setIconSize() alone does not add an icon.
	 */
	private boolean hasIcon;
	private int iconWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int iconHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int iconPadding;
	private int checkWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int checkHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int width = ViewGroup.LayoutParams.MATCH_PARENT;
	private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int gravity = Gravity.CENTER_VERTICAL;
	private int mode = ViewUtils.MODE_DIVIDER;
	private Drawable background;

	public PopCheckBuilder(Context context) {
		this.context = context;
		iconView = new ImageView(context);
		textView = new TextView(context);
		checkBox = new CheckBox(context);
	}

	public PopCheckBuilder setIcon(Drawable icon) {
		iconView.setImageDrawable(icon);
		hasIcon = true;
		return this;
	}

	public PopCheckBuilder setIconSize(int width, int height) {
		iconWidth = width;
		iconHeight = height;
		return this;
	}

	/** Gap between the icon and the text, in px. */
	public PopCheckBuilder setIconPadding(int padding) {
		iconPadding = padding;
		return this;
	}

	public PopCheckBuilder setText(CharSequence text) {
		textView.setText(text);
		return this;
	}

	public PopCheckBuilder setTextColor(int color) {
		textView.setTextColor(color);
		return this;
	}

	/** Size in sp. */
	public PopCheckBuilder setTextSize(float size) {
		textView.setTextSize(size);
		return this;
	}

	public PopCheckBuilder setSize(int width, int height) {
		this.width = width;
		this.height = height;
		return this;
	}

	public PopCheckBuilder setCheckImages(Drawable checked, Drawable unchecked) {
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_checked }, checked);
		// The empty state set matches every state, so it must come after the checked entry,
		// because the first matching entry wins.
		states.addState(new int[] {}, unchecked);
		checkBox.setButtonDrawable(states);
		return this;
	}

	public PopCheckBuilder setCheckSize(int width, int height) {
		checkWidth = width;
		checkHeight = height;
		return this;
	}

	public PopCheckBuilder setChecked(boolean checked) {
		checkBox.setChecked(checked);
		return this;
	}

	public PopCheckBuilder setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		checkBox.setOnCheckedChangeListener(listener);
		return this;
	}

	public PopCheckBuilder setGravity(int gravity) {
		this.gravity = gravity;
		return this;
	}

	public PopCheckBuilder setMode(int mode) {
		this.mode = mode;
		return this;
	}

	public PopCheckBuilder setBackground(Drawable background) {
		this.background = background;
		return this;
	}

	public View build() {
		FrameLayout root = new FrameLayout(context);
		// These are LinearLayout params, so the root is sized as a child of a LinearLayout.
		root.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		if (background != null) {
			BackgroundUtils.setBackground(root, background);
		}

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		// CENTER_VERTICAL is always added. For example, setGravity(Gravity.RIGHT) yields
		// RIGHT|CENTER_VERTICAL, so the children stay vertically centered.
		row.setGravity(gravity | Gravity.CENTER_VERTICAL);
		row.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		if (hasIcon) {
			LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconWidth, iconHeight);
			iconParams.rightMargin = iconPadding;
			iconView.setLayoutParams(iconParams);
			row.addView(iconView);
		}
		// Width 0 with weight 1 gives the text all the width left after the icon and the check
		// box, which pushes the check box to the right edge.
		textView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		row.addView(textView);
		checkBox.setLayoutParams(new LinearLayout.LayoutParams(checkWidth, checkHeight));
		row.addView(checkBox);
		root.addView(row);

		// Only MODE_DIVIDER draws the line; any other mode leaves the row without one.
		if (mode == ViewUtils.MODE_DIVIDER) {
			View line = new View(context);
			// As a FrameLayout child with BOTTOM gravity, the line overlays the row's last pixel
			// row instead of adding height.
			line.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM));
			line.setBackgroundColor(0xffe5e5e5);
			root.addView(line);
		}
		return root;
	}
}
