package cn.uc.paysdk.report;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Persistent store of the encrypted pay reports: one record per id, with the pid that wrote it.
 */
public class ReportStore {
    private static final String DEFAULT_NAME = "cn.uc.paysdk.report";
    private SharedPreferences prefs;

    /** @param name store name, null for the default one */
    public ReportStore(Context context, String name) {
        prefs = context.getSharedPreferences(name == null ? DEFAULT_NAME : name, Context.MODE_PRIVATE);
    }

    public void save(String id, String data, String pid) {
        if (prefs == null) {
            return;
        }
        try {
            JSONObject record = new JSONObject();
            record.put("data", data);
            record.put("pid", pid);
            record.put("time", System.currentTimeMillis());
            prefs.edit().putString(id, record.toString()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void close() {
        prefs = null;
    }
}
