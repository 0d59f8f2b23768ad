/*
 * Derives the operator type code and reads the line number from the telephony service.
 */
package cn.uc.paysdk.framework.common.util;

import android.content.Context;

/**
 * 手机号与运营商信息
 */
public class PhoneUtils {

    /**
     * 运营商类型（"ci"）：1 移动，2 联通，3 电信，0 未知
     */
    public static String getDeviceOsName(Context context) {
        // Feeds getSimOperator into getOperatorType, so a missing operator "" becomes type 0 and
        // the string "0".
        return String.valueOf(OperatorUtils.getOperatorType(OperatorUtils.getSimOperator(context)));
    }

    /**
     * 本机号码，取不到时返回""
     */
    public static String getPhoneNumber(Context context) {
        try {
            String number = DeviceUtils.getTelephony(context).getLine1Number();
            return number == null ? "" : number;
        } catch (Exception e) {
            return "";
        }
    }
}
