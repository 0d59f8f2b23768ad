package cn.uc.paysdk.framework.common.util;

import cn.uc.paysdk.core.utils.IoUtil;
import cn.uc.paysdk.framework.common.crypto.CryptoUtil;
import cn.uc.paysdk.lib.utils.PhoneUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers used by the upgrade, the WeChat plugin and the log code.
 */
public class FileUtils {

    /** The whole file as UTF-8 text, or null when it can't be read. */
    public static String readFile(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            return new String(IoUtil.toByteArray(in), "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            IoUtil.closeQuietly(in);
        }
    }

    /** Deletes a file or a whole folder. */
    public static void delete(String path) {
        PhoneUtil.deleteRecursively(path);
    }

    /** Moves src to dst, replacing dst; falls back to copy and delete across file systems. */
    public static boolean move(String src, String dst) {
        File from = new File(src);
        if (!from.exists()) {
            return false;
        }
        File to = new File(dst);
        File parent = to.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (to.exists()) {
            delete(dst);
        }
        if (from.renameTo(to)) {
            return true;
        }
        if (copyFile(src, dst)) {
            delete(src);
            return true;
        }
        return false;
    }

    /** Lower-case hex MD5 of the file, or null when it can't be read. */
    public static String fileMd5(String path) {
        byte[] md5 = CryptoUtil.fileMd5Digest(path);
        return md5 == null ? null : CryptoUtil.toHex(md5);
    }

    public static boolean copyFile(String src, String dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            File to = new File(dst);
            File parent = to.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            in = new FileInputStream(src);
            out = new FileOutputStream(to);
            IoUtil.copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IoUtil.closeQuietly(in);
            IoUtil.closeQuietly(out);
        }
    }

    public static boolean writeFile(String path, byte[] data) {
        OutputStream out = null;
        try {
            File to = new File(path);
            File parent = to.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(to);
            out.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IoUtil.closeQuietly(out);
        }
    }
}
