package cn.uc.paysdk.core.ispsdk;

import android.content.Context;
import android.os.Bundle;

import cn.uc.paysdk.core.ispsdk.chinamobile.ChinaMmSdk;
import cn.uc.paysdk.core.ispsdk.chinamobile.ChinaMobileMMPay;
import cn.uc.paysdk.core.ispsdk.chinamobile.ChinaMobileMMReflectPay;
import cn.uc.paysdk.core.ispsdk.chinamobile.ChinaMobileNjSdk;
import cn.uc.paysdk.core.ispsdk.chinatelecom.ChinaTelecomV4Pay;
import cn.uc.paysdk.core.ispsdk.unicom.ChinaUnicomWoCall;
import cn.uc.paysdk.core.ispsdk.unicom.ChinaUnicomWoV2_1_1Reflect;
import cn.uc.paysdk.lib.logger.Logs;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Registry of the operator billing adapters. prepare(type) creates the adapters of that ISP type
 * by class name, in order, and keeps the first whose check() passes; the kept adapters are handed
 * out by type.
 */
public class IspSdkManager {
	private static final String TAG = "IspSdkManager";
	private static IspSdkManager instance;

	private Context context;
	/** Adapters whose check() passed, by ISP type, in the order they were prepared. */
	private final Map<Integer, IspSdk> sdks = new LinkedHashMap<Integer, IspSdk>();
	private IspSdk preparedSdk;

	private IspSdkManager(Context context) {
		this.context = context;
	}

	/**
	 * The latest non-null Context is kept, since some adapters (telecom) pay with the Context
	 * they were checked with.
	 */
	public static synchronized IspSdkManager getInstance(Context context) {
		if (instance == null) {
			instance = new IspSdkManager(context);
		} else if (context != null) {
			instance.context = context;
		}
		return instance;
	}

	private static String[] classNamesFor(int type) {
		switch (type) {
		case IspSdk.TYPE_CHINA_MOBILE:
			return new String[] { ChinaMmSdk.class.getName(), ChinaMobileMMPay.class.getName(),
					ChinaMobileMMReflectPay.class.getName() };
		case IspSdk.TYPE_CHINA_MOBILE_NJ:
			return new String[] { ChinaMobileNjSdk.class.getName() };
		case IspSdk.TYPE_OTHER:
			return new String[] { ChinaUnicomWoCall.class.getName(), ChinaUnicomWoV2_1_1Reflect.class.getName() };
		case IspSdk.TYPE_NONE:
			return new String[] { ChinaTelecomV4Pay.class.getName() };
		default:
			return new String[0];
		}
	}

	/**
	 * Creates the adapters of the given type and keeps the first available one; findDefaultSdk()
	 * returns it afterwards (null if none passed its check).
	 */
	public synchronized void prepare(int type, Bundle data) {
		preparedSdk = null;
		for (String className : classNamesFor(type)) {
			try {
				IspSdk sdk = (IspSdk) Class.forName(className).newInstance();
				if (sdk.check(context, data)) {
					preparedSdk = sdk;
					sdks.put(type, sdk);
					Logs.d(TAG, "prepared isp sdk " + className);
					return;
				}
			} catch (Throwable e) {
				// A missing outside class makes the adapter unusable; the next one is tried.
				Logs.d(TAG, "isp sdk " + className + " unavailable: " + e);
			}
		}
		sdks.remove(type);
	}

	/** The prepared adapter of the given type, or null. */
	public synchronized IspSdk findSdk(int type, Bundle data) {
		return sdks.get(type);
	}

	/** The adapter of the last prepare call (the current SIM's operator), or null when none is. */
	public synchronized IspSdk findDefaultSdk() {
		return preparedSdk;
	}
}
