/*
 * Runs order requests from a PayRequestService on a background thread and delivers the outcome to
 * listeners on a dedicated HandlerThread. sendRequest keys each request in requestReceivers; a
 * second call with an equal request while the first is in flight only adds its listener, so one
 * network call serves them all. The worker posts a message to that request's RequestReceiver,
 * whose handleMessage removes the map entry and calls each ListenerHolder: what 1 means success
 * and reaches onResult, and any other what is an error code passed to onError. cancelAll and the
 * removeListener methods detach queued messages or listeners before delivery.
 */
package cn.uc.paysdk.core.service;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import cn.uc.paysdk.core.order.PayRequestService;
import cn.uc.paysdk.core.order.RequestFactory;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.framework.common.util.NetworkUtil;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.thread.BackgroundExecutor;

import java.io.IOException;
import java.util.Collections;
import java.util.EventListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class APIServiceManager {
    private final static String TAG = "APIServiceManager";
    private static APIServiceManager instance = null;
    /** Changed from the app thread and from the handler thread, so a concurrent map. */
    private final ConcurrentHashMap<PayRequestService, RequestReceiver> requestReceivers = new ConcurrentHashMap<PayRequestService, RequestReceiver>();
    /**
     * Single thread whose Looper runs every RequestReceiver, so results reach listeners off the
     * caller's thread.
     */
    private HandlerThread handlerThread;

    private APIServiceManager() {
        handlerThread = new HandlerThread("handler_thread");
        handlerThread.start();
    }

    /**
     * Synchronized lazy creation, so the HandlerThread is created and started once per process.
     */
    public synchronized static APIServiceManager getInstance() {
        if (instance == null) {
            instance = new APIServiceManager();
        }
        return instance;
    }

    public void cancelAll() {
        if (handlerThread != null) {
            handlerThread.interrupt();
        }

        if (requestReceivers != null && !requestReceivers.isEmpty()) {
            Iterator<RequestReceiver> iterator = requestReceivers.values().iterator();
            while (iterator.hasNext()) {
                // Removes only messages already queued on each receiver; a worker still running
                // keeps its own reference to its receiver and can post a result later.
                iterator.next().removeCallbacksAndMessages(null);
            }
            requestReceivers.clear();
        }
    }

    public final void sendRequest(int requestType, Bundle parameter, RequestListener listener) {
        // Without network the call returns silently: no request is made and the listener is never
        // called.
        if (NetworkUtil.isNetworkAvailable(PaySdk.appContext)) {
            final PayRequestService request = RequestFactory.createRequest(requestType, parameter);
            // parameter is checked only after RequestFactory.createRequest has already received
            // it.
            if (request == null || parameter == null) {
                throw new IllegalArgumentException("Request和parameter不能为空!");
            }
            // containsKey relies on PayRequestService's equals and hashCode to spot a request
            // already in flight.
            if (requestReceivers.containsKey(request)) {
                // 请求已存在
                addListener(listener, request);
            } else {
                // 创建新的请求
                final RequestReceiver requestReceiver = new RequestReceiver(handlerThread.getLooper(), request);
                // The receiver is registered before the listener is added and before the worker
                // starts, so addListener finds it and no result can arrive before the entry
                // exists.
                requestReceivers.put(request, requestReceiver);
                addListener(listener, request);
                final String gameid = parameter.getString("gameID");
                final String sence = parameter.getString("scene");
                final String buyDetail = parameter.getString("buy_detail");
                // order_amt is read as a double and sent in string form, e.g. 6.0 becomes "6.0"; a
                // missing key gives 0.0.
                final String amount = parameter.getDouble("order_amt") + "";
                BackgroundExecutor.execute(new Runnable() {
                    public void run() {
                        try {
                            String data = request.requestOrder(gameid, sence, buyDetail, amount);
                            sendResult(requestReceiver, data);
                        } catch (ClientProtocolException e) {
                            // Failures become message.what: -257 for protocol and I/O errors, -258
                            // for JSON errors and 0 for SDKError and everything else; none equals
                            // 1, so RequestReceiver treats them all as errors.
                            sendError(requestReceiver, -257, e.getMessage());
                            e.printStackTrace();
                        } catch (SDKError e) {
                            sendError(requestReceiver, 0, e.getMessage());
                            e.printStackTrace();
                        } catch (IOException e) {
                            sendError(requestReceiver, -257, e.getMessage());
                            e.printStackTrace();
                        } catch (JSONException e) {
                            sendError(requestReceiver, -258, e.getMessage());
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            sendError(requestReceiver, 0, e.getMessage());
                            e.printStackTrace();
                        } catch (Exception e) {
                            sendError(requestReceiver, 0, e.getMessage());
                            e.printStackTrace();
                        }
                    }

                    private void sendResult(RequestReceiver receiver, String data) {
                        if (receiver != null) {
                            Message msg = requestReceiver.obtainMessage();
                            msg.what = 1;
                            msg.obj = data;
                            msg.sendToTarget();
                        }
                    }

                    private void sendError(RequestReceiver receiver, int statusCode, String msgString) {
                        if (receiver != null) {
                            Message msg = receiver.obtainMessage();
                            msg.what = statusCode;
                            msg.obj = msgString;
                            msg.sendToTarget();
                        }
                    }
                });
            }
        }
    }

    /**
     * Does nothing for a null listener; once the request has been delivered its receiver is gone
     * from the map, so the listener is silently dropped.
     */
    public final void addListener(RequestListener listener, PayRequestService request) {
        if (listener != null) {
            if (request == null) {
                throw new IllegalArgumentException("Request cannot be null.");
            }
            RequestReceiver requestReceiver = requestReceivers.get(request);
            if (requestReceiver != null) {
                // Holders compare by listener hash, so adding the same listener twice to one
                // request keeps a single holder.
                requestReceiver.addHolder(new ListenerHolder(listener));
            }
        }
    }

    public final void removeListener(RequestListener listener) {
        // A null request makes removeListenerForRequest scan every pending request.
        removeListenerForRequest(listener, null);
    }

    public final void removeListenerForRequest(RequestListener listener, PayRequestService request) {
        if (listener != null) {
            // A fresh holder can find the stored one because equality uses the listener's hash,
            // not object identity.
            ListenerHolder holder = new ListenerHolder(listener);
            if (request != null) {
                RequestReceiver requestReceiver = requestReceivers.get(request);
                if (requestReceiver != null) {
                    requestReceiver.removeHolder(holder);
                }
            } else {
                for (RequestReceiver requestReceiver : requestReceivers.values()) {
                    requestReceiver.removeHolder(holder);
                }
            }
        }
    }

    public interface RequestListener extends EventListener {
        public void onResult(PayRequestService requestService, String result);

        public void onError(PayRequestService requestService, String result, int resultCode, int errorType, String errMsg);
    }

    /**
     * Wraps a listener so it can sit in a hash set and be called at most once.
     */
    private class ListenerHolder {
        private final int listenerHash;
        private RequestListener listener;

        public ListenerHolder(RequestListener listener) {
            this.listener = listener;
            // The hash is fixed at creation; the +31 offset is the same for every holder, so it
            // does not change which holders match.
            listenerHash = listener.hashCode() + 31;
        }

        public void notifyResult(PayRequestService requestService, int resultCode, String resultData, int errorType, String errMsg) {
            requestReceivers.remove(requestService);
            if (listener != null) {
                // resultCode 0 means failure and goes to onError with the error code as errorType;
                // any other code goes to onResult.
                if (resultCode == 0) {
                    listener.onError(requestService, resultData, resultCode, errorType, errMsg);
                } else {
                    listener.onResult(requestService, resultData);
                }
                // Clearing the listener makes a repeat call only log a warning, and a holder in
                // this state no longer equals any other holder, so removeHolder cannot find it.
                listener = null;
            } else {
                Logs.w(TAG, "RequestListener reference is null!" + requestService.hashCode());
            }
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof ListenerHolder) {
                ListenerHolder oHolder = (ListenerHolder) o;
                if (listener != null &&
                        oHolder.listener != null &&
                        listenerHash == oHolder.listenerHash) {
                    return true;
                }
                return false;
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            return listenerHash;
        }
    }

    /**
     * Per-request handler on the shared HandlerThread, holding the listener holders for that one
     * request.
     */
    @SuppressLint("HandlerLeak")
    private class RequestReceiver extends Handler {
        private final Set<ListenerHolder> listenerHolders;
        private final PayRequestService request;

        public RequestReceiver(Looper looper, PayRequestService request) {
            super(looper);
            this.request = request;
            // The set is synchronized, and the explicit locks also guard iteration in
            // handleMessage, so listeners added from other threads wait until delivery finishes.
            listenerHolders = Collections.synchronizedSet(new HashSet<ListenerHolder>());
        }

        public void addHolder(ListenerHolder listenerHolder) {
            synchronized (listenerHolders) {
                listenerHolders.add(listenerHolder);
            }
        }

        public void removeHolder(ListenerHolder listenerHolder) {
            synchronized (listenerHolders) {
                listenerHolders.remove(listenerHolder);
            }
        }

        @Override
        public void handleMessage(Message message) {
            // The entry is removed before listeners run, so a new sendRequest with an equal
            // request starts a fresh call instead of joining this finished one.
            requestReceivers.remove(request);
            String data = (String) message.obj;
            switch (message.what) {
                // what 1 is the success message from sendResult, and obj carries the response
                // data.
                case 1:
                    synchronized (listenerHolders) {
                        for (ListenerHolder listenerHolder : listenerHolders) {
                            listenerHolder.notifyResult(request, 1, data, 0, "");
                        }
                    }
                    break;
                // Any other what is an error code, passed on as errorType with obj as the message;
                // for example a JSONException arrives as what -258 and reaches onError with
                // errorType -258 and a null result.
                default:
                    synchronized (listenerHolders) {
                        for (ListenerHolder listenerHolder : listenerHolders) {
                            listenerHolder.notifyResult(request, 0, null, message.what, data);
                        }
                    }
                    break;
            }
        }
    }
}
