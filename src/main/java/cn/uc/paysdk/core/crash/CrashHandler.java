/*
 * Installs one shared handler for uncaught exceptions that logs the stack trace and then passes
 * the crash on. init stores whatever default handler was in place before installing this one;
 * uncaughtException logs, then calls that stored handler or, if none was stored, kills the
 * process.
 */
package cn.uc.paysdk.core.crash;

import android.content.Context;

import cn.uc.paysdk.core.utils.StringUtil;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.lib.logger.Logs;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 自定义的CrashHandler
 */

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static CrashHandler instance = new CrashHandler();

    private Thread.UncaughtExceptionHandler previousHandler;

    private CrashHandler() {

    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Skipping the capture when this handler is already installed keeps a second init call
        // from recording it as its own predecessor.
        if (Thread.getDefaultUncaughtExceptionHandler() != instance) {
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(instance);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Printed before the logging attempt, so the trace still reaches standard error if
        // building or writing the log entry throws.
        ex.printStackTrace();

        try {
            StringWriter errorMsg = new StringWriter();
            ex.printStackTrace(new PrintWriter(errorMsg));
            String s = StringUtil.stripLineBreaks(errorMsg.toString());
            Logs.f(s, PaySdk.logTag);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 交给原有的处理器，没有则直接结束进程
        if (previousHandler != null && previousHandler != instance) {
            previousHandler.uncaughtException(thread, ex);
        } else {
            // With no earlier handler to pass the crash to, the process is ended directly rather
            // than left running.
            android.os.Process.killProcess(android.os.Process.myPid());
        }

    }

}
