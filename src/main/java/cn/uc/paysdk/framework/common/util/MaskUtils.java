/*
 * Masks a phone number, keeping its first three and last four characters.
 */
package cn.uc.paysdk.framework.common.util;

import android.text.TextUtils;

/**
 * 敏感信息掩码
 */
public class MaskUtils {

    /**
     * 保留手机号的前3位和后4位，中间以*代替，如13812345678 -> 138****5678。
     * 不足8位时原样返回，null返回""。
     */
    public static String maskPhoneNumber(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return "";
        }
        if (phone.length() < 8) {
            return phone;
        }
        StringBuilder sb = new StringBuilder(phone.substring(0, 3));
        // Stars fill positions 3 to length-5: 11 characters give four stars, and 8 give one
        // ("12345678" -> "123*5678").
        for (int i = 3; i < phone.length() - 4; i++) {
            sb.append('*');
        }
        return sb.append(phone.substring(phone.length() - 4)).toString();
    }
}
