/*
 * Measures free and total space of the SD card and the app's internal files folder with StatFs,
 * reads total RAM from /proc/meminfo and formats byte counts. All public size getters go through
 * available or total, which return 0 on any failure. getInternalMemory and getExternalMemory are
 * aliases.
 */
package cn.uc.paysdk.framework.common.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Locale;

/**
 * Storage and memory sizes for the log headers and the plugin download.
 */
public class StorageStats {

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Free bytes on the SD card, 0 when there is none. */
    public static long getAvailableSpace() {
        // Only the mounted state counts; read-only media reports 0 free bytes without a StatFs
        // call.
        return isSdCardAvailable() ? available(Environment.getExternalStorageDirectory()) : 0;
    }

    /** Total bytes of the app's internal storage. */
    public static long getTotalStorage(Context context) {
        // A null context gives 0 rather than an exception.
        return context == null ? 0 : total(context.getFilesDir());
    }

    /** Free bytes of the app's internal storage. */
    public static long getAvailableStorage(Context context) {
        return context == null ? 0 : available(context.getFilesDir());
    }

    public static long getInternalMemory(Context context) {
        return getAvailableStorage(context);
    }

    public static long getExternalMemory(Context context) {
        return getAvailableSpace();
    }

    /** Total bytes of the SD card, 0 when there is none. */
    public static long getSdcardSize() {
        return isSdCardAvailable() ? total(Environment.getExternalStorageDirectory()) : 0;
    }

    /** Total RAM as read from /proc/meminfo, formatted; "" when unknown. */
    public static String getTotalRam() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line = reader.readLine();
            if (line != null) {
                String[] parts = line.trim().split("\\s+");
                if (parts.length >= 2) {
                    // Only the first line is read, and its second field is taken as kB: "MemTotal:
                    // 2048 kB" gives 2048*1024 = 2097152 bytes, shown as "2.00MB".
                    return formatSize(Long.parseLong(parts[1]) * 1024);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cn.uc.paysdk.core.utils.IoUtil.closeQuietly(reader);
        }
        return "";
    }

    /**
     * Picks the largest unit the size reaches and prints two decimals: 1536 gives "1.50KB", 1023
     * gives "1023B", and 3221225472 gives "3.00GB".
     */
    public static String formatSize(long size) {
        if (size >= 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fGB", size / (1024f * 1024 * 1024));
        } else if (size >= 1024L * 1024) {
            return String.format(Locale.US, "%.2fMB", size / (1024f * 1024));
        } else if (size >= 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024f);
        }
        return size + "B";
    }

    private static long available(File dir) {
        try {
            StatFs fs = new StatFs(dir.getPath());
            // Free bytes are usable blocks times block size, for example 1000 blocks of 4096 bytes
            // give 4096000; the long getters keep large volumes from overflowing.
            return fs.getAvailableBlocksLong() * fs.getBlockSizeLong();
        } catch (Exception e) {
            return 0;
        }
    }

    private static long total(File dir) {
        try {
            StatFs fs = new StatFs(dir.getPath());
            return fs.getBlockCountLong() * fs.getBlockSizeLong();
        } catch (Exception e) {
            return 0;
        }
    }
}
