package cn.uc.paysdk.framework.log.appender;

/**
 * Tells whether a log file is ready to be uploaded.
 */
public interface LogFilter {

    boolean accept(String fileName);
}
