/*
 * Process-wide cache that maps a game id to the most recently stored PayParam. putPayParam
 * replaces any earlier entry for the same id. getPayParam falls back to PaySdk.gameId when given
 * an empty id and returns null when nothing is cached.
 */
package cn.uc.paysdk.core.ui;

import android.text.TextUtils;

import cn.uc.paysdk.core.control.PayParam;
import cn.uc.paysdk.framework.common.PaySdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 实现了PayParam的缓存获取机制
 */
public class PayParamCache {
    private static final Map<String, PayParam> payParamMap = new ConcurrentHashMap<String, PayParam>();

    /**
     * 获取缓存里面的PayParam对象
     */
    public static PayParam getPayParam(String gameId){
        if(TextUtils.isEmpty(gameId)){
            // An empty or null id is replaced by PaySdk.gameId before the lookup.
            gameId = PaySdk.gameId;
        }
        return payParamMap.containsKey(gameId) ? payParamMap.get(gameId) : null;
    }

    /**
     * 缓存PayParam
     */
    public static void putPayParam(PayParam param) {
        // Parameters with no game id are ignored and not cached.
        if(param != null && !TextUtils.isEmpty(param.getGameId())){
            synchronized (payParamMap) {
                // The remove and put run while holding a lock on the map object itself.
                if(payParamMap.containsKey(param.getGameId())){
                    payParamMap.remove(param.getGameId());
                }
                payParamMap.put(param.getGameId(), param);
            }
        }
    }
}
