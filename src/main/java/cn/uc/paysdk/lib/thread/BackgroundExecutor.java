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
                    t.setDaemon(true);
                    return t;
                }
            });

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }

    public static void executeDelayed(Runnable task, long delayMs) {
        EXECUTOR.schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }
}
