// Stand-in for China Mobile game billing (outside SDK, not shipped). It bills nothing: every
// doBilling is answered, on the main thread, with CANCELLED, never as paid.
package cn.cmgame.billing.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class GameInterface {

	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object extra);
	}

	public static void initializeApp(Activity activity) {
	}

	public static void doBilling(Context context, boolean repeated, boolean musicOn, final String billingIndex,
			String alias, final IPayCallback callback) {
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(BillingResult.CANCELLED, billingIndex, null);
			}
		});
	}
}
