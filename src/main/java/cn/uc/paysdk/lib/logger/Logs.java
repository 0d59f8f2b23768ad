/*
 * A static logging front end that forwards tag, message and detail records to Logger under the
 * fixed module "Core". It adds the current game id where callers leave it out. Deferred, immediate
 * and action records are dropped when the shared business-line id equals "PP", ignoring case. The
 * error, warning, debug, crash and aPP paths call Logger with no such check. trace captures the
 * calling frame's class and method with a timestamp, passes them to TraceInfo.save under the
 * thread name, and echoes them to Android's debug log.
 */
package cn.uc.paysdk.lib.logger;

import android.annotation.SuppressLint;
import android.util.Log;

import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.common.util.TraceInfo;
import cn.uc.paysdk.framework.log.Logger;
import cn.uc.paysdk.lib.protocol.IShareVarsOperater;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;

/**
 *
 * PP充值也是使用的Logs进行打印日志，屏蔽了远程日志上传功能
 */
public class Logs {

    private static final String MODULE = "Core";

    @SuppressLint("SimpleDateFormat")
    private static String formatDate(Date date) {
        String str = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(str);

        return sdf.format(date);
    }

    public static void logWithGameId(String Tag, String message, String detail) {
        logDeferred(Tag, message, detail, PaySdk.gameId);
    }

    /**
     * Both trace and traceRecord lock on the Logs class, so trace records from different threads
     * are built and written one at a time.
     */
    public static synchronized void trace(String msg) {
        /** 方法登入栈 */
        String threadName;

        String methodName;
        threadName = Thread.currentThread().getName();
        Thread thread = Thread.currentThread();

        // Frame 3 is taken as the caller of trace. Any wrapper method placed between the caller
        // and trace would shift which class and method get recorded.
        String className = thread.getStackTrace()[3].getClassName();

        methodName = thread.getStackTrace()[3].getMethodName();

        traceRecord(threadName, className, methodName, msg);
    }

    private static synchronized void traceRecord(String threadName,
            String className, String methodName, String msg) {
        TraceInfo json = new TraceInfo();

        try {
            json.setClassName(className);
            json.setMethodName(methodName);
            json.setRemark(msg);
            json.setTime(formatDate(new Date()));

            // If a setter or save throws JSONException, the record is not saved, but the debug log
            // line below is still written.
            TraceInfo.save(threadName, json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Produces a line such as [main],[com.example.Foo]-[bar]-[msg] under the tag "trace".
        Log.d("trace", String.format("[%s],[%s]-[%s]-[%s]", threadName, className, methodName, msg));
    }

    public static void sendLog(String Tag, String message, boolean flag, String gameID) {
        //如果PP充值，则不做处理
        if("PP".equalsIgnoreCase(IShareVarsOperater.getGAME_BIZ_ID())){
            return;
        }else{
            // Sent at once with the caller's flag and game id. The PP check above reads the
            // business-line id at call time.
            Logger.logEventNow(Tag, MODULE, message, flag, gameID);
        }
    }

    public static void logDeferred(String Tag, String message, String detail, String gameID) {
        // Always passes flag false, and the PP filter applies through logInternal.
        logInternal(Tag, message, detail, false, gameID);
    }

    private static void logInternal(String Tag, String message, String detail, boolean flag, String gameID) {
        //如果PP充值，则不做处理
        if("PP".equalsIgnoreCase(IShareVarsOperater.getGAME_BIZ_ID())){
            return;
        }else{
            Logger.logDetail(Tag, MODULE, message, detail, flag, gameID);
        }
    }

    public static void aPP(String Tag, String message, String detail, String gameID) {
        // Makes the same Logger call that logDeferred ends in, but without the PP check, so these
        // records are forwarded for PP too.
        Logger.logDetail(Tag, MODULE, message, detail, false, gameID);
    }

    public static void e(String Tag, int error, String message, String gameID) {
        // Error records with a numeric code go to Logger with no PP check.
        Logger.logStatusCode(Tag, MODULE, error, message, gameID);
    }

    public static void e(String Tag, int error, String message, boolean send, String gameID) {
        // Like the overload above, but the caller decides through send whether the coded error is
        // sent.
        Logger.logCodeSend(Tag, MODULE, error, message, send, gameID);
    }

    public static void f(String stack, String gameID) {
        // Java crash stacks are sent at once under the tag "JAVA" with an empty module, bypassing
        // the PP check.
        Logger.logSendNow("JAVA", "", stack, false, gameID);
    }

    public static void fn(String dump, String gameID) {
        // Native dumps take the same path as f, under the tag "JNI".
        Logger.logSendNow("JNI", "", dump, false, gameID);
    }

    public static void d(String Tag, String message) {
        Logger.logDebug(Tag, MODULE, message);
    }

    public static void w(String Tag, String message) {
        Logger.logWarn(Tag, MODULE, message);
    }

    public static void w(String Tag, int error, String message) {
        Logger.logWarnCode(Tag, MODULE, error, message);
    }

    /**
     * An action/stat record "Tag, action, key=value&..." of the current game. Like sendLog it is
     * not sent for PP.
     */
    public static void action(String Tag, String action, String content) {
        if ("PP".equalsIgnoreCase(IShareVarsOperater.getGAME_BIZ_ID())) {
            return;
        }
        // Unlike sendLog, the action string fills the module slot, and the game id always comes
        // from PaySdk.gameId.
        Logger.logEventNow(Tag, action, content, false, PaySdk.gameId);
    }
}
