/*
 * Joins the non-empty values into one message and logs it through Logger.logEventNow with the
 * SDK's game id.
 */
package cn.uc.paysdk.framework.log.report;

import android.text.TextUtils;

import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.log.Logger;

/**
 * Stat events: an event name and up to six values, sent as one stat record.
 */
public class ReportLogger {
    private static final String TAG = "ReportLogger";

    public static void reportEvent(String event, String v1, String v2, String v3, String v4, String v5, String v6) {
        StringBuilder sb = new StringBuilder();
        String[] values = {v1, v2, v3, v4, v5, v6};
        for (int i = 0; i < values.length; i++) {
            if (TextUtils.isEmpty(values[i])) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            // The index keeps each value's slot: v1 "a", v2 empty and v3 "c" give "v1=a&v3=c".
            sb.append('v').append(i + 1).append('=').append(values[i]);
        }
        // When every value is empty, the event name itself is the message.
        Logger.logEventNow(TAG, event, sb.length() > 0 ? sb.toString() : event, false, PaySdk.gameId);
    }
}
