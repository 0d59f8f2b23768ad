package cn.uc.paysdk.core.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.uc.paysdk.lib.logger.Logs;

/**
 * Watches, on one Activity at a time, for the WeChat pay plugin package being installed or
 * replaced, and refreshes WeixinPluginManager's plugin state when it is.
 */
public class PackageInstallWatcher {
	private static final String TAG = "PackageInstallWatcher";

	private Activity activity;
	private BroadcastReceiver receiver;

	/** Registers on the given activity (dropping any earlier one) and refreshes the state now. */
	public synchronized void attach(Activity activity) {
		stop();
		if (activity == null) {
			return;
		}
		this.activity = activity;
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String pkg = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
				if (pkg != null && pkg.equals(WeixinPluginManager.getPluginPackageName())) {
					Logs.d(TAG, "plugin package changed: " + intent.getAction());
					WeixinPluginManager.updatePluginState(context);
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");
		try {
			activity.registerReceiver(receiver, filter);
		} catch (Exception e) {
			Logs.d(TAG, "register failed: " + e);
			receiver = null;
			this.activity = null;
			return;
		}
		WeixinPluginManager.updatePluginState(activity);
	}

	/** Unregisters from the attached activity. */
	public synchronized void stop() {
		if (activity != null && receiver != null) {
			try {
				activity.unregisterReceiver(receiver);
			} catch (Exception e) {
				Logs.d(TAG, "unregister failed: " + e);
			}
		}
		activity = null;
		receiver = null;
	}
}
