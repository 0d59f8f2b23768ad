package cn.uc.paysdk.framework.log;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.common.util.StorageStats;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * State of the logger: where log files go, how records are encoded and who tells the app and
 * device facts for the log headers.
 */
public class LogContext {
    /** When true, uploads carry no "base" (device/app) block. */
    public static boolean baseInfoDisabled = false;
    public static final LogCodec codec = new LogCodec();
    public static final Executor fileExecutor = Executors.newSingleThreadExecutor();
    public static final Executor networkExecutor = Executors.newSingleThreadExecutor();
    /** Result of the last log upload. */
    public static volatile boolean uploadSuccess = false;

    private AppInfoProvider appInfoProvider;
    private AppenderConfig appenderConfig;
    private final FileStore fileStore = new FileStore();

    public static LogContext create() {
        return new LogContext();
    }

    public AppInfoProvider getAppInfoProvider() {
        return appInfoProvider;
    }

    public void setAppInfoProvider(AppInfoProvider appInfoProvider) {
        this.appInfoProvider = appInfoProvider;
    }

    public void setLogFolderName(String folderName) {
        fileStore.folderName = folderName;
    }

    public void setAppenderConfig(AppenderConfig appenderConfig) {
        this.appenderConfig = appenderConfig;
    }

    public AppenderConfig getStorageLimits() {
        return appenderConfig;
    }

    public FileStore getFileStore() {
        return fileStore;
    }

    /** The log folder under the app's external files dir, null when there is none. */
    public String getExternalLogFolder() {
        Context context = appenderConfig == null ? null : appenderConfig.getContext();
        if (context == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File dir = context.getExternalFilesDir(null);
        return dir == null ? null : dir.getAbsolutePath() + File.separator + fileStore.folderName;
    }

    /** The log folder under the app's internal files dir. */
    public String getInternalLogFolder() {
        Context context = appenderConfig == null ? null : appenderConfig.getContext();
        return context == null ? null : context.getFilesDir().getAbsolutePath() + File.separator + fileStore.folderName;
    }

    /** The name of the log folders. */
    public static class FileStore {
        String folderName = "logs";

        public String getFolderName() {
            return folderName;
        }
    }

    /** Encoding of the records kept in log files. */
    public static class LogCodec {
        public String encode(String text) {
            try {
                return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
            } catch (Exception e) {
                return text;
            }
        }

        public String decode(String text) throws Exception {
            return new String(Base64.decode(text, Base64.NO_WRAP), "UTF-8");
        }

        /** Records written without encoding. */
        public String decodeLegacy(String text) {
            return text;
        }
    }

    /** App and device facts for log headers. */
    public interface AppInfoProvider {
        String getAppId();

        String getAppVersion();

        String getSdkVersion();

        String getUserAgent();

        String getOsVersion();

        String getDeviceModel();

        String getDeviceId();

        String getDeviceBrand();

        String getPackageName();

        long getTotalStorage();

        long getAvailableStorage();

        String getMacAddress();

        String getImei();

        String getSessionId();

        String getLogTag();

        Context getContext();

        String getChannel();

        String getProductName();

        String getCachedId();

        String getNetworkType();

        String getChannelCode();

        String getRegion();

        default long getExternalAvailableSize() {
            return StorageStats.getAvailableSpace();
        }

        default String getGameId() {
            return PaySdk.gameId;
        }
    }
}
