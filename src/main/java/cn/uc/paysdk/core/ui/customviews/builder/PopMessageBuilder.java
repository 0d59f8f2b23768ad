/*
 * Configures one TextView through chained setters, most of which act on it at once. Only size,
 * margins and layout gravity are stored. build() turns them into layout params and returns the
 * view. A null layoutGravity means none was set, and that decides the params type.
 */
package cn.uc.paysdk.core.ui.customviews.builder;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.uc.paysdk.lib.graphics.drawable.DrawableFactory;
import cn.uc.paysdk.lib.utils.BackgroundUtils;

/**
 * Builds a TextView for the pop pages: a message or a text button. The layout params are
 * RelativeLayout ones (the pay panel places its buttons with rules); when a layout gravity is
 * given they are LinearLayout ones, which carry it.
 */
public class PopMessageBuilder {
	private final TextView textView;
	private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int leftMargin, topMargin, rightMargin, bottomMargin;
	/**
	 * Boxed so that null can mean unset; any int, including 0, counts as set.
	 */
	private Integer layoutGravity;

	public PopMessageBuilder(Context context) {
		textView = new TextView(context);
	}

	public PopMessageBuilder setText(CharSequence text) {
		textView.setText(text);
		return this;
	}

	public PopMessageBuilder setTextColor(int color) {
		textView.setTextColor(color);
		return this;
	}

	/** Size in sp. */
	public PopMessageBuilder setTextSize(float size) {
		textView.setTextSize(size);
		return this;
	}

	public PopMessageBuilder setTextStyle(int style) {
		textView.setTypeface(Typeface.defaultFromStyle(style));
		return this;
	}

	public PopMessageBuilder setPadding(int left, int top, int right, int bottom) {
		// This padding sits inside the text's background, unlike the margins, which build() puts
		// outside it.
		textView.setPadding(left, top, right, bottom);
		return this;
	}

	public PopMessageBuilder setClickListener(View.OnClickListener listener) {
		textView.setOnClickListener(listener);
		return this;
	}

	public PopMessageBuilder setGravity(int gravity) {
		textView.setGravity(gravity);
		return this;
	}

	public PopMessageBuilder setLayoutGravity(int gravity) {
		layoutGravity = gravity;
		return this;
	}

	public PopMessageBuilder setSize(int width, int height) {
		this.width = width;
		this.height = height;
		return this;
	}

	public PopMessageBuilder setMargins(int left, int top, int right, int bottom) {
		leftMargin = left;
		topMargin = top;
		rightMargin = right;
		bottomMargin = bottom;
		return this;
	}

	public PopMessageBuilder setMaxEms(int maxEms) {
		textView.setMaxEms(maxEms);
		return this;
	}

	public PopMessageBuilder setBackground(Drawable background) {
		BackgroundUtils.setBackground(textView, background);
		return this;
	}

	public PopMessageBuilder setPressedBackground(Drawable pressed, Drawable normal) {
		BackgroundUtils.setBackground(textView, DrawableFactory.createSelector(normal, pressed));
		// Making the view clickable lets the selector show its pressed state even with no
		// listener.
		textView.setClickable(true);
		return this;
	}

	public TextView build() {
		ViewGroup.MarginLayoutParams params;
		if (layoutGravity != null) {
			// Example: setLayoutGravity(Gravity.CENTER_HORIZONTAL) gives LinearLayout params
			// carrying that gravity, which a LinearLayout parent reads. The RelativeLayout params
			// used otherwise have no such field.
			params = new LinearLayout.LayoutParams(width, height);
			((LinearLayout.LayoutParams) params).gravity = layoutGravity;
		} else {
			params = new RelativeLayout.LayoutParams(width, height);
		}
		// Both params types extend MarginLayoutParams, so the margins apply on either branch.
		params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
		textView.setLayoutParams(params);
		return textView;
	}
}
