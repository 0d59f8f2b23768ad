/*
 * Wraps a listener and forwards both callbacks to it, logging each call and swallowing any
 * Throwable the wrapped listener throws so it never reaches the SDK code that called the proxy.
 * With a null wrapped listener, both methods only log.
 */
package cn.uc.paysdk.core.commons;

import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.lib.logger.Logs;

/**
 * 回调接口SDKCallbackListener的代理类，负责捕获回调接口逻辑中的异常
 * 
 */
public class SDKCallbackProxy implements SDKCallbackListener {

    /**
     * 日志Tag
     */
    private static final String SDK_CALLBACK_PROXY_TAG = "SDKCallbackProxy";

    /**
     * CP实现的回调接口对象
     */
    private SDKCallbackListener listener;

    /**
     * 构造函数
     * 
     * @param listener 回调接口
     */
    public SDKCallbackProxy(SDKCallbackListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccessful(int statusCode, Response response) {
        try {
            Logs.d(SDK_CALLBACK_PROXY_TAG, "==onSuccessful==");
            if (listener != null) {
                listener.onSuccessful(statusCode, response);
            }
        } catch (Throwable t) {
            Logs.d(SDK_CALLBACK_PROXY_TAG, t.getMessage());
            // On failure the exception message is written into the response passed in, so the
            // caller can read it after onSuccessful returns.
            if (response != null) {
                response.setMessage(t.getMessage());
            }
        }
    }

    @Override
    public void onErrorResponse(SDKError error) {

        try {
            Logs.d(SDK_CALLBACK_PROXY_TAG, "==onErrorResponse==");
            if (listener != null) {
                listener.onErrorResponse(error);
            }        
        } catch (Throwable t) {
            Logs.d(SDK_CALLBACK_PROXY_TAG, t.getMessage());
        }
    }

}
