/*
 * Reads the zip entry by entry and writes each one under destDir, creating parent directories as
 * needed. It returns true only when every entry was handled, and false on the first rejected entry
 * or on any exception.
 */
package cn.uc.paysdk.upgrade.util;

import android.content.Context;

import cn.uc.paysdk.core.utils.IoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks an upgrade package.
 */
public class ZipUtils {

    public static boolean unzip(Context context, String zipPath, String destDir) {
        ZipInputStream zip = null;
        try {
            zip = new ZipInputStream(new FileInputStream(zipPath));
            String destPath = new File(destDir).getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(destDir, entry.getName());
                // Both paths are canonical and end with a separator, so an entry such as ../x, or
                // one landing in a sibling like /data/up2 when destDir is /data/up, fails the
                // prefix test and ends the unpack with false; entries written before it stay.
                if (!(target.getCanonicalPath() + File.separator).startsWith(destPath)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                File parent = target.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                OutputStream out = new FileOutputStream(target);
                try {
                    IoUtil.copy(zip, out);
                } finally {
                    // Only this entry's file is closed here; the zip stream stays open for the
                    // next getNextEntry.
                    IoUtil.closeQuietly(out);
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            IoUtil.closeQuietly(zip);
        }
    }
}
