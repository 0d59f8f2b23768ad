/*
 * Shows a centered Toast whose view is a padded white TextView on a rounded dark background.
 * createAnim() builds a slide-plus-fade set. The enter set starts on the view right away. The exit
 * set is posted to start ANIM_TIME before SHOW_TIME, so it ends about 2000 ms after the call.
 */
package cn.uc.paysdk.core.ui.customviews;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import cn.uc.paysdk.core.ui.ToastInfo;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.lib.graphics.drawable.DrawableFactory;

/**
 * A toast with the SDK's own look. A non-zero enter/exit value slides the text in or out
 * (negative = from/to above, positive = from/to below) while it fades.
 */
public class ToastView {
	private static final int SHOW_TIME = 2000;
	private static final int ANIM_TIME = 300;

	public static void show(Context context, ToastInfo info) {
		final TextView text = new TextView(context);
		text.setText(info.text);
		text.setTextColor(Color.WHITE);
		text.setTextSize(14);
		text.setGravity(Gravity.CENTER);
		int padH = ViewUtils.dpToPx(context, 16);
		int padV = ViewUtils.dpToPx(context, 10);
		text.setPadding(padH, padV, padH, padV);
		text.setBackgroundDrawable(DrawableFactory.createRoundRect(0xcc000000, ViewUtils.dpToPx(context, 4)));

		Toast toast = new Toast(context.getApplicationContext());
		toast.setView(text);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		if (info.enterAnim != 0) {
			text.startAnimation(createAnim(context, info.enterAnim, true));
		}
		if (info.exitAnim != 0) {
			final Animation exit = createAnim(context, info.exitAnim, false);
			// Keeps the view faded out once the animation ends, so it does not snap back to full
			// view while the toast is still up.
			exit.setFillAfter(true);
			// Posted for 2000 - 300 = 1700 ms, so the 300 ms exit ends at 2000 ms.
			text.postDelayed(new Runnable() {
				@Override
				public void run() {
					text.startAnimation(exit);
				}
			}, SHOW_TIME - ANIM_TIME);
		}
		toast.show();
	}

	private static Animation createAnim(Context context, int direction, boolean enter) {
		// The direction scales a 20 dp step. With -1 the offset is -20 dp, so enter slides down
		// from above and exit slides up. With 2 the distance is doubled and lies below.
		float offset = direction * ViewUtils.dpToPx(context, 20);
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(enter ? new TranslateAnimation(0, 0, offset, 0) : new TranslateAnimation(0, 0, 0, offset));
		set.addAnimation(enter ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f));
		set.setDuration(ANIM_TIME);
		return set;
	}
}
