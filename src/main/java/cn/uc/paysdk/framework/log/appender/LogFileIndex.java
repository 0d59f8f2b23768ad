package cn.uc.paysdk.framework.log.appender;

import java.util.Calendar;
import java.util.Date;

/**
 * A day boundary: the start of the day that lies the given number of days before the date.
 * Log files last written before it are old.
 */
public class LogFileIndex {
    private final long cutOff;

    public LogFileIndex(Date date, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DAY_OF_MONTH, -days);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        this.cutOff = c.getTimeInMillis();
    }

    public boolean isOld(long lastModified) {
        return lastModified < cutOff;
    }
}
