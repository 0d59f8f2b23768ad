/*
 * Each upgrade step becomes an event under the upgrade tag: an action name plus a content string
 * of key=value pairs joined by &. It is sent at once through Logger.logEventNow with the current
 * PaySdk.gameId.
 */
package cn.uc.paysdk.upgrade;

import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.log.Logger;

/**
 * Stat events of the SDK upgrade.
 */
public class UpgradeStatReporter {
    private static final String TAG = "upgrade";

    public static void onCheckStart() {
        report("check_start", "ver=" + PaySdk.SDK_VERSION);
    }

    public static void onRollback(String version) {
        report("rollback", "ver=" + version);
    }

    public static void onCheckResult(String version, String url) {
        report("check_result", "ver=" + version + "&url=" + url);
    }

    public static void onError(String version, String url, int code, String msg) {
        // Values are concatenated as given, so a null version or url shows up as the text null in
        // the content.
        report("error", "ver=" + version + "&url=" + url + "&code=" + code + "&msg=" + msg);
    }

    public static void onDownloadSuccess(String version, String url) {
        report("download_success", "ver=" + version + "&url=" + url);
    }

    private static void report(String action, String content) {
        Logger.logEventNow(TAG, action, content, false, PaySdk.gameId);
    }
}
