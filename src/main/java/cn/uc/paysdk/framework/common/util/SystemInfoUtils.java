/*
 * Reads the OS release string and the SDK level from Build; the context is not used.
 */
package cn.uc.paysdk.framework.common.util;

import android.content.Context;
import android.os.Build;

/**
 * 系统信息
 */
public class SystemInfoUtils {

    /**
     * 系统版本号，如"4.4.2"
     */
    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    /**
     * 系统SDK级别（IShareVarsOperater.getOS_SDK读取此值）
     */
    public static String getDeviceToken(Context context) {
        // Returns the SDK level as a decimal string, so 19 gives "19".
        return String.valueOf(Build.VERSION.SDK_INT);
    }
}
