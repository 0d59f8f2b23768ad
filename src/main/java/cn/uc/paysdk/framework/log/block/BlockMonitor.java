/*
 * Watches for main-thread stalls for the SDK's log: a loop samples the main thread's stack about
 * every 1.5 seconds and keeps the latest samples, while a receiver registered in the constructor
 * hears stall broadcasts carrying start and finish times. For each broadcast the first kept sample
 * inside that window is looked up, and if its stack mentions cn.uc.paysdk it goes to
 * Logger.logDuration with the stall length and the top activity's name. The caller must start the
 * thread; stopMonitoring ends the loop and unregisters the receiver.
 */
package cn.uc.paysdk.framework.log.block;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.text.TextUtils;

import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.common.util.ActivityUtils;
import cn.uc.paysdk.framework.log.Logger;

import java.util.concurrent.CopyOnWriteArrayList;

public class BlockMonitor extends Thread {
    private static final int MAX_BLOCKS = 64;
    /**
     * Volatile so the flag set by stopMonitoring on another thread is seen by the loop; it is what
     * ends the loop, since interrupts are caught and ignored.
     */
    private volatile boolean stopped = false;
    private BroadcastReceiver receiver;
    private Context context;
    private long lastTickTime = 0;
    /**
     * Copy-on-write, so the receiver iterates a snapshot while run adds and removes samples.
     */
    private CopyOnWriteArrayList<BlockInfo> blocks = new CopyOnWriteArrayList();

    public BlockMonitor(Context context) {
        this.context = context;
        BroadcastManager bm = BroadcastManager.getInstance(context);
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // Missing extras read as 0; with both 0 only a sample stamped 0 could match,
                    // so nothing is logged.
                    long end = intent.getLongExtra("block_finish_time", 0);
                    long start = intent.getLongExtra("block_happen_time", 0);
                    // Example: happen 10000, finish 13000, samples at 9500, 11000 and 12500: the
                    // 11000 sample is picked and 3000 ms is logged.
                    BlockInfo block = BlockMonitor.this.findBlock(end, start);
                    // Only blocks whose main thread stack passes through the SDK are reported.
                    if (block != null) {
                        if (!TextUtils.isEmpty(block.stack) && block.stack.contains("cn.uc.paysdk")) {
                            long duration = end - start;
                            String activityName = ActivityUtils.getTopActivity(BlockMonitor.this.context);

                            // logDuration queues the work on the Logger executor, so the receiver
                            // does no formatting or writing itself.
                            Logger.logDuration(activityName, duration, block.stack, true, PaySdk.logTag);
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        };
        bm.register(this.receiver, new IntentFilter("com.ninegame.apmsdk.log.blockcanary"));
    }

    @Override
    public void run() {
        super.run();
        while (!this.stopped) {
            try {
                long now = System.currentTimeMillis();
                // Samples the main thread stack every 1.5 seconds, keeping the latest samples only.
                if (now - this.lastTickTime > 1500) {
                    this.lastTickTime = System.currentTimeMillis();
                    BlockInfo block = new BlockInfo();
                    block.time = this.lastTickTime;
                    block.stack = formatStack(Looper.getMainLooper().getThread().getStackTrace());
                    this.blocks.add(block);
                }
                // Past 64 entries the oldest sample is dropped, one per pass; at one sample per
                // 1.5 s that keeps about 96 s of history.
                if (this.blocks.size() > 64) {
                    this.blocks.remove(0);
                }
                // The 100 ms poll keeps each sample within about 0.1 s of the 1.5 s mark.
                Thread.sleep(100);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Returns the earliest kept sample in [start, end] inclusive, or null; a stall shorter than
     * the gap between samples may contain none.
     */
    private BlockInfo findBlock(long end, long start) {
        synchronized (this) {
            for (BlockInfo block : this.blocks) {
                if (block.time >= start && block.time <= end) {
                    return block;
                }
            }
            return null;
        }
    }

    /**
     * Concatenates each frame's toString; a null or empty stack gives an empty string.
     */
    private String formatStack(StackTraceElement[] stack) {
        StringBuilder builder = new StringBuilder();
        if (stack != null && stack.length > 0) {
            for (int i = 0; i < stack.length; i++) {
                builder.append("");
                builder.append(stack[i].toString());
            }
        }
        return builder.toString();
    }

    /**
     * A finished Thread cannot be started again, so resuming needs a new BlockMonitor.
     */
    public void stopMonitoring() {
        try {
            this.stopped = true;
            BroadcastManager.getInstance(this.context).unregister(this.receiver);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
