package cn.uc.paysdk.core.ui;

/**
 * Data of one toast: its type, text and enter/exit animations (0 = none).
 */
public class ToastInfo {
	public int type;
	public String text;
	public int enterAnim;
	public int exitAnim;
}
