/*
 * Handles the three OPERATOR_* methods and acts only when AppConfig.sdkMode is SELF. If either Jy2
 * channel check is true, the router goes to view id 10. Otherwise PayController.resumePay runs and
 * then the SDK activity is finished. Any other mode, null included, shows the not-supported toast.
 */
package cn.uc.paysdk.core.ui.pop.place;

import android.content.Context;

import cn.uc.paysdk.core.control.PayController;
import cn.uc.paysdk.core.control.PayCtrlOper;
import cn.uc.paysdk.core.control.SdkViewCtrl;
import cn.uc.paysdk.core.ui.pop.PayViewRouter;
import cn.uc.paysdk.core.ui.payindex.PayUiUtils;
import cn.uc.paysdk.lib.config.AppConfig;

/**
 * 自有渠道方式管理器
 *
 */
public class SelfPayPlaceManager implements PlaceManager {

    @Override
    public void pay(Context context, String payType) {
        if ("SELF".equals(AppConfig.sdkMode)) {
            if (PayCtrlOper.isJy2SmsChannel()
                    || PayCtrlOper.isJy2LongCodeChannel()) {
                // Calls switchView directly, so it does not depend on the loading view being
                // current.
                PayViewRouter.switchView(
                        10, null);
            } else {
                PayController.resumePay();
                SdkViewCtrl.getInstance().finishActivity();
            }
        } else {
            PayUiUtils.showResultToast(context,
                    "抱歉，暂不支持该方式", false);
        }
    }

    @Override
    public void pay(Context context, String payType, PayController.PayCallback cb) {
        pay(context, payType);
    }
}
