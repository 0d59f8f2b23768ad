package cn.uc.paysdk.framework.log.appender;

/**
 * Formatter of stat (type 2) records.
 */
public class StatLogFormatter extends KeyedLogFormatter {

    public StatLogFormatter() {
        super(2);
    }
}
