/*
 * Reads the Wi-Fi signal strength, resolves a URL's host to an IP address and builds a
 * manufacturer/model/release string for log records. Each lookup catches its errors and returns a
 * neutral value instead.
 */
package cn.uc.paysdk.framework.common.util;

import android.content.Context;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.net.InetAddress;

/**
 * 日志用的设备与网络信息
 */
public class DeviceInfo {

    /**
     * 当前wifi的信号强度(dBm)，取不到时返回0
     */
    public static int getRssi(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            // A missing WifiManager or missing connection info gives 0, the same value returned
            // when the lookup throws.
            return info == null ? 0 : info.getRssi();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * url中主机的IP地址，解析失败时返回""
     */
    public static String getIpAddress(String url) {
        try {
            String host = Uri.parse(url).getHost();
            if (host == null) {
                return "";
            }
            // Resolving may query DNS; an unresolvable host throws and becomes "".
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 设备概要：厂商/型号/系统版本
     */
    public static String getSummary() {
        return Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.VERSION.RELEASE;
    }
}
