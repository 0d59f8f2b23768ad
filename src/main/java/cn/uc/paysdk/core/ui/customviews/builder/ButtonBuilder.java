/*
 * Wraps one ImageView. The image, size and listener calls configure it, and build() attaches
 * LinearLayout params from the stored size and returns that same view.
 */
package cn.uc.paysdk.core.ui.customviews.builder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.uc.paysdk.lib.graphics.drawable.DrawableFactory;

/**
 * Builds an image button (an ImageView) with optional pressed image.
 */
public class ButtonBuilder {
	private final ImageView imageView;
	private int width = LinearLayout.LayoutParams.WRAP_CONTENT;
	private int height = LinearLayout.LayoutParams.WRAP_CONTENT;

	public ButtonBuilder(Context context) {
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
	}

	public ButtonBuilder normalImage(Drawable normal) {
		imageView.setImageDrawable(normal);
		return this;
	}

	public ButtonBuilder pressedImage(Drawable pressed, Drawable normal) {
		// Replaces any image set by normalImage(), so the last of the two calls wins.
		imageView.setImageDrawable(DrawableFactory.createSelector(normal, pressed));
		// Making the view clickable lets it enter the pressed state even without a click listener.
		imageView.setClickable(true);
		return this;
	}

	public ButtonBuilder size(int width, int height) {
		this.width = width;
		this.height = height;
		return this;
	}

	public ButtonBuilder clickListener(View.OnClickListener listener) {
		imageView.setOnClickListener(listener);
		return this;
	}

	public View build() {
		imageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		return imageView;
	}
}
