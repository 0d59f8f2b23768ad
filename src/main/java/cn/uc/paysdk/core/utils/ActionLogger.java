/*
 * Builds query-string log lines for the payment SDK and maps PayMethod values to numeric channel
 * codes. logEvent and logClick both feed logWithType, which logs only when
 * IShareVarsOperater.getGAME_BIZ_ID() equals "PP". It starts from the caller's content and adds
 * key=value pairs through appendParam, which drops any pair with an empty key or value. The uuid
 * pair is an MD5 of device identifiers held on PaySdk, and the finished string goes to Logs.aPP.
 */
package cn.uc.paysdk.core.utils;

import android.text.TextUtils;

import cn.uc.paysdk.core.model.PayMethod;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.common.crypto.CryptoUtil;
import cn.uc.paysdk.framework.common.util.DeviceInfo;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.protocol.IShareVarsOperater;
import cn.uc.paysdk.lib.utils.AppInfoUtil;

public class ActionLogger {

    /**
     * getChannelCode never returns these 7 to 10 values; it uses 1–6 and 11–14.
     */
    public static final int CODE_SEVEN = 7;
    public static final int CODE_EIGHT = 8;
    public static final int CODE_NINE = 9;
    public static final int CODE_TEN = 10;

    /**
     * Returns 0 for null or for any PayMethod without a case. Several methods share a code: BANK
     * and ALIPAY_BANK both give 5, and the three CARD_30x methods give 14.
     */
    public static int getChannelCode(PayMethod payMethod) {
        int channeCode = 0;
        if (payMethod != null) {
            switch (payMethod) {
            case OPERATOR_CHINA_MOBILE://中国移动
                channeCode = 1;
                break;
            case OPERATOR_CHINA_UNICOM:  //中国联通
                channeCode = 2;
                break;
            case OPERATOR_CHINA_TELECOM://中国电信
                channeCode = 3;
                break;
            case ALIPAY_207:
                channeCode = 4;
                break;
            case BANK:
            case ALIPAY_BANK:
                channeCode = 5;
                break;
            case WECHAT:
                channeCode = 6;
                break;
            case NOW_WECHAT_SDK:
                channeCode = 11;
                break;
            case WECHAT_H5PAY:
                channeCode = 12;
                break;
            case QQ_H5PAY:
                channeCode = 13;
                break;
            case CARD_301_MOBILE:
            case CARD_302_UNICOM:
            case CARD_303_TELECOM:
                channeCode = 14;
                break;
            default:
                break;
            }
        }
        return channeCode;
    }

    private static void appendParam(StringBuilder sb, String key, String param) {
        appendParam(sb, key, param, true);
    }

    /**
     * isAnd controls only the leading '&'. For example, content "a=1" with key "uuid" and value
     * "x" becomes "a=1&uuid=x".
     */
    private static void appendParam(StringBuilder sb, String key, String param, boolean isAnd) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(param)) {// 内容为空，不进行拼接
            return;
        }
        if (isAnd) {
            sb.append('&');
        }
        sb.append(key);
        sb.append('=');
        sb.append(param);
    }

    private static String getUuid() {
        String result = "";
        try {
            // The four identifiers are joined before hashing. If md5 throws, the uuid stays empty
            // and appendParam then leaves it out.
            result = CryptoUtil.md5(PaySdk.imei + PaySdk.imsi + PaySdk.iccid + PaySdk.mac);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // 记录事件日志
    public static void logEvent(String tag, String Action, String content) {
        logWithType(tag, Action, content, "event");
    }

    // 记录点击日志
    public static void logClick(String tag, String Action, String content) {
        logWithType(tag, Action, content, "click");
    }

    public static void logWithType(String tag, String action, String content, String logType) {
        if ("PP".equals(IShareVarsOperater.getGAME_BIZ_ID())) {
            StringBuilder sb = new StringBuilder();
            sb.append(content);
            // The first pair gets a '&' only when content is non-empty, so empty content starts
            // the line with "productid=2007" and no separator.
            appendParam(sb, "productid", "2007", !TextUtils.isEmpty(content));
            appendParam(sb, "uuid", getUuid());
            appendParam(sb, "logtype", logType);
            appendParam(sb, "", DeviceInfo.getSummary());
            appendParam(sb, "", PaySdk.iccid);
            appendParam(sb, "", AppInfoUtil.getVersionName(PaySdk.appContext));
            appendParam(sb, "", AppInfoUtil.getVersionCode(PaySdk.appContext));

            Logs.aPP(tag, action, sb.toString(), "");
        }
    }
}
