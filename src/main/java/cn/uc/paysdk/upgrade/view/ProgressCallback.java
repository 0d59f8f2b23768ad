/*
 * Creates a non-cancelable horizontal ProgressDialog on the UI thread and maps each byte count
 * from the downloader to a 0..100 share of totalSize. It dismisses the dialog when the download
 * ends, whatever the outcome. Each callback posts its work to the UI thread, so the download
 * thread may call it.
 */
package cn.uc.paysdk.upgrade.view;

import android.app.Activity;
import android.app.ProgressDialog;

import cn.uc.paysdk.upgrade.download.FileDownloader;

/**
 * Shows the download of a forced upgrade in a progress dialog.
 */
public class ProgressCallback implements FileDownloader.DownloadCallback {
    private final Activity activity;
    private final int totalSize;
    private ProgressDialog dialog;

    public ProgressCallback(Activity activity, int totalSize) {
        this.activity = activity;
        this.totalSize = totalSize;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = new ProgressDialog(ProgressCallback.this.activity);
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setCancelable(false);
                dialog.setMax(100);
                dialog.show();
            }
        });
    }

    @Override
    public void onProgress(final int downloaded) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is built in a posted Runnable and may not exist yet; a totalSize of 0
                // or less leaves the bar unchanged.
                if (dialog != null && totalSize > 0) {
                    // The long multiply avoids int overflow: 512000 of 2048000 bytes gives
                    // 51200000 / 2048000 = 25.
                    dialog.setProgress((int) (downloaded * 100L / totalSize));
                }
            }
        });
    }

    @Override
    public void onFinish(boolean success) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }
}
