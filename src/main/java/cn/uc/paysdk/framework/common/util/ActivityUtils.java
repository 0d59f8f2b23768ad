/*
 * Answers package questions through PackageManager. The three installed-app queries share
 * getPackageInfo and turn a missing package into null or -1. The rest reads an apk file's version,
 * starts the system installer, and reports the top activity and the host package name. Failures
 * come back as sentinel values ("", null, -1) rather than exceptions, except in installApk.
 */
package cn.uc.paysdk.framework.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.util.List;

/**
 * 应用与Activity相关的信息
 */
public class ActivityUtils {

    /**
     * A null context, a null name or an unknown package gives null rather than an exception.
     */
    private static PackageInfo getPackageInfo(Context context, String packageName) {
        if (context == null || packageName == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 应用是否已安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        return getPackageInfo(context, packageName) != null;
    }

    /**
     * 已安装应用的版本名，未安装时返回null
     */
    public static String getVersionName(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info == null ? null : info.versionName;
    }

    /**
     * 已安装应用的版本号，未安装时返回-1
     */
    public static int getInstalledVersionCode(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        return info == null ? -1 : info.versionCode;
    }

    /**
     * apk文件的版本号，无法解析时返回-1
     */
    public static int getApkVersionCode(Context context, String apkPath) {
        if (context == null || apkPath == null) {
            return -1;
        }
        // Reads the manifest of an apk file that is not installed. Null means the file is missing
        // or is not a valid package.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info == null ? -1 : info.versionCode;
    }

    /**
     * 调起系统安装界面安装apk
     */
    public static void installApk(Activity activity, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        // NEW_TASK lets the installer start in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // activity and apkPath must be non-null. new File(null) and a null activity both throw
        // here, and nothing catches them.
        activity.startActivity(intent);
    }

    /**
     * 栈顶Activity的类名，取不到时返回""
     */
    public static String getTopActivity(Context context) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Asks for only one task, the foreground one. An empty list or a missing topActivity
            // falls through to "".
            List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
                return tasks.get(0).topActivity.getClassName();
            }
        } catch (Exception e) {
            // Any failure, such as a null context or the call being refused, is printed and ends
            // with "".
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 宿主应用的包名
     */
    public static String resolvePackageName(Context context) {
        // A null context gives "" rather than null.
        return context == null ? "" : context.getPackageName();
    }
}
