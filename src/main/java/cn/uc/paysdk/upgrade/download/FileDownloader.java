/*
 * Opens an HTTP connection with 30 s connect and read timeouts, requires a 200 answer, then
 * streams the body into destPath in chunks of up to 8 KB. Each chunk goes first to the optional
 * DownloadFilter, which can hash it, and the running total then goes to the optional
 * DownloadCallback. The finally block closes both streams, disconnects and reports onFinish once
 * with the outcome. The caller thus gets the same boolean as the return value and through the
 * callback.
 */
package cn.uc.paysdk.upgrade.download;

import cn.uc.paysdk.core.utils.IoUtil;
import cn.uc.paysdk.lib.logger.Logs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP download of an upgrade package into a file.
 */
public class FileDownloader {
    private static final String TAG = "FileDownloader";
    private static final int TIMEOUT_MS = 30 * 1000;

    /** Told how the download goes (e.g. a progress view). */
    public interface DownloadCallback {
        void onProgress(int downloaded);

        void onFinish(boolean success);
    }

    /** Sees every byte that is downloaded. */
    public interface DownloadFilter {
        void onData(byte[] buffer, int offset, int len);

        void onComplete();
    }

    /**
     * Downloads url into destPath (dir is created).
     *
     * @return true when the whole body was saved
     */
    public static boolean download(String url, String dir, String destPath, DownloadCallback callback,
            DownloadFilter filter, String version) {
        Logs.d(TAG, "download version " + version + " from " + url);
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        boolean success = false;
        try {
            File folder = new File(dir);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // A non-200 code returns false, but the finally block still runs, so the callback
            // hears onFinish(false).
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logs.d(TAG, "download failed, http " + conn.getResponseCode());
                return false;
            }
            in = conn.getInputStream();
            out = new FileOutputStream(destPath);
            byte[] buffer = new byte[8192];
            int total = 0;
            int len;
            // total is the byte count so far, not a percentage: after chunks of 8192 and 4000
            // bytes, onProgress sees 8192 and then 12192.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                if (filter != null) {
                    filter.onData(buffer, 0, len);
                }
                total += len;
                if (callback != null) {
                    callback.onProgress(total);
                }
            }
            out.flush();
            // onComplete is reached only after the whole stream was read and flushed; any
            // exception skips it and leaves success false.
            if (filter != null) {
                filter.onComplete();
            }
            success = true;
        } catch (Exception e) {
            Logs.d(TAG, "download failed: " + e);
        } finally {
            IoUtil.closeQuietly(in);
            IoUtil.closeQuietly(out);
            if (conn != null) {
                conn.disconnect();
            }
            if (callback != null) {
                callback.onFinish(success);
            }
        }
        return success;
    }
}
