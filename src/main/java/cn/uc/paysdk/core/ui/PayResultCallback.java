/*
 * Receives a payment outcome as one of four result codes with a Bundle, plus page-close events.
 */
package cn.uc.paysdk.core.ui;

import android.os.Bundle;

public interface PayResultCallback {
    int RESULT_PENDING = 0;
    int RESULT_SUCCESS = 1;
    int RESULT_FAILURE = 2;
    int RESULT_CLOSE   = 3;

    int TIMEOUT_MILLIS = 40 * 30;

    void handleResult(int resultCode, Bundle params); // 处理支付的异步回调
    void onClose(); // 处理支付页面关闭事件
}
