/*
 * Writes each log event to a log file, either on a shared file executor or on the caller's thread,
 * and hands finished files to an uploader. writeLog picks external storage first, then internal,
 * each only when its free space exceeds the configured limit. When neither qualifies, it cleans
 * old logs and retries once, and on the second miss it sends the event to the network appender
 * instead. After each write, the filter decides from the file path whether the file should be
 * renamed to its upload name and uploaded.
 */
package cn.uc.paysdk.framework.log.appender;

import android.text.TextUtils;
import android.util.Log;

import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.common.util.NetworkUtil;
import cn.uc.paysdk.framework.common.util.PayState;
import cn.uc.paysdk.framework.log.LogAppender;
import cn.uc.paysdk.framework.log.LogContext;
import cn.uc.paysdk.framework.log.LogEvent;
import cn.uc.paysdk.framework.log.LogManager;
import cn.uc.paysdk.framework.log.LogUploader;
import cn.uc.paysdk.framework.log.report.LogFileUtil;
import cn.uc.paysdk.framework.log.report.RuntimeInfoBuilder;

import java.io.File;
import java.util.Date;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class FileAppender extends BaseLogAppender {
	private static final String TAG = "FileAppender";
	/**
	 * Bare file name, joined to whichever folder is chosen at write time, so the same name can
	 * exist in both the external and internal folders.
	 */
	String fileName;
	private LogUploader uploader;
	private LogFilter filter;
	private LogAppender networkAppender;
	/**
	 * Static, so every FileAppender queues on the same executor; setExecutor replaces it for all
	 * instances at once.
	 */
	private static Executor executor = LogContext.fileExecutor;

	static void setExecutor(Executor executor) {
		FileAppender.executor = executor;
	}

	public void setFilter(LogFilter filter) {
		this.filter = filter;
	}

	public LogFilter getFilter() {
		return filter;
	}

	public void setNetworkAppender(LogAppender networkAppender) {
		this.networkAppender = networkAppender;
	}

	public void setUploader(LogUploader uploader) {
		this.uploader = uploader;
	}

	public LogUploader getUploader() {
		return uploader;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileName() {
		return fileName;
	}

	/**
	 * <p>Desc:异步写入到本地文件</p>
	 *
	 * @param context
	 * @param logEvent
	 * @see cn.uc.paysdk.framework.log.appender.BaseLogAppender#append(cn.uc.paysdk.framework.log.LogContext, cn.uc.paysdk.framework.log.LogEvent)
	 */
	@Override
	public void append(final LogContext context, final LogEvent logEvent) {
		// Runs writeLog later on the executor; errors there are only printed, since the caller has
		// already returned.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					writeLog(context, true, logEvent);
				} catch (Throwable e) {

					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * <p>Desc:直接写入到本地文件</p>
	 * 
	 * @param context
	 * @param logEvent
	 * @see cn.uc.paysdk.framework.log.appender.BaseLogAppender#appendNow(cn.uc.paysdk.framework.log.LogContext, cn.uc.paysdk.framework.log.LogEvent)
	 */
	@Override
	public void appendNow(LogContext context, LogEvent logEvent) {
		try {
			writeLog(context, true, logEvent);
		} catch (Throwable e) {
			
			e.printStackTrace();
		}
	}

	
	/**
	 * needClear allows a single clean-and-retry, because the recursive call passes false, so this
	 * method recurses at most once per event.
	 */
	private void writeLog(LogContext context, boolean needClear, LogEvent logEvent) {
		String logFolder = null;
		String externalLogFolderPath = context.getExternalLogFolder();
		if (externalLogFolderPath != null) {
			long externalAvaliable = context.getAppInfoProvider().getExternalAvailableSize();
			long externalLimit = context.getStorageLimits().getExternalLimit();
			// The comparison is strictly greater, so with 10,000,000 bytes free and a limit of
			// 10,000,000 the external folder is not used.
			if (externalAvaliable > externalLimit) {
				logFolder = externalLogFolderPath;
			}
		}
		// Internal storage is checked only when external storage is absent or not above its limit.
		if (logFolder == null) {
			String internalLogFolderPath = context.getInternalLogFolder();
			if (internalLogFolderPath != null) {
				long internalAvaliable = context.getAppInfoProvider().getAvailableStorage();
				long internalLimit = context.getStorageLimits().getInternalLimit();
				if (internalAvaliable > internalLimit) {
					logFolder = internalLogFolderPath;
				}
			}
		}

		if (logFolder == null) {
			Log.w(TAG, "没有可用存储空间");
			if (needClear) {
				Log.d(TAG, "开始旧日志检查删除");
				// Old logs are cleaned first because the retry reads free space again and can
				// succeed only if cleaning made room.
				LogManager.cleanOldLogs(context, new LogFileIndex(new Date(),
						1));
				writeLog(context, false, logEvent);
			} else {
				// Without a network appender, the event is dropped after the second miss.
				if (networkAppender != null) {
					networkAppender.append(context, logEvent);
				}
			}
		} else {
			String logFileName = logFolder + File.separator + fileName;
			final String log = formatLogEvent(logEvent);
			// A null result (no event or an empty message) skips both the write and the upload
			// check.
			if (!TextUtils.isEmpty(log)) {
				LogFileUtil.writeLog(logFileName, log);
				// Upload is considered only when a filter and an uploader are both set and the
				// filter accepts the current file path.
				if (filter != null && filter.accept(logFileName) && uploader != null) {
					LogManager.prepare(context);
					String uploadLogFileName = LogFileUtil
							.buildUploadName(logFileName);
					File oldfile = new File(logFileName);
					File newfile = new File(uploadLogFileName);
					// Upload happens only after a successful rename; on failure the file keeps its
					// name and the failure is only logged.
					if (oldfile.renameTo(newfile)) {
						uploader.upload(uploadLogFileName);
					} else {
						Log.e(TAG, "重命名文件失败 from:" + logFileName + ""
								+ uploadLogFileName);
					}
				}
			}
		}
	}

	private String formatLogEvent(LogEvent logEvent) {
		JSONObject json = new JSONObject();
		if (logEvent == null
				|| TextUtils.isEmpty(logEvent.getMessage())) {
			return null;
		}
		// For example, tag "pay" and subTag "init" give the class "pay_init"; a null part appears
		// as "null".
		String realTag = logEvent.getTag() + "_" + logEvent.getSubTag();
		try {
			json.put("class", realTag);
			json.put("msg", logEvent.getMessage());
			json.put("detail", logEvent.getDetail());
			json.put("code", logEvent.getCode());
			json.put("level", logEvent.getLevel());
			json.put("errtime", logEvent.getErrTime());
			json.put("network", NetworkUtil.getNetworkType(PaySdk.appContext));
			json.put("duration", logEvent.getDuration());
			if (1 == PaySdk.integrationMode) {
				// The event's own game id wins; an empty one is filled from PaySdk.gameId, which
				// also writes it back into the event.
				if (TextUtils.isEmpty(logEvent.getGameId())) {
					logEvent.setGameId(PaySdk.gameId);
				}
				json.put("gameid", logEvent.getGameId());
			}
			// 记录runtime信息（只记录4，6，7）
			if (4 == logEvent.getLevel()
					|| 6 == logEvent.getLevel()
					|| 7 == logEvent.getLevel()) {
				// Levels 6 and 7 also raise the shared PayState.traceDumpRequested flag, while
				// level 4 only gets the runtime block.
				if (6 == logEvent.getLevel()
						|| 7 == logEvent.getLevel()) {
					PayState.traceDumpRequested = true;
				}
				RuntimeInfoBuilder builder = new RuntimeInfoBuilder();
				String runtime = builder.buildRuntimeInfo(PaySdk.appContext).toString();
				json.put("runtime", runtime);
			}

		} catch (JSONException e) {
			// A JSON failure is printed, and the fields added so far are still encoded and
			// returned.
			e.printStackTrace();
		}

		// The JSON text passes through the inherited encodeLog before it reaches the file.
		String s1 = encodeLog(json.toString());
		return s1;
	}

}
