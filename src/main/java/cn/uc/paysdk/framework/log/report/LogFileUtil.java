/*
 * Stores log records in files as length-prefixed UTF-8 entries, builds the names of log and upload
 * files, and uploads one file's records as a single formatted payload. writeLog and writeLogStream
 * append records, and readLogs and countLogEntries walk the same layout of an int length followed
 * by the bytes, so a change on one side must be matched on the other. uploadLogFile reads a file
 * through readLogs and passes the records to a formatter chosen from the file name's prefix. It
 * then posts the result, retrying once through a fallback IP from HttpDnsResolver when the first
 * post throws an I/O or protocol error. The upload result is shared through the static
 * LogContext.uploadSuccess, and upload names take a number from a static counter.
 */
package cn.uc.paysdk.framework.log.report;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import cn.uc.paysdk.core.utils.IoUtil;
import cn.uc.paysdk.framework.common.SdkBuildConfig;
import cn.uc.paysdk.framework.common.dns.HttpDnsResolver;
import cn.uc.paysdk.framework.common.dns.support.log.DebugLog;
import cn.uc.paysdk.framework.common.util.TimeFormat;
import cn.uc.paysdk.framework.common.util.HttpClientUtil;
import cn.uc.paysdk.framework.log.LogFormatter;
import cn.uc.paysdk.framework.log.LogContext;
import cn.uc.paysdk.framework.log.Logger;
import cn.uc.paysdk.framework.log.appender.DefaultLogFormatter;
import cn.uc.paysdk.framework.log.appender.GenericLogFormatter;
import cn.uc.paysdk.framework.log.appender.StackTraceLogFormatter;
import cn.uc.paysdk.framework.log.appender.StatLogFormatter;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;

public class LogFileUtil {
	private static final String TAG = "LogUtil";
	static final int DATE_LEN_LONG = "".length();
	static final int DATE_LEN_SHORT = "".length();
	public static final String PREFIX_DEFAULT = "";
	public static final String STAT_TYPE = "stat";
	public static final String MARK_TYPE = "mark";
	public static final String FATAL_TYPE = "fatal";
	public static final String PREFIX_OTHER = "";
	static final String EMPTY_SEPARATOR = "";
	static final String EMPTY_SUFFIX = "";
	/**
	 * Static counter shared by every buildUploadName call in the process; because it starts at 0
	 * and is incremented before use, the first name gets 1.
	 */
	private static int uploadSeq = 0;
	/**
	 * Equals 2^30; once the counter passes it, the counter goes back to 0, so it never nears int
	 * overflow.
	 */
	static final int MAX_UPLOAD_SEQ = 1073741824;
	/**
	 * Placed by buildUploadName just before the sequence number, giving names that end like
	 * _upload3.
	 */
	public static final String UPLOAD_SUFFIX = "_upload";

	/**
	 * Uses a fixed pattern down to seconds; the two-argument overload lets the caller choose the
	 * pattern.
	 */
	public static String formatDate(Date date) {
		return TimeFormat.format(date, "yyyy-MM-dd HH:mm:ss");
	}

	public static String formatDate(Date date, String format) {
		return TimeFormat.format(date, format);
	}

	// Each record is an int length followed by that many UTF-8 bytes
	public static JSONArray readLogs(InputStream in) {
		JSONArray uploadLogs = new JSONArray();

		DataInputStream dataIn = null;
		try {
			dataIn = new DataInputStream(in);
			// The loop stops when available() reports no bytes left. A trailing header shorter
			// than four bytes makes readInt throw EOFException, and a negative length fails the
			// array allocation; both are caught below, so the records read so far are still
			// returned.
			while (dataIn.available() > 0) {
				int len = dataIn.readInt();
				byte[] buffer = new byte[len];
				int readLen = dataIn.read(buffer);
				// A short read only logs a warning. The record is still decoded from the whole
				// buffer, including its unfilled zero bytes.
				if (readLen != len) {
					Log.w(TAG, "read log error");
				}
				String info = new String(buffer, "UTF-8");
				// Putting at index length() appends, so the array keeps the file's record order.
				uploadLogs.put(uploadLogs.length(), info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing the DataInputStream also closes the caller's stream, so in cannot be read
			// again after this call.
			IoUtil.closeQuietly((Closeable) dataIn);
		}

		return uploadLogs;
	}

	/**
	 * Returns false when the path has no parent or the missing parent can't be created; otherwise
	 * returns writeLogStream's result for one appended record.
	 */
	public static boolean writeLog(String path, String log) {
		try {
			File f = new File(path);
			boolean goOn = true;
			// Directories are checked only for a new file. The FileOutputStream in append mode
			// creates the file itself, so only the parent directories are made here.
			if (!f.exists()) {
				File parentDir = f.getParentFile();
				if (parentDir == null) {
					goOn = false;
					Log.e(TAG, "getParentFile result in null, path:" + path);
				} else if (!parentDir.exists() && !parentDir.mkdirs()) {
					goOn = false;
					Log.e(TAG, "mkdir|createNewFile for writeLog to path:" + path + " failed!");

				}
			}
			if (goOn) {
				return writeLogStream(new FileOutputStream(path, true), log);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Writes the UTF-8 byte count as a 4-byte big-endian int, then the bytes. For "héllo" that is
	 * 6 followed by six bytes, because é takes two. A null log throws here and returns false. The
	 * caller's stream is closed along with dataOut in the finally block.
	 */
	public static boolean writeLogStream(OutputStream out, String log) {
		boolean ret = true;
		DataOutputStream dataOut = null;
		try {
			dataOut = new DataOutputStream(out);
			dataOut.writeInt(log.getBytes("UTF-8").length);
			dataOut.write(log.getBytes("UTF-8"));
		} catch (Throwable e) {
			ret = false;
			e.printStackTrace();
		} finally {
			IoUtil.closeQuietly((Closeable) dataOut);
		}
		return ret;
	}

	/**
	 * Any failure, including a missing file, is caught and gives 0, the same result as an empty
	 * file.
	 */
	public static int countLogs(String path) {
		int ret = 0;
		try {
			InputStream fileIn = new FileInputStream(path);
			// countLogEntries closes fileIn once it has counted.
			ret = countLogEntries(fileIn);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return ret;
	}

	public static int countLogEntries(InputStream inputStream) {
		int ret = 0;
		DataInputStream dataIn = null;
		try {
			dataIn = new DataInputStream(inputStream);
			// Skips each record's body by its stated length instead of reading it. A partial
			// trailing header ends the loop through the caught exception, and the count of
			// complete headers seen so far is returned.
			while (dataIn.available() > 0) {
				int len = dataIn.readInt();
				dataIn.skipBytes(len);
				ret++;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			IoUtil.closeQuietly((Closeable) dataIn);
		}
		return ret;
	}

	/**
	 * Types 1 to 5 each select a prefix, and any other value falls back to the type-1 prefix. The
	 * name is prefix, an underscore, the current time formatted with EMPTY_SUFFIX, and then _log;
	 * type 2 gives stat_<time>_log. createFormatter later picks a formatter from this prefix, so
	 * the two lists must agree.
	 */
	public static String buildLogFileName(int logType) {
		String prefix = null;
		switch (logType) {
		case 1:
			prefix = PREFIX_DEFAULT;
			break;
		case 2:
			prefix = STAT_TYPE;
			break;
		case 3:
			prefix = MARK_TYPE;
			break;
		case 4:
			prefix = FATAL_TYPE;
			break;
		case 5:
			prefix = PREFIX_OTHER;
			break;
		default:
			prefix = PREFIX_DEFAULT;
			break;
		}
		return prefix + "_" + formatDate(new Date(), EMPTY_SUFFIX) + "_log";
	}

	/**
	 * Keeps the directory part unchanged and replaces each group of eight consecutive digits in
	 * the bare name with the current time. It then appends _upload and the next sequence number.
	 * So dir/stat_12345678_log becomes dir/stat_<time>_log_upload1 on the first call.
	 */
	public static String buildUploadName(String fileName) {
		int nameStart = fileName.lastIndexOf(File.separatorChar) + 1;
		String ret = fileName.substring(0, nameStart)
				+ fileName.substring(nameStart).replaceAll("[0-9]{8}", formatDate(new Date(), EMPTY_SUFFIX));
		return ret + UPLOAD_SUFFIX + nextUploadSeq();
	}

	/**
	 * Values run from 1 to MAX_UPLOAD_SEQ. The call after that returns 0, and numbering then
	 * continues from 1.
	 */
	private static int nextUploadSeq() {
		uploadSeq++;
		if (uploadSeq > MAX_UPLOAD_SEQ) {
			uploadSeq = 0;
		}
		return uploadSeq;
	}

	/**
	 * Takes the second underscore-separated field as the timestamp. It parses the field only when
	 * its length equals one of the two accepted lengths and the chosen pattern is not empty. An
	 * empty name, fewer than two fields, any other length, or a parse failure returns null.
	 */
	@SuppressLint("SimpleDateFormat")
	public static Date parseLogDate(String fileName) {
		Date ret = null;
		if (!TextUtils.isEmpty(fileName)) {
			String[] items = fileName.split("_");
			if (items != null && items.length >= 2) {
				String dateTimeStr = items[1];
				int len = -1;
				String formater = null;
				if (dateTimeStr.length() == DATE_LEN_LONG) {
					len = DATE_LEN_LONG;
					formater = EMPTY_SUFFIX;
				} else if (dateTimeStr.length() == DATE_LEN_SHORT) {
					len = DATE_LEN_SHORT;
					formater = EMPTY_SUFFIX;
				}
				if (len > 0 && !TextUtils.isEmpty(formater)) {
					try {
						ret = TimeFormat.parse(dateTimeStr.substring(0, len), formater);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Returns false only when formatting throws a JSONException, which also deletes the file, or
	 * when some other Throwable escapes, such as a null formatter. A missing file, an empty
	 * payload, and failed posts whose exceptions are caught inside all return true. Whether the
	 * post succeeded is reported through LogContext.uploadSuccess.
	 */
	public static boolean uploadLogFile(String path, boolean delete) {
		boolean ret = true;
		File file = new File(path);
		if (!file.exists()) {
			return ret;
		}
		InputStream fileIn = null;
		try {
			fileIn = new FileInputStream(file);
			JSONArray uploadLogs = readLogs(fileIn);

			String log = formatLogs(path, uploadLogs);

			if (!TextUtils.isEmpty(log)) {
				String ip = SdkBuildConfig.LOG_API_URL;
				String host = HttpDnsResolver.getHost(SdkBuildConfig.LOG_API_URL);
				boolean hasJack = false;
				// Cleared before any attempt, so a result left by an earlier call isn't read as
				// this upload's result.
				LogContext.uploadSuccess = false;
				// When HTTP DNS is enabled for the host, ip becomes the cached IP URL. Here it
				// only decides whether the first post runs, and that post goes to the configured
				// URL. An empty value skips both the post and the retry.
				if (HttpDnsResolver.isHttpDnsEnabled(host)) {
					ip = HttpDnsResolver.getCachedIpUrl(SdkBuildConfig.LOG_API_URL);
				}
				if (!TextUtils.isEmpty(ip)) {
					try {
						DebugLog.log("", "" + ip);
						LogContext.uploadSuccess = HttpClientUtil.post(SdkBuildConfig.LOG_API_URL, log);
					} catch (ClientProtocolException e) {
						// On a protocol or I/O failure, ip switches to the host's fallback address
						// and hasJack arms the single retry below.
						DebugLog.log("", "上传日志失败：" + ip + e.getMessage());
						ip = HttpDnsResolver.getFallbackIp(HttpDnsResolver.getHost(SdkBuildConfig.LOG_API_URL));
						hasJack = true;
					} catch (IOException e) {
						DebugLog.log("", "上传日志失败：" + ip + e.getMessage());
						ip = HttpDnsResolver.getFallbackIp(HttpDnsResolver.getHost(SdkBuildConfig.LOG_API_URL));
						hasJack = true;
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The first upload failed: retry once through a resolved IP
				if (!TextUtils.isEmpty(ip) && hasJack) {
					try {
						// Marks the host to prefer IP access from now on, then puts the fallback
						// IP in place of the host in the configured URL.
						HttpDnsResolver.setPreferIp(host, true);
						ip = HttpDnsResolver.replaceHostWithIp(SdkBuildConfig.LOG_API_URL, ip);
						DebugLog.log("", "使用IP上传日志：" + ip);
						LogContext.uploadSuccess = HttpClientUtil.post(ip, log);
					} catch (ClientProtocolException e) {
						// A failed retry marks that IP invalid for the host.
						HttpDnsResolver.markInvalid(host, ip);
						e.printStackTrace();
					} catch (IOException e) {
						HttpDnsResolver.markInvalid(host, ip);
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (LogContext.uploadSuccess) {
					DebugLog.log("", "上传日志成功");
				}
				// The file is removed only after a confirmed post when delete is true, so a failed
				// upload leaves it in place for a later call.
				if (LogContext.uploadSuccess && delete) {
					file.delete();
				}
			} else {
				ret = true;
			}
		} catch (JSONException e) {
			file.delete();
			ret = false;
		} catch (Throwable e) {
			ret = false;
			e.printStackTrace();
			Log.e(TAG, "upload failed:" + e.toString());
		} finally {
			IoUtil.closeQuietly((Closeable) fileIn);
		}
		return ret;
	}

	/**
	 * Formats every record with the shared Logger context. If createFormatter finds no match, the
	 * null formatter throws NullPointerException here, which uploadLogFile turns into false.
	 */
	private static String formatLogs(String path, JSONArray logs) throws JSONException {
		LogFormatter formater = createFormatter(path);
		return formater.formatJsonLogs(Logger.getLogContext(), logs);
	}

	/**
	 * Chooses the formatter from the last path segment, testing the prefixes in this fixed order,
	 * and returns null when none matches. The first match wins, so where one prefix begins
	 * another, the order decides the result.
	 */
	private static LogFormatter createFormatter(String path) {
		LogFormatter formater = null;
		String[] fileArrar = path.split(File.separator);
		if (fileArrar != null && fileArrar.length > 0) {
			String fileName = fileArrar[fileArrar.length - 1];
			if (fileName.startsWith(PREFIX_DEFAULT)) {
				formater = new DefaultLogFormatter();
			} else if (fileName.startsWith(STAT_TYPE)) {
				formater = new StatLogFormatter();
			} else if (fileName.startsWith(FATAL_TYPE)) {
				formater = new StackTraceLogFormatter();
			} else if (fileName.startsWith(PREFIX_OTHER)) {
				formater = new GenericLogFormatter();
			}
		}
		return formater;
	}
}
