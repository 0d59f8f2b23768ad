/*
 * Reports connectivity facts from the active network: availability, the access point name, a
 * coarse generation label and proxy settings. Each query goes through getActiveNetwork, which
 * turns a null context, a missing service or an exception into null, so callers only handle the
 * no-network case.
 */
package cn.uc.paysdk.framework.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 网络状态
 */
public class NetworkUtil {

    private static NetworkInfo getActiveNetwork(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * 接入点类型：wifi，或移动网络的APN名称（小写），无网络时返回""
     */
    public static String getApnType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null) {
            return "";
        }
        // Unlike getNetworkType, no isConnected check is made, so an active network that is not
        // yet connected still yields a name.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // On mobile networks the extra info normally holds the APN name; when it is empty, the
        // type name is used instead (for example "MOBILE", which is lowercased to "mobile").
        String apn = info.getExtraInfo();
        if (TextUtils.isEmpty(apn)) {
            apn = info.getTypeName();
        }
        return apn == null ? "" : apn.toLowerCase();
    }

    /**
     * 网络类型：wifi、2g、3g、4g、unknown，无网络时返回"none"
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        // Any other type, such as Ethernet, is "unknown" before the subtype is looked at.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "unknown";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "3g";
            // LTE is the only subtype mapped to "4g"; any unlisted subtype falls to default and
            // reports "unknown".
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            default:
                return "unknown";
        }
    }

    /**
     * 移动网络下是否配置了代理（如wap接入点）
     */
    public static boolean isProxyEnabled(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Wi-Fi and no network both count as no proxy; otherwise a non-empty default proxy host
        // means a proxy is set.
        if (info == null || info.getType() == ConnectivityManager.TYPE_WIFI) {
            return false;
        }
        return !TextUtils.isEmpty(getProxyHost(context));
    }

    @SuppressWarnings("deprecation")
    public static String getProxyHost(Context context) {
        // The context is ignored; the host comes from the global default proxy settings and can be
        // null or empty.
        return Proxy.getDefaultHost();
    }

    @SuppressWarnings("deprecation")
    public static int getProxyPort(Context context) {
        return Proxy.getDefaultPort();
    }
}
