package cn.uc.paysdk.framework.log;

import cn.uc.paysdk.framework.log.appender.LogFileIndex;
import cn.uc.paysdk.framework.log.appender.LogFileName;
import cn.uc.paysdk.framework.log.appender.ReportSwitch;

/**
 * Logger-wide settings made at init: upload on/off and the day before which log files are old.
 */
public class LogConfigurator {
    private static ReportSwitch reportSwitch = new ReportSwitch(true);
    private static LogFileIndex fileIndex;

    public static void setReportSwitch(ReportSwitch reportSwitch) {
        LogConfigurator.reportSwitch = reportSwitch;
    }

    public static boolean isReportOn() {
        return reportSwitch.isOn();
    }

    /**
     * Log files older than the index's day are rolled and, with files left from failed uploads,
     * sent (LogManager.prepare).
     */
    public static void setFileNaming(final LogContext context, LogFileName name, LogFileIndex index) {
        fileIndex = index;
        LogContext.fileExecutor.execute(new Runnable() {
            @Override
            public void run() {
                LogManager.prepare(context);
            }
        });
    }

    static LogFileIndex getFileIndex() {
        return fileIndex;
    }
}
