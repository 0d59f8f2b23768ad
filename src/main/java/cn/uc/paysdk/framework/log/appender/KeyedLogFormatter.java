/*
 * Builds the upload payload for one log type. buildBase takes its header from
 * LogInfoBuilder.buildReport. Each entry list turns either records read back from a log file or
 * live events into JSON objects that use the same field names. Subclasses pass their type to the
 * constructor and may override getLogKey to put the record's text under another key.
 */
package cn.uc.paysdk.framework.log.appender;

import cn.uc.paysdk.framework.log.LogContext;
import cn.uc.paysdk.framework.log.LogEvent;
import cn.uc.paysdk.framework.log.report.LogInfoBuilder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A formatter whose entries carry the record's text under the key getLogKey().
 */
public abstract class KeyedLogFormatter extends BaseLogFormatter {

    public KeyedLogFormatter(int logType) {
        super(logType);
    }

    /** The key of the record's text in an entry. */
    protected String getLogKey() {
        // Entries from both sources put the text under this key, while a record read back from a
        // file always holds it under "msg".
        return "msg";
    }

    @Override
    protected JSONObject buildBase(LogContext.AppInfoProvider appInfoProvider) {
        return new LogInfoBuilder().buildReport(appInfoProvider);
    }

    @Override
    protected JSONArray buildJsonEntries(List<JSONObject> logs) {
        JSONArray data = new JSONArray();
        for (JSONObject log : logs) {
            try {
                JSONObject entry = new JSONObject();
                // opt yields null for a missing field, and org.json's put drops a key whose value
                // is null, so fields absent from the stored record are left out of the entry
                // rather than written as null.
                entry.put("class", log.opt("class"));
                entry.put("level", log.opt("level"));
                entry.put("code", log.opt("code"));
                entry.put(getLogKey(), log.opt("msg"));
                entry.put("detail", log.opt("detail"));
                entry.put("errtime", log.opt("errtime"));
                entry.put("network", log.opt("network"));
                entry.put("duration", log.opt("duration"));
                entry.put("gameid", log.opt("gameid"));
                entry.put("runtime", log.opt("runtime"));
                data.put(entry);
            } catch (JSONException e) {
                // A record that throws is skipped; the rest of the list is still built.
                e.printStackTrace();
            }
        }
        return data;
    }

    @Override
    protected JSONArray buildEventEntries(List<LogEvent> events) {
        JSONArray data = new JSONArray();
        for (LogEvent event : events) {
            try {
                JSONObject entry = new JSONObject();
                // Concatenation turns a null tag or sub tag into the text "null", e.g. tag "Pay"
                // with no sub tag gives "Pay_null".
                entry.put("class", event.getTag() + "_" + event.getSubTag());
                entry.put("level", event.getLevel());
                entry.put("code", event.getCode());
                entry.put(getLogKey(), event.getMessage());
                entry.put("detail", event.getDetail());
                entry.put("status", event.getStatus());
                entry.put("errtime", event.getErrTime());
                entry.put("duration", event.getDuration());
                entry.put("gameid", event.getGameId());
                data.put(entry);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }
}
