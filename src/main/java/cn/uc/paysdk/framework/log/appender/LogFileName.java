package cn.uc.paysdk.framework.log.appender;

import cn.uc.paysdk.framework.log.report.LogFileUtil;

import java.util.Date;

/**
 * Names of the log files of one run: one file per log type in the log folder.
 */
public class LogFileName {
    private final Date date;
    private final String folderName;

    public LogFileName(Date date, String folderName) {
        this.date = date;
        this.folderName = folderName;
    }

    public Date getDate() {
        return date;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getFileName(int logType) {
        return LogFileUtil.buildLogFileName(logType);
    }
}
