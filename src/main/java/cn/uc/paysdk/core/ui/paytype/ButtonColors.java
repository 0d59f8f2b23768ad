package cn.uc.paysdk.core.ui.paytype;

import android.app.Activity;

import cn.uc.paysdk.core.store.UserDataStore;

/**
 * Colours and brand settings of the SDK pages, set up once by {@link #init(Activity)}
 * when the SDK screen opens.
 */
public class ButtonColors {

	/** Primary button, normal state. */
	public static int CONFIRM_NORMAL = 0xFFFF7A28;
	/** Primary button, pressed state (darker). */
	public static int CONFIRM_PRESSED = 0xFFD95F14;
	/** Secondary (outlined) button border. */
	public static int OUTLINE_NORMAL = 0xFFCCCCCC;
	/** Secondary (outlined) button, pressed fill (darker than its white normal fill). */
	public static int OUTLINE_PRESSED = 0xFFE0E0E0;

	/** Dimmed full-screen background behind the dialogs of the pages. */
	public static int DIALOG_BACKGROUND = 0x99000000;
	/** Background behind the pay page (styles 0). */
	public static int defaultBackground = 0x99000000;
	/** Background behind the main layout (style 1). */
	public static int mainPageBackground = 0x99000000;
	/** Text and border of the discount tip in the pay type list. */
	public static int REDUCE_TIP_COLOR = 0xFFFF4A2A;

	/** Asset name of the logo in the page's top corner. */
	public static String logoImage = "cn.uc.paysdk.logo.png";
	/** Customer-service number; never null, empty when there is none. */
	public static String servicePhone = "";

	/**
	 * Reads the settings that depend on the running game: the customer-service number
	 * stored for it.
	 */
	public static void init(Activity activity) {
		if (activity == null) {
			return;
		}
		String phone = UserDataStore.getCsContact(activity);
		servicePhone = phone == null ? "" : phone;
	}
}
