package cn.uc.paysdk.framework.common.util;

import cn.uc.paysdk.core.utils.IoUtil;
import cn.uc.paysdk.lib.utils.PhoneUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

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
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                md.update(buf, 0, len);
            }
            return toHex(md.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            IoUtil.closeQuietly(in);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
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
