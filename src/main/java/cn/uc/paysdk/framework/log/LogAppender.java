package cn.uc.paysdk.framework.log;

/**
 * A sink of log events.
 */
public interface LogAppender {

    void setFormatter(LogFormatter formatter);

    /** Writes the event in the background. */
    void append(LogContext context, LogEvent logEvent);

    /** Writes the event on the calling thread. */
    void appendNow(LogContext context, LogEvent logEvent);
}
