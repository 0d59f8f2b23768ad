/*
 * Static helpers for Chinese mobile numbers, file deletion, quote escaping, screen scaling and the
 * running-task list. Every number check funnels into matchesRegex. matchesOperator maps an MCC+MNC
 * string to an Operator through OperatorUtils, then tests the number against that operator's
 * prefix pattern. setOperatorRegex can replace those patterns at runtime, and the replacement
 * holds for every later caller in the process. The two activity checks compare task top activities
 * with cn.uc.paysdk.SDKActivity by class name, ignoring case.
 */
package cn.uc.paysdk.lib.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import cn.uc.paysdk.framework.common.util.OperatorUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneUtil {

    /**
     * Matches a single quote; escapeQuotes doubles each match, so it's becomes it''s.
     */
    private static final Pattern QUOTE_PATTERN = Pattern.compile("'");

    /**
     * 基准设计宽度 480px
     */
    private static final int DESIGN_WIDTH = 480;

    /**
     * 手机号(后11位)
     * 
     * @param mobile
     * @return
     */
    public static String lastElevenDigits(String mobile) {
        try {
            if (TextUtils.isEmpty(mobile)) {
                return "";
            } else if (mobile.length() > 11) {
                // Keeps the last 11 characters: +8613800000000 (14 characters) gives substring(3,
                // 14), which is 13800000000.
                return mobile.substring(mobile.length() - 11, mobile.length());
            }
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        // Values of 11 characters or fewer come back unchanged, including any non-digit
        // characters.
        return mobile;
    }

    /**
     * 是否为1开头的11位手机号
     * 
     * @param mobile
     * @return
     */
    public static boolean isValidMobile(String mobile) {
        // Checks only the shape, a 1 followed by exactly ten digits. So 12345678901 passes here
        // even though no default operator pattern accepts the 12 prefix.
        return matchesRegex(mobile, "^1\\d{10}$");
    }

    // 中国移动、联通、电信
    public static enum Operator {
        CHINA_MOBILE, CHINA_UNICOM, CHINA_TELECOM
    }

    /**
     * The default patterns are a 1, then a two-digit prefix from the list, then eight digits, for
     * 11 digits in all. setOperatorRegex may overwrite them.
     */
    private static String CHINA_MOBILE_REGEX = "^1(34|35|36|37|38|39|44|47|50|51|52|57|58|59|78|82|83|84|87|88)\\d{8}$";
    private static String CHINA_UNICOM_REGEX = "^1(30|31|32|45|55|56|76|85|86)\\d{8}$";
    private static String CHINA_TELECOM_REGEX = "^1(33|53|77|80|81|89)\\d{8}$";

    
    public static void deleteRecursively(String filePath) {
    	if( null == filePath ){ return ; }
    	
    	File fileTemp = new File( filePath );
    	
    	if( null == fileTemp || !fileTemp.exists() ){ return ; }
    	
    	// Children are deleted first because File.delete fails on a non-empty directory. When
    	// listFiles returns null, only the final delete is attempted.
    	if (fileTemp.isDirectory()) {
    		File[] files = fileTemp.listFiles();
			if( null != files ){
				for (int i = 0; i < files.length; i++) {
					deleteRecursively(files[i].toString());
				}
			}
		}
    	
    	// The boolean result is not checked, so the caller cannot tell whether anything remains.
    	fileTemp.delete();
    }
    
    public static String escapeQuotes(String string) {
        return (string == null)
               ? null
               : QUOTE_PATTERN.matcher(string).replaceAll("''");
    }

    /**
     * 以480px为基准尺寸
     * 
     * @param pixel
     *            基础像素值
     * @param screenWidth
     *            屏幕宽度
     * @return
     */
    public static int scaleToScreen(int pixel, int screenWidth) {
        // Multiplies before dividing, so integer truncation happens only once. For example, 30px
        // at width 720 gives 30*720/480 = 45. The product pixel*screenWidth must fit in an int.
        return pixel * screenWidth / DESIGN_WIDTH;
    }

    public static boolean isSdkActivityTop(Context context) {
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only the single task returned by getRunningTasks(1) is inspected. An empty list makes
        // get(0) throw.
        ComponentName cn = manager.getRunningTasks(1).get(0).topActivity;
        String topName = cn.getClassName();
        return topName
                .equalsIgnoreCase("cn.uc.paysdk.SDKActivity");
    }

    public static boolean isSdkActivityRunning(Context context) {
        List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(20);
        boolean isSdkActRunning = false;
        // Scans up to 20 tasks and stops at the first one whose top activity is SDKActivity. An
        // SDKActivity lying below the top of its task is not found.
        for (int i = 0; i < tasks.size(); i++) {
            ComponentName current = tasks.get(i).topActivity;
            if (current.getClassName().equalsIgnoreCase(
                    "cn.uc.paysdk.SDKActivity")) {
                isSdkActRunning = true;
                break;
            }
        }
        return isSdkActRunning;
    }

    /**
     * 设置手机号码的正则运营商
     * 
     * @param operator
     *            CHINA_MOBILE,CHINA_UNICOM ,CHINA_TELECOM
     * @param regex
     *            运营商的手机号码正则
     */
    public static void setOperatorRegex(Operator operator, String regex) {
        // A null or empty regex leaves the current pattern in place. A null operator makes the
        // enum switch throw NullPointerException.
        if (!TextUtils.isEmpty(regex))
            switch (operator) {
            case CHINA_MOBILE:
                CHINA_MOBILE_REGEX = regex;
                break;
            case CHINA_UNICOM:
                CHINA_UNICOM_REGEX = regex;
                break;
            case CHINA_TELECOM:
                CHINA_TELECOM_REGEX = regex;
                break;
            default:
                break;
            }
    }

    /**
     * 手机号码是否和运营商匹配
     * 
     * @param mccmnc
     *            MCC+MNC串
     * @param phone
     *            手机号
     * @return
     */
    public static boolean matchesOperator(String mccmnc, String phone) {
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(mccmnc)) {
            return false;
        } else {
            // getOperator never returns null, so an unrecognised MCC+MNC is tested against the
            // China Mobile pattern.
            Operator operator = getOperator(mccmnc);
            return matchesOperatorRegex(operator, phone);
        }
    }

    /**
     * 手机号码是否和运营商匹配
     * 
     * @param operator
     *            运营商
     * @param mobile
     *            手机号
     * @return
     */
    static boolean matchesOperatorRegex(Operator operator, String mobile) {
        // At most one clause can apply, chosen by operator, and a null operator yields false.
        return (Operator.CHINA_MOBILE == operator && isChinaMobile(mobile))
                || (Operator.CHINA_UNICOM == operator && isChinaUnicom(mobile))
                || (Operator.CHINA_TELECOM == operator && isChinaTelecom(mobile));
    }

    public static Operator getOperator(String mccmnc) {
        Operator operator = Operator.CHINA_MOBILE;
        // Type codes 1, 2 and 3 select mobile, unicom and telecom. Any other code keeps the China
        // Mobile default set above.
        int operatorType = OperatorUtils.getOperatorType(mccmnc);
        switch (operatorType) {
        case 1:
            operator = Operator.CHINA_MOBILE;
            break;
        case 2:
            operator = Operator.CHINA_UNICOM;
            break;
        case 3:
            operator = Operator.CHINA_TELECOM;
            break;
        }
        return operator;
    }

    static boolean isChinaMobile(String mobile) {
        return matchesRegex(mobile, CHINA_MOBILE_REGEX);
    }

    static boolean isChinaUnicom(String mobile) {
        return matchesRegex(mobile, CHINA_UNICOM_REGEX);
    }

    public static boolean isChinaTelecom(String mobile) {
        return matchesRegex(mobile, CHINA_TELECOM_REGEX);
    }

    /**
     * 检查手机号符合正则要求
     * 
     * @param mobile
     * @param regex
     * @return
     */
    static boolean matchesRegex(String mobile, String regex) {
        // A null or empty number or pattern returns false instead of throwing.
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(regex)) {
            return false;
        } else {
            // The pattern is recompiled on every call, and matches() needs the whole string to
            // fit. For example, 13400000000 against the default mobile pattern is 1, then 34, then
            // eight digits, so it is true.
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(mobile);
            return m.matches();
        }
    }

    /**
     * 关闭资源，忽略关闭时的异常
     * 
     * @param res
     */
    public static void closeQuietly(Closeable res) {
        try {
            // For a null res the instanceof test is already false, so nothing is closed. An
            // IOException from close is printed and swallowed.
            if (res instanceof Closeable) {
                if (res != null) {
                    res.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
