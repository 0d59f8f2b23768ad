/*
 * Makes an empty View with LinearLayout params, by default full width and 1 px high. setSize()
 * replaces both values, and build() returns a new view on each call.
 */
package cn.uc.paysdk.core.ui.customviews.builder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Builds a plain line view; the caller gives it its colour.
 */
public class BottomLineBuilder {
	private final Context context;
	private int width = LinearLayout.LayoutParams.MATCH_PARENT;
	private int height = 1;

	public BottomLineBuilder(Context context) {
		this.context = context;
	}

	public BottomLineBuilder setSize(int width, int height) {
		this.width = width;
		this.height = height;
		return this;
	}

	public View build() {
		View line = new View(context);
		line.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		return line;
	}
}
