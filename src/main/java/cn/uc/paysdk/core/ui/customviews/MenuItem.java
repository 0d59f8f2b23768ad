/*
 * Holds one popup menu entry's text, optional icon, order value and extras, and sorts entries by
 * ascending order.
 */
package cn.uc.paysdk.core.ui.customviews;

import android.graphics.drawable.Drawable;

import org.json.JSONObject;

public class MenuItem implements Comparable {
	public String text;
	public Drawable icon = null;
	public int order;
	public JSONObject extras;

	public int sortRank = -1;

	@Override
	public int compareTo(Object another) {
		return this.compareOrder((MenuItem) another);
	}

	public int compareOrder(MenuItem another) {
		// The result is negative when this entry's order is smaller, e.g. 1 - 3 gives -2, so this
		// entry sorts first.
		return this.order - another.order;
	}

}
