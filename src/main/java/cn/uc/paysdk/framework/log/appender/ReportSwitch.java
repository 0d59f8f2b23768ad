package cn.uc.paysdk.framework.log.appender;

/**
 * Whether logs are uploaded at all.
 */
public class ReportSwitch {
    private final boolean on;

    public ReportSwitch(boolean on) {
        this.on = on;
    }

    public boolean isOn() {
        return on;
    }
}
