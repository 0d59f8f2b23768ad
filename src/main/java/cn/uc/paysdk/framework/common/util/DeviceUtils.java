/*
 * Reads device identifiers from the Wi-Fi and telephony services, turning null results and thrown
 * exceptions into "". getTelephony is the shared way into the telephony service, and
 * OperatorUtils, PhoneUtils and SimUtils also use it.
 */
package cn.uc.paysdk.framework.common.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 设备标识。
 */
public class DeviceUtils {

    /**
     * MAC地址，取不到时返回""
     */
    public static String getMac(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 手机型号
     */
    public static String getModel(Context context) {
        return Build.MODEL;
    }

    /**
     * IMSI，取不到时返回""
     */
    public static String getImsi(Context context) {
        try {
            // A null manager from getTelephony throws here and is caught, so callers get "" rather
            // than an exception; a missing permission ends the same way.
            String imsi = getTelephony(context).getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * SIM卡ICCID，取不到时返回""
     */
    public static String getIccid(Context context) {
        try {
            String iccid = getTelephony(context).getSimSerialNumber();
            return iccid == null ? "" : iccid;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Uses the given context as it is, not its application context, and may return null; every
     * caller shown guards this with a catch.
     */
    static TelephonyManager getTelephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
