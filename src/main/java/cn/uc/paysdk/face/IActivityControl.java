/*
 * Lets the activity hosting an SDK page receive the listener that it reports status-coded events
 * to.
 */
package cn.uc.paysdk.face;

import android.os.Bundle;

import cn.uc.paysdk.face.listener.CallbackListener;

/**
 * SDK界面所在的Activity实现此接口，把界面事件按状态码交给SDK。
 */
public interface IActivityControl {

    void setListener(CallbackListener<Boolean, Bundle> listener);
}
