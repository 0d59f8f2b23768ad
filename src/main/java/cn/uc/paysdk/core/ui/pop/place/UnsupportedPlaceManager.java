/*
 * Fallback that PopPayPlaceCtrl uses for any pay type name missing from its map. Both overloads
 * only show the not-supported result toast, change no view and never invoke the callback.
 */
package cn.uc.paysdk.core.ui.pop.place;

import android.content.Context;

import cn.uc.paysdk.core.control.PayController;
import cn.uc.paysdk.core.ui.payindex.PayUiUtils;

/**
 * 该支付方式不支持的提示
 */
public class UnsupportedPlaceManager implements PlaceManager {

    @Override
    public void pay(Context context, String payType) {
        PayUiUtils.showResultToast(context,
                "抱歉，暂不支持该方式", false);
    }

    @Override
    public void pay(Context context, String payType, PayController.PayCallback cb) {
        PayUiUtils.showResultToast(context,
                "抱歉，暂不支持该方式", false);
    }
}
