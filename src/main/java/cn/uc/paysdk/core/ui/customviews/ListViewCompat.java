package cn.uc.paysdk.core.ui.customviews;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView whose rows may be {@link SlideView}s: the touched row gets the touch events so it can
 * be swiped open, and its position is kept for the row's actions.
 */
public class ListViewCompat extends ListView {
	private SlideView touchedView;
	private int position = INVALID_POSITION;

	public ListViewCompat(Context context) {
		super(context);
	}

	/**
	 * The row last touched or swiped.
	 */
	public int getPosition() {
		return position;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Recorded here, before any child sees the event, so a tap on a row's own button (which
		// consumes the event) still tells which row it was.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int pos = pointToPosition((int) event.getX(), (int) event.getY());
			touchedView = null;
			if (pos != INVALID_POSITION) {
				position = pos;
				View child = getChildAt(pos - getFirstVisiblePosition());
				if (child instanceof SlideView) {
					touchedView = (SlideView) child;
				}
			}
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (touchedView != null) {
			touchedView.handleTouch(event);
		}
		return super.onTouchEvent(event);
	}
}
