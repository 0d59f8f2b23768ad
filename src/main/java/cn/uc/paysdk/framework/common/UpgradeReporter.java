package cn.uc.paysdk.framework.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persistent key/value marks of the SDK's life: first use, first install, online update time and
 * the version markers the upgrade writes.
 */
public class UpgradeReporter {
    private static final String PREF_NAME = "cn.uc.paysdk.upgrade";

    public static String getValue(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void putValue(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
