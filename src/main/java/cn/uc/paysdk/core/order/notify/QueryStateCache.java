/*
 * Holds static, process-wide query state: a retry counter with a limit of 3, per-gameId
 * AuthResponse entries in a ConcurrentHashMap, and a listener holder.
 */
package cn.uc.paysdk.core.order.notify;

import cn.uc.paysdk.core.order.AuthResponse;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class QueryStateCache {

    public static int retryCount = 0;
    public static final int MAX_RETRY = 3;

    public static Map<String, AuthResponse> responseCache = new ConcurrentHashMap<String, AuthResponse>();

    public static cn.uc.paysdk.lib.listener.ListenerHolder listenerHolder;

    /**
     * A gameId with no cached response counts as done; otherwise the answer is that response's
     * isClientNotify flag.
     */
    public static boolean isQueryDone(String gameId){
        AuthResponse response = responseCache.get(gameId);
        if(response == null) {
            return true;
        }
        return response.isClientNotify();
    }
}
