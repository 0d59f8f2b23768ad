package cn.uc.paysdk.framework.log.appender;

import java.util.Date;

/**
 * The naming of the log files of a run; each type's file is named by LogFileUtil.buildLogFileName.
 */
public class LogFileName {

    public LogFileName(Date date, String folderName) {
    }
}
