package cn.uc.paysdk.framework.log;

import cn.uc.paysdk.framework.common.util.NetworkUtil;
import cn.uc.paysdk.framework.log.appender.FileAppender;
import cn.uc.paysdk.framework.log.appender.LogFilter;
import cn.uc.paysdk.framework.log.appender.NetworkAppender;
import cn.uc.paysdk.framework.log.report.LogFileUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends an event to its appender: events to be sent at once go straight to the network when it
 * is up; all others (and crashes) are written to the log file of their type, which is uploaded
 * once it holds enough records (a crash file at once).
 */
public class LogDispatcher {
    private final Map<Integer, FileAppender> fileAppenders = new HashMap<Integer, FileAppender>();
    private final Map<Integer, NetworkAppender> networkAppenders = new HashMap<Integer, NetworkAppender>();
    private final AppenderRouter router = new AppenderRouter();
    private final LogUploader uploader = new LogUploader() {
        @Override
        public void upload(String path) {
            LogManager.upload(path);
        }
    };

    public synchronized LogAppender selectAppender(final LogContext context, LogEvent logEvent) {
        final int type = logEvent.getLogType();
        if (logEvent.isImmediate() && type != 4 && LogConfigurator.isReportOn()
                && context.getStorageLimits() != null
                && NetworkUtil.isNetworkAvailable(context.getStorageLimits().getContext())) {
            return networkAppender(type);
        }
        FileAppender appender = fileAppenders.get(type);
        if (appender == null) {
            appender = new FileAppender();
            appender.setFileName(LogFileUtil.buildLogFileName(type));
            appender.setNetworkAppender(networkAppender(type));
            appender.setUploader(uploader);
            appender.setFilter(new LogFilter() {
                @Override
                public boolean accept(String fileName) {
                    return type == 4 || LogFileUtil.countLogs(fileName) >= context.getStorageLimits().getUploadCount();
                }
            });
            fileAppenders.put(type, appender);
        }
        return appender;
    }

    /** One network appender per type, so that a queued event keeps its type's formatter. */
    private NetworkAppender networkAppender(int type) {
        NetworkAppender appender = networkAppenders.get(type);
        if (appender == null) {
            appender = new NetworkAppender();
            appender.setFormatter(router.formatterFor(type));
            networkAppenders.put(type, appender);
        }
        return appender;
    }
}
