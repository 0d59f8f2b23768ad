// Stand-in for China Mobile MM billing (outside SDK, not shipped). It bills nothing: every order
// is answered, on the main thread, with BILL_CANCEL_FAIL (cancelled), never as paid.
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import mm.purchasesdk.core.PurchaseCode;

/**
 * Each order overload passes its paycode and listener to answerCancelled, which posts onto the
 * main looper a callback whose result map holds only the paycode; a null listener gets no
 * callback.
 */
public class Purchase {
	private static Purchase instance;

	public static synchronized Purchase getInstance() {
		if (instance == null) {
			instance = new Purchase();
		}
		return instance;
	}

	public static String getReason(String code) {
		return PurchaseCode.BILL_CANCEL_FAIL.equals(code) ? "stand-in: billing cancelled" : "stand-in: billing failed, code=" + code;
	}

	public void setAppInfo(String appId, String appKey) {
	}

	public void setAppInfo(String appId, String appKey, int type) {
	}

	public void init(Context context, OnPurchaseListener listener) {
	}

	public String getSDKVersion(Context context) {
		return "stub";
	}

	public String order(Context context, String paycode, String tradeId, int count, String attach, boolean next,
			OnPurchaseListener listener) {
		answerCancelled(paycode, listener);
		return tradeId;
	}

	public String order(Context context, String paycode, String attach, int count, boolean next,
			OnPurchaseListener listener) {
		answerCancelled(paycode, listener);
		return "";
	}

	public String order(Context context, String paycode, int count, String attach, boolean next,
			OnPurchaseListener listener) {
		answerCancelled(paycode, listener);
		return "";
	}

	private static void answerCancelled(final String paycode, final OnPurchaseListener listener) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				HashMap<String, Object> result = new HashMap<String, Object>();
				result.put(OnPurchaseListener.PAYCODE, paycode);
				listener.onBillingFinish(PurchaseCode.BILL_CANCEL_FAIL, result);
			}
		});
	}
}
