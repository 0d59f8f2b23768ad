// Stand-in for the Alipay SDK's PayTask (the Alipay app payment client). It takes no payment:
// pay() answers resultStatus (by default "6001", cancelled), so no order is reported as paid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PayTask {
	/** The order strings pay() was called with, oldest first. */
	public static final List<String> orderInfos = new CopyOnWriteArrayList<String>();
	/** The resultStatus pay() answers; a test may set another not-paid status (e.g. "4000"). */
	public static volatile String resultStatus = "6001";

	public PayTask(Activity activity) {
	}

	/** Returns the result string of a payment the user did not complete; "9000" (paid) is refused. */
	public String pay(String orderInfo) {
		if ("9000".equals(resultStatus)) {
			throw new IllegalStateException("the stand-in takes no payment");
		}
		orderInfos.add(orderInfo);
		return "resultStatus={" + resultStatus + "};memo={stand-in: payment not made};result={}";
	}

	public String getVersion() {
		return "stub";
	}
}
