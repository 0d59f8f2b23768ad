/*
 * Declares the operations a title bar host offers: title text, and the right-side action's text,
 * enabled state, listener, colour and visibility, plus click handling.
 */
package cn.uc.paysdk.core.ui.customviews;

import android.view.View;

public interface TitleCallback {
	public void setTitleText(String title);
	public void setRightEnabled(String text, boolean b);
	public void setRightAction(String text, View.OnClickListener listener);
	public void onClick(View v);
	public void setRightText(String text, int color) ;
	public void setRightVisible(int visibility);
}
