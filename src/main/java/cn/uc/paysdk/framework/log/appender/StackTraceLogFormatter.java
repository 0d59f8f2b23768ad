/*
 * Formats stored crash logs as report type 4. Each decoded log object becomes an entry at fatal
 * level, with its stack text under the "stack" key. Native crashes, recognised by "JNI" in the
 * class value, keep the stack in a file named by the message, which is read here. Other crashes
 * carry the stack in the message itself.
 */
package cn.uc.paysdk.framework.log.appender;

import android.text.TextUtils;

import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.common.util.FileUtils;
import cn.uc.paysdk.framework.log.LogEvent;
import cn.uc.paysdk.framework.log.report.LogFileUtil;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StackTraceLogFormatter extends KeyedLogFormatter {

	public StackTraceLogFormatter() {
		super(4);
	}

	@Override
	protected String getLogKey() {
		return "stack";
	}

	@Override
	protected JSONArray buildJsonEntries(List<JSONObject> jsonLogList) {
		JSONArray data = new JSONArray();
		// A JSONException drops only the current entry; the rest of the list is still returned.
		for (JSONObject log : jsonLogList) {
			JSONObject jsonLog = new JSONObject();
			try {
				String carshType=log.getString("class");
				//crashtype
				jsonLog.put("", carshType);
				//level
				jsonLog.put("level", "fatal");
				//errtime
				jsonLog.put("", log.opt("errtime"));
				if (carshType.contains("JNI")) {
					// the message holds a file path; its content is the stack
					String path = log.getString("msg");
					String stack = FileUtils.readFile(path);
					jsonLog.put(getLogKey(), stack);
				} else {
					//java crash
				    jsonLog.put(getLogKey(), log.opt("msg"));
				}
				
				jsonLog.put("network", log.opt("network"));
				// The errtime key holds the time of formatting, not the stored log's time.
				jsonLog.put("errtime", LogFileUtil.formatDate(new Date()));
				jsonLog.put("runtime", log.opt("runtime"));
				// The stored game id is used when present; otherwise PaySdk.gameId fills it.
				if (1 == PaySdk.integrationMode) {
					if (TextUtils.isEmpty(log.optString("gameid"))) {
						jsonLog.put("gameid", PaySdk.gameId);
					}else{
						jsonLog.put("gameid", log.optString("gameid"));
					}
				}
				data.put(jsonLog);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	@Deprecated
	@Override
	protected JSONArray buildEventEntries(List<LogEvent> logEvent) {
		return null;
	}
}
