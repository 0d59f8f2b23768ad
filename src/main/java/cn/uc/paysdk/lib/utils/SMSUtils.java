package cn.uc.paysdk.lib.utils;

import android.app.PendingIntent;
import android.telephony.SmsManager;

/**
 * Sends text messages through the system SmsManager.
 */
public class SMSUtils {

	/**
	 * Sends cmd to port as one message; the sent/delivered intents report its outcome.
	 */
	public static void sendMessage(String port, String cmd, PendingIntent sentIntent,
			PendingIntent deliveredIntent) {
		SmsManager.getDefault().sendTextMessage(port, null, cmd, sentIntent, deliveredIntent);
	}
}
