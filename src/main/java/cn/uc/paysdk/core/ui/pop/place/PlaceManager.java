package cn.uc.paysdk.core.ui.pop.place;

import android.content.Context;

import cn.uc.paysdk.core.control.PayController;

/**
 * 支付方式管理器
 */
public interface PlaceManager {

    /**
     * 启动支付方式
     *
     * @param payType 支付方式
     */
    public void pay(Context context, String payType);

    /**
     * 启动支付方式，带回调
     *
     * @param payType 支付方式
     */
    public void pay(Context context, String payType, PayController.PayCallback cb);

}
