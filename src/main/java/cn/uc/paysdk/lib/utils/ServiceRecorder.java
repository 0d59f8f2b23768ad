/*
 * Persists two lifecycle facts for the host app. recordFirstUse stores the first-use time and the
 * app's install time once, through UpgradeReporter's key-value store. setServiceDestroyNormal
 * keeps a boolean in the "serviceMemory" SharedPreferences and warns when two destroys in a row
 * were abnormal. It also copies the flag into AppConfig.pageLoading, which
 * IShareVarsOperater.isServiceDestroy returns.
 */
package cn.uc.paysdk.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.uc.paysdk.framework.common.UpgradeReporter;
import cn.uc.paysdk.framework.common.util.TimeFormat;
import cn.uc.paysdk.lib.config.AppConfig;
import cn.uc.paysdk.lib.logger.Logs;

import java.util.Date;

public class ServiceRecorder {

    private static String TAG = "ServiceRecorderUtil";

    /**
     * 首次使用时记录首次使用时间和首次安装时间
     * @param context
     */
    public static void recordFirstUse(Context context) {
        // 首次使用时间记录
        try {
            String firstTimeUsed = UpgradeReporter.getValue(context,"firstTimeUsed");
            // A missing or empty stored value counts as first use. Both keys are written only
            // then, so later calls keep the original times.
            if (firstTimeUsed == null || "".equalsIgnoreCase(firstTimeUsed)) {
                firstTimeUsed = TimeFormat.format(new Date(),
                        "yyyy-MM-dd HH:mm:ss");

                // 首次安装时间
                String firstInstallTime = AppInfoUtil.getInstallTime(context);


                // If getInstallTime fails, it yields an empty string, and that empty string is
                // what gets stored as the install time.
                UpgradeReporter.putValue(context,"firstTimeUsed", firstTimeUsed);
                // 应用首次安装的时间
                UpgradeReporter.putValue(context,"firstInstallTime", firstInstallTime);
                Logs.d(TAG, "首次安装时间:" + firstInstallTime + " --> firstInitTime:" + firstTimeUsed);
            }
        } catch (Exception e) {
            // Any exception, including one from UpgradeReporter, is printed and swallowed, so
            // callers never see a failure.
            e.printStackTrace();
        }
    }

    /**
     * 记录服务是否正常销毁
     * 
     * @param context
     * @param isNormal
     *            false表示异常销毁， true 表示正常销毁
     */
    public static synchronized void setServiceDestroyNormal(Context context,
            boolean isNormal) {
        String sdkName = "serviceMemory";
        String FLAG_NORMAL = "GlobalVars.isServiceDestroyNormal";
        try {
            SharedPreferences sdk = context.getSharedPreferences(sdkName,
                    Context.MODE_PRIVATE);
            // Defaults to true, so the first abnormal destroy on a fresh install does not raise
            // the kill warning.
            boolean prevFlag = sdk.getBoolean(FLAG_NORMAL, true);

            SharedPreferences.Editor editor = sdk.edit();
            editor.putBoolean(FLAG_NORMAL, isNormal);
            // The previous flag must be read before this write overwrites it. The method is
            // synchronized so that concurrent calls cannot interleave the read and the write.
            // commit writes synchronously, so the value is stored before the comparison below.
            editor.commit();

            /** 打印日志进行观察 */
            Logs.d(TAG, "destroy flag:" + prevFlag);
            // 上次和本次都不是正常销毁，视为被其他程序杀死
            if (!isNormal && !prevFlag) {
                Logs.w(TAG, 7020, "Service kill by others");
            }
        } catch (Exception e) {
            Logs.e(TAG, 7021, e.getMessage(),
                    "");
            e.printStackTrace();
        }
        // Set outside the try, so AppConfig gets the new flag even when the preference read or
        // write throws.
        AppConfig.pageLoading = isNormal;
    }
}
