package cn.uc.paysdk.framework.log;

import cn.uc.paysdk.framework.log.report.LogFileUtil;

import java.util.Date;

/**
 * One log record: written to a log file by FileAppender or posted by NetworkAppender.
 */
public class LogEvent {
    private int level;
    private int logType;
    private String tag;
    private String subTag;
    private String code;
    private String message;
    private String detail;
    private boolean immediate;
    private String status;
    private long duration;
    private String gameId;
    private String errTime;
    private String className;
    private String network;

    public LogEvent() {
        this.errTime = LogFileUtil.formatDate(new Date());
    }

    /**
     * @param level    1 info, 2 debug, 3 warn, 4 error, 5 event, 6 fatal, 7 block
     * @param type     1 default, 2 stat, 3 mark, 4 fatal, 5 other
     * @param operator tag (module type, class tag)
     * @param scope    sub tag
     * @param code     error code or step
     * @param content  message
     * @param message  detail
     * @param immediate send without waiting for the file to fill
     * @param code2    status of a mark (success, fail, error, end)
     * @param duration duration in ms
     * @param subType  game id
     */
    public LogEvent(int level, int type, String operator, String scope, String code, String content, String message,
            boolean immediate, String code2, long duration, String subType) {
        this();
        this.level = level;
        this.logType = type;
        this.tag = operator;
        this.subTag = scope;
        this.code = code;
        this.message = content;
        this.detail = message;
        this.immediate = immediate;
        this.status = code2;
        this.duration = duration;
        this.gameId = subType;
    }

    public int getLogType() {
        return logType;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getTag() {
        return tag;
    }

    public String getSubTag() {
        return subTag;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getErrTime() {
        return errTime;
    }

    public void setErrTime(String errTime) {
        this.errTime = errTime;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isImmediate() {
        return immediate;
    }

    public String getStatus() {
        return status;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setNetwork(String network) {
        this.network = network;
    }
}
