package cn.uc.paysdk.core.ui.util;

import android.app.Activity;

/**
 * Activity helpers for the pay pages.
 */
public class ActivityUtil {

	/**
	 * Makes the activity visible again when its page shows; the counterpart of
	 * PayUiUtils.adjustActivityVisibility, which hides it.
	 */
	public static void refresh(Activity activity) {
		if (activity != null && !activity.isFinishing()) {
			activity.setVisible(true);
		}
	}
}
