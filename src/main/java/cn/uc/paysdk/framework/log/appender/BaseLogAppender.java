package cn.uc.paysdk.framework.log.appender;

import cn.uc.paysdk.framework.log.LogAppender;
import cn.uc.paysdk.framework.log.LogContext;
import cn.uc.paysdk.framework.log.LogEvent;
import cn.uc.paysdk.framework.log.LogFormatter;

/**
 * Base of the file and network appenders.
 */
public abstract class BaseLogAppender implements LogAppender {
    protected LogFormatter formatter;

    @Override
    public void setFormatter(LogFormatter formatter) {
        this.formatter = formatter;
    }

    protected String formatLog(LogContext context, LogEvent logEvent) {
        return formatter == null ? null : formatter.formatLog(context, logEvent);
    }

    /** Encodes a record for the log file (LogContext.codec). */
    protected String encodeLog(String log) {
        return LogContext.codec.encode(log);
    }
}
