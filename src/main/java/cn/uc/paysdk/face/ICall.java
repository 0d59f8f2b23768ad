package cn.uc.paysdk.face;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.paysdk.face.commons.SDKCallbackListener;

/**
 * 游戏调用SDK接口的入口，每个接口由一个Commander实现。
 */
public interface ICall {

    /**
     * @param apiName 接口名
     * @param params 接口参数
     * @param activity 调用方Activity
     * @param sdkListener 结果回调
     * @return 同步结果，可为null
     */
    Bundle call(Commands apiName, Bundle params, Activity activity, SDKCallbackListener sdkListener);
}
