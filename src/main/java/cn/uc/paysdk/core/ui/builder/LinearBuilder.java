/*
 * Collects child views, each with its own LinearLayout.LayoutParams, and adds them to the wrapped
 * layout in build(). add() makes a new WRAP_CONTENT params object the current one. Every sizing,
 * gravity and margin call after add() edits that object until the next add(). paddingBottom
 * instead changes the view itself at once. The two lists grow together, so index i of views always
 * pairs with index i of params.
 */
package cn.uc.paysdk.core.ui.builder;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds children to a LinearLayout: {@code add(view)} starts a child and the calls after it set
 * that child's layout params; {@code build()} adds them all.
 */
public class LinearBuilder {
	private final LinearLayout layout;
	private final List<View> views = new ArrayList<View>();
	private final List<LinearLayout.LayoutParams> params = new ArrayList<LinearLayout.LayoutParams>();
	/**
	 * Null until the first add(), so every setter below needs an add() before it.
	 */
	private LinearLayout.LayoutParams current;
	private View currentView;

	private LinearBuilder(LinearLayout layout) {
		this.layout = layout;
	}

	public static LinearBuilder of(LinearLayout layout) {
		return new LinearBuilder(layout);
	}

	public LinearBuilder add(View view) {
		currentView = view;
		current = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		views.add(view);
		params.add(current);
		return this;
	}

	public LinearBuilder width(int width) {
		current.width = width;
		return this;
	}

	public LinearBuilder height(int height) {
		current.height = height;
		return this;
	}

	public LinearBuilder wrapContent() {
		current.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		current.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		return this;
	}

	public LinearBuilder matchWidth() {
		current.width = LinearLayout.LayoutParams.MATCH_PARENT;
		return this;
	}

	/**
	 * The child takes the space left along the layout's orientation.
	 */
	public LinearBuilder fill() {
		// Reads the orientation now, so set the layout's orientation before calling fill(). In a
		// horizontal layout, width 0 with weight 1 takes the spare width; in a vertical one,
		// height 0 takes the spare height.
		if (layout.getOrientation() == LinearLayout.HORIZONTAL) {
			current.width = 0;
		} else {
			current.height = 0;
		}
		current.weight = 1;
		return this;
	}

	public LinearBuilder centerVertical() {
		// -1 is the params' unset gravity, so it becomes CENTER_VERTICAL. A gravity that is
		// already set, such as RIGHT, becomes RIGHT|CENTER_VERTICAL.
		current.gravity = current.gravity == -1 ? Gravity.CENTER_VERTICAL : current.gravity | Gravity.CENTER_VERTICAL;
		return this;
	}

	public LinearBuilder rightMargin(int margin) {
		current.rightMargin = margin;
		return this;
	}

	public LinearBuilder bottomMargin(int margin) {
		current.bottomMargin = margin;
		return this;
	}

	public LinearBuilder paddingBottom(int padding) {
		currentView.setPadding(currentView.getPaddingLeft(), currentView.getPaddingTop(),
				currentView.getPaddingRight(), padding);
		return this;
	}

	public LinearLayout build() {
		for (int i = 0; i < views.size(); i++) {
			layout.addView(views.get(i), params.get(i));
		}
		return layout;
	}
}
