package cn.uc.paysdk.core.ui;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * FrameLayout base for views that draw their own content.
 */
public abstract class BaseFrameLayout extends FrameLayout {

	public BaseFrameLayout(Context context) {
		super(context);
		setWillNotDraw(false);
	}
}
