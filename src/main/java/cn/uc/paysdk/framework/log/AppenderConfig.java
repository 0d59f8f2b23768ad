package cn.uc.paysdk.framework.log;

import android.content.Context;

/**
 * Settings of the log appenders: the free space a log folder must keep and how many records a
 * log file collects before it is uploaded.
 */
public class AppenderConfig {
    private static final long EXTERNAL_LIMIT = 5L * 1024 * 1024;
    private static final long INTERNAL_LIMIT = 2L * 1024 * 1024;
    private static final int UPLOAD_COUNT = 20;

    private final Context context;

    public AppenderConfig(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public long getExternalLimit() {
        return EXTERNAL_LIMIT;
    }

    public long getInternalLimit() {
        return INTERNAL_LIMIT;
    }

    public int getUploadCount() {
        return UPLOAD_COUNT;
    }
}
