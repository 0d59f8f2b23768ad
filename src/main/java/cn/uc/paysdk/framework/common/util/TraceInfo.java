/*
 * Holds one traced step as JSON keys, plus a static store of the newest records of each thread.
 * save appends and trims, and dump copies the store into {thread: [record, ...]}. Both are
 * synchronized on the class, so a dump never sees a list mid-change.
 */
package cn.uc.paysdk.framework.common.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * One method-trace record (Logs.trace), kept per thread so that a crash log can carry the latest
 * steps of each thread (see TraceUtil).
 */
public class TraceInfo extends JSONObject {
    /**
     * The 21st save for one thread removes that thread's oldest record, keeping the newest 20.
     */
    private static final int MAX_PER_THREAD = 20;
    /**
     * Threads stay in the order they first saved, which is the key order of the dump; entries are
     * never removed.
     */
    private static final Map<String, LinkedList<TraceInfo>> STORE = new LinkedHashMap<String, LinkedList<TraceInfo>>();

    public void setClassName(String className) throws JSONException {
        // put replaces any earlier value under the same key.
        put("class", className);
    }

    public void setMethodName(String methodName) throws JSONException {
        put("method", methodName);
    }

    public void setRemark(String remark) throws JSONException {
        put("remark", remark);
    }

    public void setTime(String time) throws JSONException {
        put("time", time);
    }

    public static synchronized void save(String threadName, TraceInfo info) {
        LinkedList<TraceInfo> list = STORE.get(threadName);
        if (list == null) {
            list = new LinkedList<TraceInfo>();
            STORE.put(threadName, list);
        }
        list.add(info);
        if (list.size() > MAX_PER_THREAD) {
            list.removeFirst();
        }
    }

    static synchronized JSONObject dump() throws JSONException {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, LinkedList<TraceInfo>> e : STORE.entrySet()) {
            JSONArray array = new JSONArray();
            for (TraceInfo info : e.getValue()) {
                // The record object itself goes into the array, since TraceInfo is a JSONObject.
                array.put(info);
            }
            json.put(e.getKey(), array);
        }
        return json;
    }
}
