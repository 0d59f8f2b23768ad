/*
 * Maps a SIM's MCC+MNC string to an operator type code, and reads that string from the telephony
 * service.
 */
package cn.uc.paysdk.framework.common.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * SIM卡运营商
 */
public class OperatorUtils {

    /**
     * 由MCC+MNC得到运营商类型：1 移动，2 联通，3 电信，其他为0
     */
    public static int getOperatorType(String mccmnc) {
        if (TextUtils.isEmpty(mccmnc)) {
            return 0;
        }
        // Matching uses startsWith, so a longer string with a listed prefix, such as "460001",
        // still maps; unlisted prefixes fall through to 0.
        if (mccmnc.startsWith("46000") || mccmnc.startsWith("46002") || mccmnc.startsWith("46007")) {
            return 1;
        }
        if (mccmnc.startsWith("46001") || mccmnc.startsWith("46006")) {
            return 2;
        }
        if (mccmnc.startsWith("46003") || mccmnc.startsWith("46005") || mccmnc.startsWith("46011")) {
            return 3;
        }
        return 0;
    }

    /**
     * SIM卡运营商的MCC+MNC，取不到时返回""（结果存入PaySdk.simOperator）
     */
    public static String getSimOperator(Context context) {
        try {
            // A null manager or a thrown exception gives "", which getOperatorType maps to 0.
            String operator = DeviceUtils.getTelephony(context).getSimOperator();
            return operator == null ? "" : operator;
        } catch (Exception e) {
            return "";
        }
    }
}
