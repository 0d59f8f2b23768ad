package cn.uc.paysdk.framework.log.appender;

/**
 * Formatter of other (type 5) records.
 */
public class GenericLogFormatter extends KeyedLogFormatter {

    public GenericLogFormatter() {
        super(5);
    }
}
