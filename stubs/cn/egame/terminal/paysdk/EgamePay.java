// Stand-in for China Telecom egame pay (outside SDK, not shipped). It bills nothing: every pay is
// answered, on the main thread, with payCancel, never as paid.
package cn.egame.terminal.paysdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class EgamePay {

	public static void init(Context context) {
	}

	public static void pay(Context context, final Map<String, String> params, final EgamePayListener listener) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.payCancel(params);
			}
		});
	}
}
