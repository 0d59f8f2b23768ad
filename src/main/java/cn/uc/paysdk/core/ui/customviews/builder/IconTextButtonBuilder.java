/*
 * Assembles a LinearLayout button, centered and horizontal by default, from an optional icon and a
 * text view. Most setters act on the views at once. The size, icon size and gap are stored and
 * applied by build(). build() adds the icon first when setIcon() was called, so it sits left of or
 * above the text, then adds the text, then sets the button's own params. build() adds the same
 * child views each time, so each builder yields one button.
 */
package cn.uc.paysdk.core.ui.customviews.builder;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.uc.paysdk.lib.graphics.drawable.DrawableFactory;
import cn.uc.paysdk.lib.utils.BackgroundUtils;

/**
 * Builds a button of an icon and a text, side by side (horizontal) or stacked (vertical). Its
 * layout params are RelativeLayout ones, as the pay panel places its buttons with rules.
 */
public class IconTextButtonBuilder {
	private final LinearLayout layout;
	private final ImageView iconView;
	private final TextView textView;
	private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int iconWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int iconHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int drawablePadding;
	/**
	 * Set only by setIcon(). Without it, build() leaves the icon out and the icon size and gap go
	 * unused.
	 */
	private boolean hasIcon;

	public IconTextButtonBuilder(Context context) {
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER);
		iconView = new ImageView(context);
		textView = new TextView(context);
	}

	public IconTextButtonBuilder setOrientation(int orientation) {
		layout.setOrientation(orientation);
		return this;
	}

	public IconTextButtonBuilder setGravity(int gravity) {
		layout.setGravity(gravity);
		return this;
	}

	public IconTextButtonBuilder setSize(int width, int height) {
		this.width = width;
		this.height = height;
		return this;
	}

	public IconTextButtonBuilder setText(CharSequence text) {
		textView.setText(text);
		return this;
	}

	public IconTextButtonBuilder setTextColor(int color) {
		textView.setTextColor(color);
		return this;
	}

	/** Size in sp. */
	public IconTextButtonBuilder setTextSize(float size) {
		textView.setTextSize(size);
		return this;
	}

	public IconTextButtonBuilder setTextStyle(int style) {
		textView.setTypeface(Typeface.defaultFromStyle(style));
		return this;
	}

	public IconTextButtonBuilder setPadding(int left, int top, int right, int bottom) {
		layout.setPadding(left, top, right, bottom);
		return this;
	}

	public IconTextButtonBuilder setIcon(Drawable icon, int width, int height) {
		iconView.setImageDrawable(icon);
		iconWidth = width;
		iconHeight = height;
		hasIcon = true;
		return this;
	}

	/** Gap between the icon and the text, in px. */
	public IconTextButtonBuilder setDrawablePadding(int padding) {
		drawablePadding = padding;
		return this;
	}

	public IconTextButtonBuilder setBackgrounds(Drawable pressed, Drawable normal) {
		BackgroundUtils.setBackground(layout, DrawableFactory.createSelector(normal, pressed));
		// Making the layout clickable lets the background selector show its pressed state even
		// without a listener.
		layout.setClickable(true);
		return this;
	}

	public IconTextButtonBuilder setClickListener(View.OnClickListener listener) {
		layout.setOnClickListener(listener);
		return this;
	}

	/**
	 * The icon view stays reachable, so callers can swap its image after build().
	 */
	public ImageView getIconView() {
		return iconView;
	}

	public View build() {
		if (hasIcon) {
			LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconWidth, iconHeight);
			// Orientation is read here, so setOrientation() may come before or after
			// setDrawablePadding(). Vertical puts the gap under the icon; horizontal puts it to
			// the icon's right.
			if (layout.getOrientation() == LinearLayout.VERTICAL) {
				iconParams.bottomMargin = drawablePadding;
			} else {
				iconParams.rightMargin = drawablePadding;
			}
			iconView.setLayoutParams(iconParams);
			layout.addView(iconView);
		}
		textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.addView(textView);
		// A fixed height is the button's least height: it grows when its icon, gap and text need more.
		if (height > 0) {
			layout.setMinimumHeight(height);
		}
		// Example: setSize(200, 88) gives params of 200 x WRAP_CONTENT with a minimum height of
		// 88. A height of WRAP_CONTENT or MATCH_PARENT is not positive, so it passes through
		// unchanged.
		layout.setLayoutParams(new RelativeLayout.LayoutParams(width, height > 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height));
		return layout;
	}
}
