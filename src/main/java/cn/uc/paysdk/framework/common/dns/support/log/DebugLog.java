/*
 * Logs at debug level to logcat. A null message prints as "null".
 */
package cn.uc.paysdk.framework.common.dns.support.log;

import android.util.Log;

/**
 * 网络/DNS调试日志，只写系统日志（不经过SDK的日志上报，避免上报时递归）
 */
public class DebugLog {

	public static void log(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
