/*
 * Keeps a process-wide registry of receivers and their filters. send picks the receivers whose
 * filter has the intent's action and posts one task that calls them in turn on the main looper, so
 * delivery is always asynchronous, even when send is called on the main thread.
 */
package cn.uc.paysdk.framework.log.block;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * In-process broadcasts: receivers registered here get the intents sent here, on the main thread.
 */
public class BroadcastManager {
    private static BroadcastManager instance;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Insertion order is delivery order; registering a receiver again replaces its filter without
     * moving it.
     */
    private final Map<BroadcastReceiver, IntentFilter> receivers = new LinkedHashMap<BroadcastReceiver, IntentFilter>();

    private BroadcastManager(Context context) {
        this.context = context;
    }

    public static synchronized BroadcastManager getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is kept; later calls ignore their argument.
            instance = new BroadcastManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public synchronized void register(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.put(receiver, filter);
    }

    public synchronized void unregister(BroadcastReceiver receiver) {
        receivers.remove(receiver);
    }

    public void send(final Intent intent) {
        final List<BroadcastReceiver> targets = new ArrayList<BroadcastReceiver>();
        // Matching receivers are copied under the lock so onReceive runs unlocked; a receiver
        // unregistered after this copy still gets the intent.
        synchronized (this) {
            for (Map.Entry<BroadcastReceiver, IntentFilter> e : receivers.entrySet()) {
                // Only actions are matched; the filter's categories, types and data are not
                // checked.
                if (e.getValue().hasAction(intent.getAction())) {
                    targets.add(e.getKey());
                }
            }
        }
        if (targets.isEmpty()) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (BroadcastReceiver receiver : targets) {
                    receiver.onReceive(context, intent);
                }
            }
        });
    }
}
