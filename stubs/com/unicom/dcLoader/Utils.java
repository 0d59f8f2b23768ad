// Stand-in for China Unicom Wo billing (outside SDK, not shipped). It bills nothing: every pay is
// answered, on the main thread, with return code 3 (cancelled), never as paid.
package com.unicom.dcLoader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Utils {
	private static Utils instance;

	public interface UnipayPayResultListener {
		/** returnCode: 1 paid, 2 failed, 3 cancelled. */
		void PayResult(String paycode, int returnCode, int errorCode, String info);
	}

	public static synchronized Utils getInstances() {
		if (instance == null) {
			instance = new Utils();
		}
		return instance;
	}

	public void pay(Context context, final String paycode, final UnipayPayResultListener listener) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.PayResult(paycode, 3, 0, "stand-in: payment cancelled");
			}
		});
	}
}
