/*
 * Keeps at most one loading dialog in an enum singleton. show() first dismisses any earlier
 * dialog, then builds a rounded dark panel holding a spinner and the message and shows it as a
 * title-less, non-cancelable dialog. dismiss() closes it and clears the reference, so calling it
 * when nothing is shown does nothing.
 */
package cn.uc.paysdk.core.ui.customviews;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.lib.graphics.drawable.DrawableFactory;

/**
 * Modal loading dialog: a spinner with a message, shown while a request runs.
 */
public enum LoadingDialog {
	INSTANCE;

	private Dialog dialog;

	public void show(Context context, String msg) {
		// Without this call, the earlier dialog would lose its only reference and stay on screen.
		dismiss();
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		int padding = ViewUtils.dpToPx(context, 16);
		layout.setPadding(padding, padding, padding, padding);
		layout.setBackgroundDrawable(DrawableFactory.createRoundRect(0xcc000000, ViewUtils.dpToPx(context, 6)));

		ProgressBar progress = new ProgressBar(context);
		int size = ViewUtils.dpToPx(context, 28);
		layout.addView(progress, new LinearLayout.LayoutParams(size, size));

		TextView text = new TextView(context);
		text.setText(msg);
		text.setTextColor(Color.WHITE);
		text.setTextSize(14);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.leftMargin = ViewUtils.dpToPx(context, 10);
		layout.addView(text, textParams);

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The back key and outside taps do not close it; only dismiss() does.
		dialog.setCancelable(false);
		dialog.setContentView(layout);
		if (dialog.getWindow() != null) {
			// Clears the window's default frame so only the rounded panel shows.
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		dialog.show();
	}

	public void dismiss() {
		if (dialog != null) {
			try {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (Exception e) {
				// A failing dismiss is only logged; the reference below is cleared either way.
				e.printStackTrace();
			}
			dialog = null;
		}
	}
}
