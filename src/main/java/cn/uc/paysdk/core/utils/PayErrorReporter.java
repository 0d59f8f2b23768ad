/*
 * Turns failed GatewayResult values into Logger.failWithDuration reports tagged with
 * PaySdk.gameId. The shorter overloads fill in reportWhenSuccess=false and useTime=0 and all end
 * in the four-argument form. That form does nothing for a null or successful result.
 */
package cn.uc.paysdk.core.utils;

import cn.uc.paysdk.core.order.GatewayResult;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.log.Logger;

/**
 * 网关请求失败上报工具类
 * 
 */
public class PayErrorReporter {
    public static void reportGatewayResult(String errorTag, GatewayResult result, long useTime) {
        reportGatewayResult(errorTag, result, false, useTime);
    }

    public static void reportGatewayResult(String errorTag, GatewayResult result) {
        reportGatewayResult(errorTag, result, false, 0);
    }

    public static void reportGatewayResult(String errorTag, GatewayResult result, boolean reportWhenSuccess) {
        reportGatewayResult(errorTag, result, reportWhenSuccess, 0);
    }

    public static void reportGatewayResult(String errorTag, GatewayResult result, boolean reportWhenSuccess, long useTime) {
        if (result != null && !result.isSuccess()) {
            String error = "";
            // Result codes map to short error names, and several codes share one; for example, 5
            // and 6 both become verify_sign_error. A code without a case leaves error at its
            // initial value and is still reported.
            switch (result.getCode()) {
            case 1:
                error = "no_network";
                break;
            case 2:
            case 4:
            case 3:
                error = "parse_error";
                break;
            case 9:
                error = "io_exception";
                break;
            case 8:
                error = "socket_timeout";
                break;
            case 6:
            case 5:
                error = "verify_sign_error";
                break;
            case 7:
                error = "unsupport_encoding";
                break;
            default:
                break;
            }
            Logger.failWithDuration(errorTag, error, useTime, PaySdk.gameId);
        }
    }
}
