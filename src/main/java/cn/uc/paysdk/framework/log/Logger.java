/*
 * Collects SDK log events from static calls, turns each into a LogEvent and hands it to an
 * appender picked by LogDispatcher, with a formatter picked by log type from AppenderRouter. Most
 * calls go through enqueue, which runs handleEvent on a shared executor, while logSendNow goes
 * through write and runs on the caller's thread. Until initFolder has run initLogger and its flush
 * task, events are parked in pendingEvents and then routed in arrival order. Error marks of the
 * "init" module are gathered in initMessages and sent as one event when that module's success or
 * end mark arrives.
 */
package cn.uc.paysdk.framework.log;

import android.content.Context;
import android.text.TextUtils;

import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.common.util.StorageStats;
import cn.uc.paysdk.framework.log.appender.LogFileIndex;
import cn.uc.paysdk.framework.log.appender.LogFileName;
import cn.uc.paysdk.framework.log.appender.ReportSwitch;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class Logger {
    public static final String TYPE_JAVA = "JAVA";
    public static final String TAG_PREFERENTIAL = "TAG_FOR_PREFERENTIAL";
    /**
     * Sent as the string "-1" in the code field by calls that take no code.
     */
    private static final int NO_CODE = -1;
    private static final String STATUS_SUCCESS = "success";
    private static final String STATUS_FAIL = "fail";
    private static final String STATUS_ERROR = "error";
    private static final String STATUS_END = "end";
    private static final String TAG_MARK = "mark";
    /**
     * Every static method acts on this object; setLogger swaps it, and events already pending in
     * the old object stay there.
     */
    private static Logger instance = new Logger();
    public static final String TYPE_JNI = "JNI";
    /**
     * Per folder: true once initLogger returned without throwing, false after a throw, so a later
     * initFolder call retries.
     */
    private static final Map<String, Boolean> loadedFolders = new ConcurrentHashMap();
    /**
     * The default single thread runs queued handleEvent calls and the initLogger flush task one at
     * a time in submission order, so events queued before init reach pendingEvents before the
     * flush routes them.
     */
    private static Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Set only by the flush task in initLogger, after pendingEvents has been routed.
     */
    boolean ready;
    private List<LogEvent> pendingEvents = new ArrayList();
    /**
     * Distinct init error texts, each followed by "|", e.g. "a|b|"; reset by initLogger and when
     * an init success or end mark takes it.
     */
    private String initMessages = "";
    private final LogContext logContext = LogContext.create();
    private final AppenderRouter appenderRouter = new AppenderRouter();
    private final LogDispatcher dispatcher = new LogDispatcher();

    /**
     * Combined with the protected constructor and the overridable enqueue, write and initLogger,
     * this lets a subclass take over all static logging.
     */
    public static void setLogger(Logger logger) {
        instance = logger;
    }

    /**
     * The ordering of pending events and their flush relies on tasks running one at a time in
     * order, as the default executor does.
     */
    public static void setExecutor(Executor jobExecutor) {
        executor = jobExecutor;
    }

    protected Logger() {
    }

    public static LogContext getLogContext() {
        return instance.logContext;
    }

    /**
     * Uses type 1 like logDebug, logWarnCode and logCodeSend, so enqueue drops the call when msg
     * is null or empty; msg becomes the template and PaySdk.logTag the subType.
     */
    public static void logInfo(String type, String tag, String msg) {
        instance.dispatch(1, 1, type, tag, NO_CODE + "", msg, null, false, PaySdk.logTag);
    }

    public static void logDebug(String type, String tag, String msg) {
        instance.dispatch(2, 1, type, tag, NO_CODE + "", msg, null, false, PaySdk.logTag);
    }

    public static void logWarn(String type, String tag, String msg) {
        logWarnCode(type, tag, NO_CODE, msg);
    }

    public static void logWarnCode(String type, String tag, int code, String msg) {
        instance.dispatch(3, 1, type, tag, code + "", msg, null, false, PaySdk.logTag);
    }

    /**
     * Status calls tag the event with the caller's sessionId as subType instead of PaySdk.logTag.
     */
    public static void logStatus(String type, String tag, String msg, String sessionId) {
        logCodeSend(type, tag, NO_CODE, msg, false, sessionId);
    }

    public static void logStatusCode(String type, String tag, int code, String msg, String sessionId) {
        logCodeSend(type, tag, code, msg, false, sessionId);
    }

    public static void logCodeSend(String type, String tag, int code, String msg, boolean sendNow, String sessionId) {
        instance.dispatch(4, 1, type, tag, code + "", msg, null, sendNow, sessionId);
    }

    /**
     * Runs handleEvent synchronously via write with type 4, which routeToAppender sends through
     * appendNow; a null or empty msg is skipped.
     */
    public static void logSendNow(String type, String tag, String msg, boolean sendNow, String sessionId) {
        instance.write(6, 4, type, tag, "", msg, null, sendNow, "", 0, sessionId);
    }

    /**
     * Type 5 is not subject to the empty-message filter; the elapsed time travels in the duration
     * field with an empty tag and code "-1".
     */
    public static void logDuration(String type, long time, String msg, boolean sendNow, String sessionId) {
        instance.enqueue(7, 5, type, "", NO_CODE + "", msg, null, sendNow, "", time, sessionId);
    }

    /**
     * The detail becomes the event message; logEventNow is the same call with a null message.
     */
    public static void logDetail(String type, String tag, String msg, String detail, boolean sendNow, String sessionId) {
        instance.dispatch(5, 2, type, tag, NO_CODE + "", msg, detail, sendNow, sessionId);
    }

    public static void logEventNow(String type, String tag, String msg, boolean sendNow, String sessionId) {
        instance.dispatch(5, 2, type, tag, NO_CODE + "", msg, null, sendNow, sessionId);
    }

    /**
     * An error mark of a module step (e.g. "init", "init.wxplugin_md5_error"); errors of "init"
     * are collected and sent with the init end mark.
     */
    public static void logEvent(String module, String key, String detail) {
        // The module goes in the code field, key in the template and "error" in the sub-code,
        // which is what handleEvent checks to collect init errors.
        instance.enqueue(5, 3, TAG_MARK, "", module, key, detail, true, STATUS_ERROR, 0, PaySdk.logTag);
    }

    /**
     * For the "init" module handleEvent turns this end mark into "fail" and attaches the collected
     * init errors.
     */
    public static void finishWithDuration(String sessionId, long time, String bizId) {
        logMark(STATUS_END, sessionId, null, time, bizId);
    }

    public static void markSuccess(String sessionId, String bizId) {
        logStatusReason(STATUS_SUCCESS, sessionId, null, bizId);
    }

    public static void markSuccessReason(String sessionId, String reason, String bizId) {
        logStatusReason(STATUS_SUCCESS, sessionId, reason, bizId);
    }

    public static void successWithDuration(String sessionId, long time, String bizId) {
        logMark(STATUS_SUCCESS, sessionId, null, time, bizId);
    }

    public static void markFail(String subStatus, String reason, String bizId) {
        logStatusReason(STATUS_FAIL, subStatus, reason, bizId);
    }

    public static void markError(String subStatus, String reason, String bizId) {
        logStatusReason(STATUS_ERROR, subStatus, reason, bizId);
    }

    public static void failWithDuration(String subStatus, String reason, long time, String bizId) {
        logMark(STATUS_FAIL, subStatus, reason, time, bizId);
    }

    static void logStatusReason(String status, String subStatus, String reason, String bizId) {
        logMark(status, subStatus, reason, 0, bizId);
    }

    /**
     * Shared path of every mark: subStatus fills the code field, reason the template and status
     * the sub-code, always as type 3 sent immediately, with bizId as subType.
     */
    static void logMark(String status, String subStatus, String reason, long duration, String bizId) {
        instance.enqueue(5, 3, TAG_MARK, "", subStatus, reason, null, true, status, duration, bizId);
    }

    /**
     * Fills an empty sub-code and zero duration for the message-style calls.
     */
    void dispatch(int level, int type, String operator, String scope, String code, String tpl, String message, boolean immediate, String subType) {
        enqueue(level, type, operator, scope, code, tpl, message, immediate, "", 0, subType);
    }

    /**
     * Only type 1 events with a null or empty template are filtered; every other type is queued
     * even with an empty template.
     */
    protected void enqueue(final int level, final int type, final String operator, final String scope, final String code, final String tpl, final String message, final boolean immediate, final String subCode, final long duration, final String subType) {
        if (type != 1 || !TextUtils.isEmpty(tpl)) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Logger.this.handleEvent(level, type, operator, scope, code, tpl, message, immediate, subCode, duration, subType);
                }
            });
        }
    }

    /**
     * Same as enqueue but runs on the calling thread and filters type 4 instead of type 1.
     */
    protected void write(int level, int type, String operator, String scope, String code, String tpl, String message, boolean immediate, String subCode, long duration, String subType) {
        if (type != 4 || !TextUtils.isEmpty(tpl)) {
            handleEvent(level, type, operator, scope, code, tpl, message, immediate, subCode, duration, subType);
        }
    }

    /**
     * Trace for module "init": markError with "a", then "b", leaves initMessages "a|b|" and emits
     * nothing; a repeated "a" is skipped; finishWithDuration then emits one event with template
     * "a|b|" and sub-code "fail", and clears the buffer. Other init sub-codes pass through
     * unchanged.
     */
    void handleEvent(int level, int type, String operator, String scope, String code, String tpl, String message, boolean immediate, String subCode, long duration, String subType) {
        String content = tpl;
        String code2 = subCode;
        try {
            // Errors of the init flow are collected and sent along with its end or success mark.
            if ("init".equals(code)) {
                if (!STATUS_END.equals(code2) && !STATUS_SUCCESS.equals(code2)) {
                    if (STATUS_ERROR.equals(code2)) {
                        // A null template makes contains throw; the catch below prints it and the
                        // event is not logged.
                        if (!this.initMessages.contains(content)) {
                            this.initMessages += content + "|";
                        }
                        return;
                    }
                } else {
                    // An init success or end mark with no prior errors carries an empty template.
                    content = this.initMessages;
                    this.initMessages = "";
                    if (STATUS_END.equals(code2)) {
                        code2 = STATUS_FAIL;
                    }
                }
            }
            LogEvent e = new LogEvent(level, type, operator, scope, code, content, message, immediate, code2, duration, subType);
            // Events are held back until the logger has been initialised.
            if (!this.ready) {
                this.pendingEvents.add(e);
            } else {
                routeToAppender(e);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * The event is dropped without notice when no appender is selected or no formatter exists for
     * its log type; the formatter is set on the appender just before each append.
     */
    void routeToAppender(LogEvent e) {
        LogAppender target = this.dispatcher.selectAppender(this.logContext, e);
        if (target != null) {
            LogFormatter formatter = this.appenderRouter.formatterFor(e.getLogType());
            if (formatter != null) {
                target.setFormatter(formatter);
                if (e.getLogType() == 4) {
                    target.appendNow(this.logContext, e);
                } else {
                    target.append(this.logContext, e);
                }
            }
        }
    }

    /**
     * Returns at once for a folder already initialised; a folder whose last attempt threw has its
     * entry removed and is tried again.
     */
    public static void initFolder(String folder) {
        try {
            if (loadedFolders.containsKey(folder)) {
                if (loadedFolders.get(folder).booleanValue()) {
                    return;
                }
                loadedFolders.remove(folder);
            }
            instance.initLogger(folder);
            loadedFolders.put(folder, true);
        } catch (Throwable t) {
            t.printStackTrace();
            loadedFolders.put(folder, false);
        }
    }

    /**
     * Needs PaySdk.appContext set, as readCachedValue and AppenderConfig use it; an exception here
     * reaches initFolder, which records false. Log file naming starts from the current time with
     * index 0.
     */
    protected void initLogger(String folder) {
        this.initMessages = "";
        PaySdk.deviceOsName = readCachedValue(PaySdk.appContext);
        this.logContext.setAppInfoProvider(new AppInfoProvider());
        this.logContext.setLogFolderName(folder);
        AppenderConfig config = new AppenderConfig(PaySdk.appContext);
        this.logContext.setAppenderConfig(config);
        LogConfigurator.setReportSwitch(new ReportSwitch(true));
        Date now = new Date();
        LogConfigurator.setFileNaming(this.logContext, new LogFileName(now, this.logContext.getFileStore().getFolderName()), new LogFileIndex(now, 0));
        // Submitting the flush to the executor places it behind every event already queued, so
        // those are parked first and routed in order before ready becomes true.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    for (LogEvent event : Logger.this.pendingEvents) {
                        Logger.this.routeToAppender(event);
                    }
                    Logger.this.pendingEvents.clear();
                    Logger.this.ready = true;
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the stored string from the "cn.uc.gamesdk.pref" private preferences, or "" when
     * absent or empty; initLogger puts it in PaySdk.deviceOsName, which getCachedId reports.
     */
    public static synchronized String readCachedValue(Context context) {
        String response = context.getSharedPreferences("cn.uc.gamesdk.pref", 0).getString("", "");
        if (TextUtils.isEmpty(response)) {
            response = "";
        }
        return response;
    }

    /**
     * Each getter reads a static PaySdk field, or asks StorageStats, on every call instead of
     * caching, so values set after initLogger are still reported.
     */
    static class AppInfoProvider implements LogContext.AppInfoProvider {
        AppInfoProvider() {
        }

        @Override
        public String getAppId() {
            return PaySdk.userId;
        }

        @Override
        public String getAppVersion() {
            return PaySdk.simOperator;
        }

        @Override
        public String getSdkVersion() {
            return PaySdk.SDK_VERSION;
        }

        @Override
        public String getUserAgent() {
            return PaySdk.maskedPhone;
        }

        @Override
        public String getOsVersion() {
            return PaySdk.osVersion;
        }

        @Override
        public String getDeviceModel() {
            return PaySdk.platform;
        }

        @Override
        public String getDeviceId() {
            return PaySdk.networkType;
        }

        @Override
        public String getDeviceBrand() {
            return PaySdk.model;
        }

        @Override
        public String getPackageName() {
            return PaySdk.mac;
        }

        @Override
        public long getTotalStorage() {
            return StorageStats.getTotalStorage(PaySdk.appContext);
        }

        @Override
        public long getAvailableStorage() {
            return StorageStats.getAvailableStorage(PaySdk.appContext);
        }

        @Override
        public String getMacAddress() {
            return PaySdk.imsi;
        }

        @Override
        public String getImei() {
            return PaySdk.imei;
        }

        @Override
        public String getSessionId() {
            return PaySdk.gameSdkVersion;
        }

        @Override
        public String getLogTag() {
            return PaySdk.logTag;
        }

        @Override
        public Context getContext() {
            return PaySdk.appContext;
        }

        @Override
        public String getChannel() {
            return PaySdk.channelId;
        }

        @Override
        public String getProductName() {
            return PaySdk.bizId;
        }

        @Override
        public String getCachedId() {
            return PaySdk.deviceOsName;
        }

        @Override
        public String getNetworkType() {
            return PaySdk.iccid;
        }

        @Override
        public String getChannelCode() {
            return PaySdk.ucid;
        }

        @Override
        public String getRegion() {
            return PaySdk.utdid;
        }
    }
}
