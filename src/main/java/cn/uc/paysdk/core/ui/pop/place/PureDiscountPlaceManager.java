/*
 * Shows the same not-supported result toast from both pay overloads and never changes a view. The
 * text matches UnsupportedPlaceManager's, so the user cannot tell the two apart.
 */
package cn.uc.paysdk.core.ui.pop.place;

import android.content.Context;

import cn.uc.paysdk.core.control.PayController;
import cn.uc.paysdk.core.ui.payindex.PayUiUtils;

public class PureDiscountPlaceManager implements PlaceManager {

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
