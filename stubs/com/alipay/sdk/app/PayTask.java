// Stand-in for the Alipay SDK's PayTask (the Alipay app payment client). It takes no payment:
// pay() always answers "6001" (cancelled), so no order is reported as paid.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private final Activity activity;

	public PayTask(Activity activity) {
		this.activity = activity;
	}

	/** Returns the result string of a payment the user did not complete. */
	public String pay(String orderInfo) {
		return "resultStatus={6001};memo={stand-in: payment not made};result={}";
	}

	public String getVersion() {
		return "stub";
	}
}
