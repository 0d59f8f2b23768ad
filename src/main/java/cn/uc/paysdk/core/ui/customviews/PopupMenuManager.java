/*
 * Lazily creates one shared manager. Each show() closes a menu that is still showing, builds a new
 * MorePopupMenu with the given items and drops it below the anchor at the given offsets.
 */
package cn.uc.paysdk.core.ui.customviews;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

/**
 * Shows the title bar's "more" menu ({@link MorePopupMenu}) below its anchor.
 */
public class PopupMenuManager {
	private static PopupMenuManager instance;
	private MorePopupMenu menu;

	public static synchronized PopupMenuManager getInstance() {
		if (instance == null) {
			instance = new PopupMenuManager();
		}
		return instance;
	}

	public void show(Context context, View anchor, ArrayList<MenuItem> items, int xOff, int yOff) {
		if (menu != null && menu.isShowing()) {
			menu.dismiss();
		}
		menu = new MorePopupMenu(context);
		menu.setItems(items);
		menu.showAsDropDown(anchor, xOff, yOff);
	}
}
