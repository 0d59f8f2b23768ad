/*
 * Small string helpers for parsing integers, checking and formatting money amounts, stripping
 * breaks and matching keywords. isValidAmount first checks the text against a
 * digits-with-optional-decimal pattern. It then normalizes the text with formatAmount (Double
 * parsing, then AmountFormatter to two places) and requires the result to be above zero through
 * isPositiveAmount.
 */
package cn.uc.paysdk.core.utils;

import android.text.TextUtils;

import java.util.Locale;

/**
 * String相关工具类
 * 
 */
public class StringUtil {

    /**
     * 尝试将字符串解析为整形，若解析异常返回-1表示
     * 
     * @param str
     *            字符串型整数
     * @return 解析为整形
     */
    public static int parseIntOrDefault(String str) {
        try {
            // Any failure, such as null or "12.5", returns -1, which looks the same as
            // successfully parsing "-1".
            return Integer.parseInt(str);
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * 
     * 判断金额是否是大于0
     * 
     * @param amount
     *            判断金额
     * @return 是否是大于0
     */
    public static boolean isPositiveAmount(String amount) {
        boolean result = false;
        try {
            float orderAmt = Float.parseFloat(amount);
            if (orderAmt > 0) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 判断是否为合法的正数金额
     * 
     * @param amount
     *            充值金额字符串
     * @return 是否是金额
     */
    public static boolean isValidAmount(String amount) {
        // Accepts "5", ".5" and "0.50" but rejects "5.", "-1" and "1e3". A null amount throws
        // here.
        boolean result = amount.matches("[0-9]*\\.?[0-9]+");
        if (result) {
            String am = formatAmount(amount);
            return isPositiveAmount(am);
        }
        return result;
    }

    /**
     * 格式化支付金额
     */
    public static String formatAmount(String orderAmt) {
        // Null or empty input gives "0.0"; other non-numeric text makes Double.parseDouble throw
        // NumberFormatException.
        if (TextUtils.isEmpty(orderAmt)) {
            return "0.0";
        }
        Double amount = Double.parseDouble(orderAmt);
        return AmountFormatter.format(String.valueOf(amount), true, 2);
    }

    public static String stripLineBreaks(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            // Only \n and \t are removed; other characters such as \r remain.
            msg = msg.replace("\n", "");
            msg = msg.replace("\t", "");
        } else {
            return "";
        }
        return msg;
    }
    
    /**
     * 判断字符串是否与数组中任一字符串相同（忽略大小写）
     */
    public static boolean containsIgnoreCase(String s,String[] keywords){
        // A null s throws at the first keyword, and an empty keywords array returns false.
        for (String keyword : keywords) {
            if(s.equalsIgnoreCase(keyword)){
                return true;
            }
        }
        return false;
    }
}
