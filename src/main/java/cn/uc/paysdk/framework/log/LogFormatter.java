package cn.uc.paysdk.framework.log;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Turns log events into the text that is uploaded.
 */
public interface LogFormatter {

    String formatLog(LogContext context, LogEvent logEvent);

    /** Formats the encoded records read back from a log file. */
    String formatJsonLogs(LogContext context, JSONArray logs) throws JSONException;
}
