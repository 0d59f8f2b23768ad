/*
 * Reads the host app's version code, version name and install time from PackageManager for its own
 * package. Version code and name are fetched once and cached in static fields. When a lookup
 * fails, a warning with code 7014 or 7015 is logged, the cache is cleared and null is returned.
 * Install time is not cached; it comes back as a yyyy-MM-dd HH:mm:ss string, or as an empty string
 * on failure.
 */
package cn.uc.paysdk.lib.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import cn.uc.paysdk.framework.common.util.TimeFormat;
import cn.uc.paysdk.lib.logger.Logs;

import java.io.File;
import java.util.Date;

@SuppressLint("NewApi")
public class AppInfoUtil {

    /** 当前版本名 */
    private static String versionName;

    /** 当前版本 */
    private static String versionCode;

    /** TAG */
    private static final String TAG = "AppInfoUtil";

    /**
     * 得到当前程序版本号
     * 
     * @param mContext
     * @return
     */
    public static String getVersionCode(Context mContext) {

        try {
            // The cache is tested for emptiness, so an empty value triggers a new lookup. A
            // versionCode of 5200 is cached as the string "5200".
            if (TextUtils.isEmpty(versionCode)) {
                PackageManager packageManager = mContext.getPackageManager();

                PackageInfo packageInfo = packageManager.getPackageInfo(
                        mContext.getPackageName(), 0);

                versionCode = String.valueOf(packageInfo.versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logs.w(TAG, 7014,
                    e.getMessage());
            // Reset to null so the next call retries the lookup instead of returning a stale
            // value.
            versionCode = null;
            e.printStackTrace();
        }

        return versionCode;
    }

    /**
     * 获取当前程序版本名
     * 
     * @param mContext
     * @return
     */
    public static String getVersionName(Context mContext) {

        try {
            // A package with a null versionName is looked up again on every call, because the
            // empty check never passes.
            if (TextUtils.isEmpty(versionName)) {
                PackageManager packageManager = mContext.getPackageManager();

                PackageInfo packageInfo = packageManager.getPackageInfo(
                        mContext.getPackageName(), 0);

                versionName = packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logs.w(TAG, 7015,
                    e.getMessage());
            versionName = null;
            e.printStackTrace();
        }

        return versionName;
    }

    @SuppressLint("SimpleDateFormat")
    public static String getInstallTime(Context mContext) {
        String time = "";
        try {
            PackageManager packageManager = mContext.getPackageManager();

            PackageInfo packageInfo = packageManager.getPackageInfo(
                    mContext.getPackageName(), 0);

            // API level 9 added firstInstallTime, so older systems fall back to the last-modified
            // time of the installed APK file.
            if (Build.VERSION.SDK_INT >= 9) {
                // 首次安装时间
                time = TimeFormat.format(new Date(packageInfo.firstInstallTime),
                        "yyyy-MM-dd HH:mm:ss");
            } else {
                // 低版本系统没有首次安装时间，改用安装包的最后修改时间
                File updated = new File(packageInfo.applicationInfo.sourceDir);
                // File.lastModified returns 0 when the file cannot be read, which formats as the
                // epoch instant in local time.
                time = TimeFormat.format(new Date(updated.lastModified()),
                        "yyyy-MM-dd HH:mm:ss");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logs.w(TAG, 7016,
                    e.getMessage());
            e.printStackTrace();
        }
        // Stays the empty string when the package lookup throws.
        return time;
    }

}
