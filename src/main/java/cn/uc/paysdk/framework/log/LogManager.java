package cn.uc.paysdk.framework.log;

import cn.uc.paysdk.framework.log.appender.LogFileIndex;
import cn.uc.paysdk.framework.log.report.LogFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Housekeeping of the log folders: upload of rolled files and removal of old ones.
 */
public class LogManager {

    /** Deletes the log files last written before the index's day. */
    public static void cleanOldLogs(LogContext context, LogFileIndex index) {
        for (File file : listLogFiles(context)) {
            if (index.isOld(file.lastModified())) {
                file.delete();
            }
        }
    }

    /**
     * Uploads the files that wait for upload (left by a failed or cut-off upload) and rolls the
     * files of earlier days (see LogConfigurator.setFileNaming) into uploads.
     */
    public static void prepare(LogContext context) {
        LogFileIndex index = LogConfigurator.getFileIndex();
        for (File file : listLogFiles(context)) {
            String path = file.getAbsolutePath();
            if (file.getName().contains(LogFileUtil.UPLOAD_SUFFIX)) {
                upload(path);
            } else if (index != null && index.isOld(file.lastModified())) {
                File rolled = new File(LogFileUtil.buildUploadName(path));
                if (file.renameTo(rolled)) {
                    upload(rolled.getAbsolutePath());
                }
            }
        }
    }

    static void upload(final String path) {
        if (!LogConfigurator.isReportOn()) {
            return;
        }
        LogContext.networkExecutor.execute(new Runnable() {
            @Override
            public void run() {
                LogFileUtil.uploadLogFile(path, true);
            }
        });
    }

    private static List<File> listLogFiles(LogContext context) {
        List<File> files = new ArrayList<File>();
        String[] folders = {context.getExternalLogFolder(), context.getInternalLogFolder()};
        for (String folder : folders) {
            if (folder == null) {
                continue;
            }
            File[] list = new File(folder).listFiles();
            if (list != null) {
                for (File f : list) {
                    if (f.isFile()) {
                        files.add(f);
                    }
                }
            }
        }
        return files;
    }
}
