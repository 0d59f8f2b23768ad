/*
 * Maps a numeric log type to one of four formatter instances, built once per router and reused on
 * every call.
 */
package cn.uc.paysdk.framework.log;

import cn.uc.paysdk.framework.log.appender.DefaultLogFormatter;
import cn.uc.paysdk.framework.log.appender.GenericLogFormatter;
import cn.uc.paysdk.framework.log.appender.StackTraceLogFormatter;
import cn.uc.paysdk.framework.log.appender.StatLogFormatter;

/**
 * Picks the formatter of a log type (1 default, 2 stat, 3 mark, 4 fatal, 5 other).
 */
public class AppenderRouter {
    private final LogFormatter defaultFormatter = new DefaultLogFormatter();
    private final LogFormatter statFormatter = new StatLogFormatter();
    private final LogFormatter stackTraceFormatter = new StackTraceLogFormatter();
    private final LogFormatter genericFormatter = new GenericLogFormatter();

    public LogFormatter formatterFor(int logType) {
        // Types 2, 4 and 5 have their own formatters; 1, 3 and any unlisted value, including 0 or
        // negatives, get the default.
        switch (logType) {
        case 2:
            return statFormatter;
        case 4:
            return stackTraceFormatter;
        case 5:
            return genericFormatter;
        default:
            return defaultFormatter;
        }
    }
}
