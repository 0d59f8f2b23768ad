/*
 * Runs SDK tasks, now or after a delay, on one shared scheduled pool of up to four daemon threads
 * named paysdk-bg-1, paysdk-bg-2 and so on. Each task is wrapped so that a failure reaches the
 * thread's uncaught-exception handler.
 */
package cn.uc.paysdk.lib.thread;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * SDK共用的后台线程池
 */
public class BackgroundExecutor {

    private static final AtomicInteger THREAD_COUNT = new AtomicInteger();

    private static final ScheduledExecutorService EXECUTOR = Executors.newScheduledThreadPool(4,
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "paysdk-bg-" + THREAD_COUNT.incrementAndGet());
                    // Daemon threads do not keep the JVM from exiting while tasks wait.
                    t.setDaemon(true);
                    return t;
                }
            });

    public static void execute(Runnable task) {
        EXECUTOR.execute(reportingErrors(task));
    }

    public static void executeDelayed(Runnable task, long delayMs) {
        // A zero or negative delay runs the task as soon as a thread is free.
        EXECUTOR.schedule(reportingErrors(task), delayMs, TimeUnit.MILLISECONDS);
    }

    /**
     * The pool keeps a task's exception inside its Future; this hands it to the thread's
     * uncaught-exception handler instead, as a plain thread would.
     */
    private static Runnable reportingErrors(final Runnable task) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Throwable e) {
                    Thread thread = Thread.currentThread();
                    // The handler is the thread's own or, if none is set, its thread group. The
                    // error is not rethrown, so the worker goes on to the next task.
                    thread.getUncaughtExceptionHandler().uncaughtException(thread, e);
                }
            }
        };
    }
}
