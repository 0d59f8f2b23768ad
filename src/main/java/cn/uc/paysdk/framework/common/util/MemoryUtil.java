package cn.uc.paysdk.framework.common.util;

import android.app.ActivityManager;
import android.content.Context;

import java.io.RandomAccessFile;
import java.util.Locale;

/**
 * CPU load and free RAM for the runtime part of a log record.
 */
public class MemoryUtil {

    /** CPU use in percent over a 100 ms sample of /proc/stat, "" when unknown. */
    public static String getCpuRate() {
        try {
            long[] a = readCpu();
            Thread.sleep(100);
            long[] b = readCpu();
            long total = b[0] - a[0];
            long idle = b[1] - a[1];
            if (total <= 0) {
                return "";
            }
            return String.format(Locale.US, "%.1f%%", (total - idle) * 100f / total);
        } catch (Exception e) {
            return "";
        }
    }

    private static long[] readCpu() throws Exception {
        RandomAccessFile file = new RandomAccessFile("/proc/stat", "r");
        try {
            String[] parts = file.readLine().trim().split("\\s+");
            long total = 0;
            for (int i = 1; i < parts.length; i++) {
                total += Long.parseLong(parts[i]);
            }
            return new long[]{total, Long.parseLong(parts[4])};
        } finally {
            file.close();
        }
    }

    /** Free RAM as reported by the ActivityManager, formatted. */
    public static String getRamFree(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(info);
            return StorageStats.formatSize(info.availMem);
        } catch (Exception e) {
            return "";
        }
    }
}
