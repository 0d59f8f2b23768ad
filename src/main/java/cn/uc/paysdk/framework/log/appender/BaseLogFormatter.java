/*
 * Turns one live log event, or a batch of stored encoded log strings, into a single JSON report
 * string. This class fills the type, app id, channel code, device id and network fields, while
 * subclasses decide the shape of the base block and of each data entry. formatLog wraps one event
 * in a one-item list for buildEventEntries, and formatJsonLogs first decodes each stored string
 * through parseJsonLogs, then hands the objects to buildJsonEntries. Both paths store the base
 * block and the data array as JSON text rather than as nested objects. Both also read the static
 * LogContext.baseInfoDisabled flag and the PaySdk fields shared across the SDK.
 */
package cn.uc.paysdk.framework.log.appender;

import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.common.util.NetworkUtil;
import cn.uc.paysdk.framework.log.LogContext;
import cn.uc.paysdk.framework.log.LogEvent;
import cn.uc.paysdk.framework.log.LogFormatter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseLogFormatter implements LogFormatter {
    /**
     * Report type, written as a decimal string under the "type" key (for example, 4 becomes "4"),
     * and fixed for each subclass through the constructor.
     */
    private final int logType;

    public BaseLogFormatter(int logType) {
        this.logType = logType;
    }

    @Override
    public String formatLog(LogContext config, LogEvent logEvent) {
        JSONObject log = new JSONObject();
        // Any failure, including one thrown by a subclass builder, is only printed, and fields
        // added before it stay, so the caller gets a partial object or "{}" instead of an
        // exception.
        try {
            if (!LogContext.baseInfoDisabled) {
                log.put("base", buildBase(config.getAppInfoProvider()).toString());
            }
            // The single event goes through the same list-based builder shape that batches use.
            List<LogEvent> logList = new ArrayList<LogEvent>();
            logList.add(logEvent);
            JSONArray data = buildEventEntries(logList);
            log.put("type", "" + logType);
            log.put("userid", config.getAppInfoProvider().getAppId());
            log.put("ucid", config.getAppInfoProvider().getChannelCode());
            log.put("data", data.toString());
            log.put("utdid", PaySdk.utdid);
            log.put("netWork", NetworkUtil.getNetworkType(PaySdk.appContext));
        } catch (Throwable e) {

            e.printStackTrace();
        }
        return log.toString();
    }

    @Override
    public String formatJsonLogs(LogContext config, JSONArray jsonArray)
            throws JSONException {
        // Decoding errors from parseJsonLogs are not caught here and reach the caller as
        // JSONException or a runtime exception.
        List<JSONObject> jsonLogArrList = parseJsonLogs(jsonArray);
        JSONObject log = new JSONObject();
        // A null input array, or one with no elements, skips every field, so the result is the
        // empty object "{}".
        if (jsonLogArrList != null && !jsonLogArrList.isEmpty()) {
            try {
                if (!LogContext.baseInfoDisabled) {
                    log.put("base", buildBase(config.getAppInfoProvider()).toString());
                }
                JSONArray data = buildJsonEntries(jsonLogArrList);
                log.put("type", "" + logType);
                log.put("userid", config.getAppInfoProvider().getAppId());
                log.put("ucid", config.getAppInfoProvider().getChannelCode());
                log.put("data", data.toString());
                log.put("utdid", PaySdk.utdid);
                log.put("netWork", NetworkUtil.getNetworkType(PaySdk.appContext));
            } catch (Throwable e) {

                e.printStackTrace();
            }
        }
        return log.toString();
    }

    @Deprecated
    private List<LogEvent> parseLogEvents(JSONArray jsonArray)
            throws JSONException {
        List<LogEvent> logEventArrList = null;
        if (jsonArray != null) {
            logEventArrList = new ArrayList<LogEvent>();
            JSONObject jsonLogObj = new JSONObject();
            for (int i1 = 0; i1 < jsonArray.length(); i1++) {
                String encodeStr = jsonArray.getString(i1);
                try {
                    encodeStr = LogContext.codec.decode(encodeStr);
                    jsonLogObj = new JSONObject(encodeStr);
                } catch (Throwable e) {
                    encodeStr = LogContext.codec.decodeLegacy(encodeStr);
                    jsonLogObj = new JSONObject(encodeStr);
                }
                LogEvent event = new LogEvent();

                // class is required and throws JSONException when absent, while the other fields
                // fall back to empty strings or 0.
                event.setClassName(jsonLogObj
                        .getString("class"));
                event.setCode(jsonLogObj.optString("code"));
                event.setLevel(jsonLogObj.optInt("level"));
                event.setErrTime(jsonLogObj.optString("errtime"));
                event.setDetail(jsonLogObj.optString("detail"));
                event.setMessage(jsonLogObj.optString("msg"));
                event.setNetwork(jsonLogObj.optString("network"));
                event.setGameId(jsonLogObj.optString("gameid"));
                logEventArrList.add(event);
            }
        }
        return logEventArrList;
    }

    private List<JSONObject> parseJsonLogs(JSONArray jsonArray)
            throws JSONException {
        // Returns null for a null array, which formatJsonLogs then treats like an empty batch.
        List<JSONObject> jsonLogArrList = null;
        if (jsonArray != null) {
            jsonLogArrList = new ArrayList<JSONObject>();
            JSONObject jsonLogObj = new JSONObject();
            for (int i = 0; i < jsonArray.length(); i++) {
                String encodeStr = jsonArray.getString(i);
                // Each element is tried with the current codec first; if decoding or parsing
                // throws, the legacy codec is used, and a failure there ends the whole batch with
                // an exception.
                try {
                    encodeStr = LogContext.codec.decode(encodeStr);
                    jsonLogObj = new JSONObject(encodeStr);
                } catch (Throwable e) {
                    encodeStr = LogContext.codec.decodeLegacy(encodeStr);
                    jsonLogObj = new JSONObject(encodeStr);
                }
                jsonLogArrList.add(jsonLogObj);
            }
        }
        return jsonLogArrList;
    }

    /**
     * Receives the decoded stored log objects in input order and returns one data array for the
     * report.
     */
    protected abstract JSONArray buildJsonEntries(
            List<JSONObject> mLogsJsonObjList);

    /**
     * Builds the shared base block from app info; it is never called while base info is disabled.
     */
    protected abstract JSONObject buildBase(LogContext.AppInfoProvider appInfoProvider);

    protected abstract JSONArray buildEventEntries(List<LogEvent> mlogEvetns);
}
