package cn.uc.paysdk.framework.log.block;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Printer;

/**
 * Set as the main looper's message logging: times each dispatched message and, when one blocks
 * the main thread too long, broadcasts the block so that BlockMonitor (started here, sampling the
 * main thread's stack) can report it.
 */
public class LooperMessageLogger implements Printer {
    static final String ACTION_BLOCK = "com.ninegame.apmsdk.log.blockcanary";
    private static final long BLOCK_THRESHOLD_MS = 2000;

    private final Context context;
    private final BlockMonitor monitor;
    private long startTime = 0;

    public LooperMessageLogger(Context context) {
        this.context = context;
        this.monitor = new BlockMonitor(context);
        this.monitor.setDaemon(true);
        this.monitor.start();
    }

    @Override
    public void println(String x) {
        if (x == null) {
            return;
        }
        if (x.startsWith(">>>>>")) {
            startTime = System.currentTimeMillis();
        } else if (x.startsWith("<<<<<") && startTime > 0) {
            long end = System.currentTimeMillis();
            if (end - startTime >= BLOCK_THRESHOLD_MS) {
                Intent intent = new Intent(ACTION_BLOCK);
                intent.putExtra("block_happen_time", startTime);
                intent.putExtra("block_finish_time", end);
                BroadcastManager.getInstance(context).send(intent);
            }
            startTime = 0;
        }
    }

    public void stop() {
        if (Looper.getMainLooper() != null) {
            Looper.getMainLooper().setMessageLogging(null);
        }
        monitor.stopMonitoring();
    }
}
