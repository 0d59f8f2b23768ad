// Stand-in for the Alipay SDK's AuthTask (Alipay account authorisation). It authorises nothing:
// auth() always answers "6001" (cancelled).
package com.alipay.sdk.app;

import android.app.Activity;

public class AuthTask {

	public AuthTask(Activity activity) {
	}

	public String auth(String authInfo, boolean showLoading) {
		return "resultStatus={6001};memo={stand-in: authorisation not made};result={}";
	}
}
