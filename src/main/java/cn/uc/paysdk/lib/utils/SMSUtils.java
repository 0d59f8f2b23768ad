package cn.uc.paysdk.lib.utils;

import java.util.ArrayList;

import android.app.PendingIntent;
import android.telephony.SmsManager;

/**
 * Sends text messages through the system SmsManager.
 */
public class SMSUtils {

	/**
	 * Sends cmd to port. A message longer than one SMS goes out in parts, the sent/delivered
	 * intents being attached to the last part.
	 */
	public static void sendMessage(String port, String cmd, PendingIntent sentIntent,
			PendingIntent deliveredIntent) {
		SmsManager smsManager = SmsManager.getDefault();
		ArrayList<String> parts = smsManager.divideMessage(cmd);
		if (parts == null || parts.size() <= 1) {
			smsManager.sendTextMessage(port, null, cmd, sentIntent, deliveredIntent);
			return;
		}
		ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
		ArrayList<PendingIntent> deliveredIntents = new ArrayList<PendingIntent>();
		for (int i = 0; i < parts.size(); i++) {
			boolean last = i == parts.size() - 1;
			sentIntents.add(last ? sentIntent : null);
			deliveredIntents.add(last ? deliveredIntent : null);
		}
		smsManager.sendMultipartTextMessage(port, null, parts, sentIntents, deliveredIntents);
	}
}
