package cn.uc.paysdk.core.ui;

/**
 * Page lifecycle that hosts pass down their view tree.
 */
public interface ViewLifecycle {
	public void onShow();
	public void onHide();
	public void onDestroy();
	public void onBackPressed();
}
