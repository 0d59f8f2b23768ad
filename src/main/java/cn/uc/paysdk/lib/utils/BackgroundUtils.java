/*
 * Uses setBackground on API 16 and later and the deprecated setBackgroundDrawable before that; a
 * null view returns without any change, and a null drawable is passed on as given.
 */
package cn.uc.paysdk.lib.utils;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

/**
 * Sets a view background on every API level.
 */
public class BackgroundUtils {

	@SuppressWarnings("deprecation")
	public static void setBackground(View view, Drawable drawable) {
		if (view == null) {
			return;
		}
		if (Build.VERSION.SDK_INT >= 16) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}
}
