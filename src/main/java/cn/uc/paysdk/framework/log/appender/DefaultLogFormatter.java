package cn.uc.paysdk.framework.log.appender;

/**
 * Formatter of default (type 1) records.
 */
public class DefaultLogFormatter extends KeyedLogFormatter {

    public DefaultLogFormatter() {
        super(1);
    }
}
