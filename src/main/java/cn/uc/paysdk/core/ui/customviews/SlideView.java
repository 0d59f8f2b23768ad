package cn.uc.paysdk.core.ui.customviews;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.lib.loaders.ResourceLoader;

/**
 * Represents a SlideItem object of slide list item view.
 * This class implements a basic slide view group. Inside it,
 * a scroller was used to implement the scrolling transaction.
 */
public class SlideView extends LinearLayout {

	/**
	 * A move scrolls only when horizontal travel is at least twice the vertical. For example, dX
	 * 10 with dY 5 scrolls, but dY 6 does not.
	 */
	private static final int SCROLL_MODE = 2;
	private static final String TAG = "SlideView";
	private Context context;

	private LinearLayout contentLayout;
	private boolean isOpen = false;
	private boolean scrollable = true;
	private int lastX = 0;
	private int lastY = 0;
	private Scroller scroller;
	private OnSlideListener slideListener;

	//button宽度
	private int buttonWidth;

	/**
	 * Listener interface for slide item view state change events
	 */
	public interface OnSlideListener {
		// Constants for slide state representation
		int STATE_CLOSED = 0;
		int STATE_DRAGGING = 1;
		int STATE_OPEN = 2;

		// Invokes this method to return the changed slide state
		void onSlideStateChanged(View view, int state);
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public SlideView(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
		// The unbind button is 44 dp wide, and buttonWidth also bounds the drag range to
		// 0..buttonWidth.
		this.buttonWidth = ViewUtils.dpToPx(context, 44);
		this.context = getContext();
		initViews();

	}

	/**
	 * Initial method to set up the ui
	 */
	private void initViews() {
		scroller = new Scroller(context);

		// body
		contentLayout = new LinearLayout(context);
		// LayoutParam for contentLayout
		LayoutParams mViewContentLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// contentLayout add to SlideView
		addView(contentLayout, mViewContentLP);

		addUnbindButton(context);
	}

	/**
	 * 添加解绑的Button
	 * @param context 上下文环境
	 */
	private void addUnbindButton(Context context) {
		//TODO：以后改成图片按钮及ImageView
		TextView mTitleText = new TextView(context);
		mTitleText.setTextColor(Color.WHITE);
		mTitleText.setBackgroundColor(0xFFF95656);
		mTitleText.setText(ResourceLoader.getString("bankCradUnBund")); // 解除绑定
		mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		mTitleText.setGravity(Gravity.CENTER);
		LayoutParams mTopTextLP = new LayoutParams(buttonWidth, LayoutParams.MATCH_PARENT);
		mTitleText.setClickable(true);
		mTitleText.setTag(0x969FFA);
		addView(mTitleText, mTopTextLP);
	}

	/**
	 * Adds the given view to the content area.
	 * 
	 * @param view
	 */
	public void setContentView(View view) {
		contentLayout.addView(view);
	}

	/**
	 * Use to set OnSlideListener to listen the state change.
	 * 
	 * @param onSlideListener
	 */
	public void setOnSlideListener(OnSlideListener onSlideListener) {
		slideListener = onSlideListener;
	}

	/**
	 * This method action just like 'close'.
	 */
	public void close() {
		if (getScrollX() != 0) {
			this.smoothScrollTo(0, 0);
		}
		isOpen = false;
	}

	/**
	 * This method handles touch events.
	 * 
	 * @param event
	 */
	public void handleTouch(MotionEvent event) {
		// While disabled, every event only reports STATE_DRAGGING. lastX and lastY are left
		// untouched.
		if (!scrollable) {
			if (slideListener != null)
				slideListener.onSlideStateChanged(this, OnSlideListener.STATE_DRAGGING);
			return;
		}

		int x = (int) event.getX();
		int y = (int) event.getY();
		int scrollX = getScrollX();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// Stops any running animation, so the drag continues from the current offset instead
			// of fighting the scroller.
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			if (slideListener != null)
				slideListener.onSlideStateChanged(this, OnSlideListener.STATE_DRAGGING);

			break;
		}
		case MotionEvent.ACTION_UP: {
			//如果滑动距离超过正负buttonwidth的3/4则打开左右侧
			if (scrollX - buttonWidth * 0.75 > 0) {
				this.smoothScrollTo(buttonWidth, 0);
				isOpen = true;
			} else if (-scrollX - buttonWidth * 0.75 > 0) {
				this.smoothScrollTo(-buttonWidth, 0);
				isOpen = true;
			} else {
				this.smoothScrollTo(0, 0);
				isOpen = false;
			}

			if (slideListener != null)
				slideListener.onSlideStateChanged(this, isOpen ? OnSlideListener.STATE_OPEN : OnSlideListener.STATE_CLOSED);

			break;
		}
		case MotionEvent.ACTION_MOVE: {
			int dX = x - lastX;
			int dY = y - lastY;

			// Scrolling horizontally is preferred
			if (Math.abs(dX) >= Math.abs(dY) * SCROLL_MODE) {
				int new_scrollX = scrollX - dX;

				if (dX != 0) {
					// Clamped so the content can slide left by at most the button width and never
					// to the right.
					if (new_scrollX < 0) {
						new_scrollX = 0;
					} else if (new_scrollX > buttonWidth) {
						new_scrollX = buttonWidth;
					}
					scrollTo(new_scrollX, 0);
				}
			}

			break;
		}

		}
		// Updated after every handled event, so the first MOVE measures its delta from the DOWN
		// position.
		lastX = x;
		lastY = y;
	}

	/**
	 * This methods instruct the view to scroll to the target offset. 
	 * And it will scroll to target point by x-axis use a scroller.
	 * @param right
	 * @param down
	 */
	private void smoothScrollTo(int right, int down) {
		// Calculate scroll offset between current point and target.
		int dx = right - getScrollX();
		// Calculate delta
		int delta = dx;

		// Start scroll
		scroller.startScroll(getScrollX(), 0, delta, 0, 3 * Math.abs(delta));
		// Update the view
		invalidate();
	}

	/**
	 * Each frame moves to the scroller's current point. postInvalidate makes this run again until
	 * the animation ends.
	 */
	@Override
	public void computeScroll() {
		// Update scroll state and points by scroller.
		if (scroller.computeScrollOffset()) {
			//Use this to scroll to specified offset when scroller.isFinished() has not been reached 
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			//Repaints the entire view
			postInvalidate();
		}
	}

	/**
	 * This methods instruct the view to open the button. we can call it, just like call 'open'.
	 */
	public void open() {
		// This works as a toggle. Below the full offset it animates open and reports the state. At
		// or past it, it animates back to 0.
		int scrollX = getScrollX();
		if (scrollX < buttonWidth) {
			scrollX = buttonWidth;
			this.smoothScrollTo(scrollX, 0);
			isOpen = true;

			if (slideListener != null)
				slideListener.onSlideStateChanged(this, scrollX != 0 ? OnSlideListener.STATE_OPEN : OnSlideListener.STATE_CLOSED);
		} else {
			scrollX = getScrollX();
			scroller.startScroll(scrollX, 0, -scrollX, 0, 3 * Math.abs(buttonWidth));
			invalidate();
			isOpen = false;

			if (slideListener != null)
				slideListener.onSlideStateChanged(this, OnSlideListener.STATE_CLOSED);
		}

	}

	/**
	 * Closes the view smoothly if it is not closed yet.
	 * @return true if the view was already closed
	 */
	public boolean closeIfOpened() {
		// Returns true only when the offset is already 0. Otherwise it starts closing and returns
		// false.
		boolean isOpened = false;
		int scrollX = getScrollX();
		// Smoothly close it if it is not closed.
		if (scrollX != 0) {
			scrollX = getScrollX();
			scroller.startScroll(scrollX, 0, -scrollX, 0, 3 * Math.abs(buttonWidth));
			invalidate();
			isOpen = false;
		} else {
			isOpened = true;
		}
		return isOpened;
	}

	public void quickClose() {
		// A zero duration makes the scroller finish at once, so the next computeScroll jumps
		// straight to 0.
		scroller.startScroll(getScrollX(), 0, -getScrollX(), 0, 0);
		invalidate();
		isOpen = false;
	}

	/**
	 * 
	 * @return isOpen
	 */
	public boolean isOpened() {
		return isOpen;
	}

	/**
	 * Use this to enable a slide item view if necessary.
	 * @param scrollable
	 */
	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	/**
	 * 获取当前SlideView的可用状态，如果SlideView被禁用，用户将不能对SlideView做任何操作
	 * @see #setScrollable(boolean)
	 * @return SlideView的可用状态
	 */
	public boolean getScrollable() {
		return scrollable;
	}
}
