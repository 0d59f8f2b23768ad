/*
 * Contract for one carrier billing backend: check whether its library classes are present, init
 * and exit it, report its type id and version, and pay a PayRequest.
 */
package cn.uc.paysdk.core.ispsdk;

import android.content.Context;
import android.os.Bundle;

import cn.uc.paysdk.core.order3.PayRequest;

public interface IspSdk {

	public final static int TYPE_NONE = 0;
	public final static int TYPE_CHINA_MOBILE = 1;
	public final static int TYPE_CHINA_MOBILE_NJ = 2;
	public final static int TYPE_OTHER = 4;

	int getISPType();

	String getISPTypeId();

	String getVersionName();

	int getVersion();

	void init(Context context, Bundle extData);

	void exit(Context context, Bundle extData);

	boolean check(Context context, Bundle extData);

	void pay(Context context, PayRequest paydata);

}
