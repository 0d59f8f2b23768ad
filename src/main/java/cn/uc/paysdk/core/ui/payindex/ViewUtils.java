package cn.uc.paysdk.core.ui.payindex;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

/**
 *
 * 对view进行操作封装
 *
 */
public class ViewUtils {
	public static final int smallSpacing = cn.uc.paysdk.core.ui.util.ViewUtils.scaleWidth(4);
	public static final int mediumSpacing = cn.uc.paysdk.core.ui.util.ViewUtils.scaleWidth(8);

	public static final int MODE_NONE = 0;
	public static final int MODE_DIVIDER = 1;
	public static final int MODE_SPACER = 2;

	/**
	 * 添加分割线
	 *
	 * @param context
	 * @param height
	 *            View高
	 * @param topMargin
	 *            距离上边间距
	 * @param leftRightMargin
	 *            左右两侧的外边距
	 */
	public static View createDivider(Context context, int height,
			int topMargin, int leftRightMargin) {
		View divider = new View(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, height, Gravity.TOP);
		divider.setBackgroundColor(0xffdddddd);
		params.topMargin = topMargin;
		// Margins go to the left and right edges, as the parameter doc says. The line's height
		// is the height argument, in pixels.
		params.leftMargin = leftRightMargin;
		params.rightMargin = leftRightMargin;
		divider.setLayoutParams(params);
		return divider;
	}

	// 隐藏键盘
	public static void hideKeyboard(Activity activity) {
		if (activity != null) {
			View focusView = activity.getCurrentFocus();

			// When nothing is focused, a new View is created so that getWindowToken has a
			// receiver. A null activity makes the whole method do nothing.
			if (focusView == null) {
				focusView = new View(activity);
			}

			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
		}
	}

}
