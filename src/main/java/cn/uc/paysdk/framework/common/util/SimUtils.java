/*
 * Tells whether the SIM is ready; any other state, a null manager or an exception gives false.
 */
package cn.uc.paysdk.framework.common.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * SIM卡状态
 */
public class SimUtils {

    public static boolean isSimReady(Context context) {
        try {
            return DeviceUtils.getTelephony(context).getSimState() == TelephonyManager.SIM_STATE_READY;
        } catch (Exception e) {
            return false;
        }
    }
}
