/*
 * Routes a pay type name to the manager that starts it. A static map, filled once when the class
 * initializes, links PayMethod names to shared manager instances, so several names reuse one
 * object: four names go to alipayManager, two to h5Manager and three to operatorManager.
 * startPlace checks the network unless the method is an operator one. dispatchPlace then looks the
 * name up and falls back to unsupportedManager for names not in the map. Each startPlace overload
 * calls the dispatchPlace overload with the same parameters.
 */
package cn.uc.paysdk.core.ui.pop.place;

import android.content.Context;
import android.widget.Toast;

import cn.uc.paysdk.core.control.PayController;
import cn.uc.paysdk.core.control.PayCtrlFilter;
import cn.uc.paysdk.core.model.PayMethod;
import cn.uc.paysdk.core.order2.UPayPlaceManager;
import cn.uc.paysdk.framework.common.util.NetworkUtil;
import cn.uc.paysdk.lib.logger.Logs;

import java.util.HashMap;
import java.util.Map;

/**
 * 弹窗支付方式调用到execute处逻辑
 */
public class PopPayPlaceCtrl {

    private static final String TAG = "PopPayPlaceCtrl";

    /**
     * Keys are PayMethod getName strings. A put with a name already present replaces the earlier
     * manager, so the later entry in the static block wins.
     */
    private static final Map<String, PlaceManager> placeManagers = new HashMap<String, PlaceManager>();

    /**
     * Each manager is a single instance shared by every call and by every name mapped to it.
     */
    private static final PlaceManager unsupportedManager = new UnsupportedPlaceManager();
    private static final PlaceManager alipayManager = new AlipayPlaceManager();
    /**
     * WECHAT maps to PureDiscountPlaceManager, which only toasts unsupported. PURE_DISCOUNT maps
     * to order2.PureDiscountPlaceManager.
     */
    private static final PlaceManager wechatManager = new PureDiscountPlaceManager();
    private static final PlaceManager operatorManager = new SelfPayPlaceManager();
    private static final PlaceManager h5Manager = new H5PlaceManager();
    private static final PlaceManager nowPayManager = new NowPayPlaceManager();
    private static final PlaceManager bankManager = new QueryPlaceManager();
    private static final PlaceManager discountManager = new cn.uc.paysdk.core.order2.PureDiscountPlaceManager();
    private static final PlaceManager upointerManager = new UPayPlaceManager();

    static {
        // 支付宝
        placeManagers.put(PayMethod.ALIPAY_207.getName(), alipayManager);
        // 支付宝网银
        placeManagers.put(PayMethod.ALIPAY_BANK.getName(), alipayManager);
        // 支付宝
        placeManagers.put(PayMethod.ALIPAY_211.getName(), alipayManager);
        // 花呗
        placeManagers.put(PayMethod.HUABEI.getName(), alipayManager);
        //微信
        placeManagers.put(PayMethod.WECHAT.getName(), wechatManager);
        //微信SDK支付
        placeManagers.put(PayMethod.NOW_WECHAT_SDK.getName(), nowPayManager);
        //网银
        placeManagers.put(PayMethod.BANK.getName(), bankManager);
        //微信H5
        placeManagers.put(PayMethod.WECHAT_H5PAY.getName(), h5Manager);
        //手机QQ H5
        placeManagers.put(PayMethod.QQ_H5PAY.getName(), h5Manager);
        // 三大移动运营商
        placeManagers.put(PayMethod.OPERATOR_CHINA_MOBILE.getName(), operatorManager);
        placeManagers.put(PayMethod.OPERATOR_CHINA_UNICOM.getName(), operatorManager);
        placeManagers.put(PayMethod.OPERATOR_CHINA_TELECOM.getName(), operatorManager);
        //纯优惠
        placeManagers.put(PayMethod.PURE_DISCOUNT.getName(), discountManager);
        placeManagers.put(PayMethod.UPOINTER_PAY_102.getName(), upointerManager);
    }


    public static void startPlace(final Context context, final String payType) {
        Logs.d(TAG, "start order place, payType:" + payType);
        // Operator methods skip the connectivity check. For any other method while offline, for
        // example BANK, a long toast is shown and no manager runs.
        if (PayCtrlFilter.isOperatorMethod(PayMethod.findByName(payType))
                || NetworkUtil
                .isNetworkAvailable(context)) {
            dispatchPlace(context, payType);
        } else {
            // Toast.makeText needs a thread with a Looper, so this path expects to be called from
            // such a thread, typically the main thread.
            Toast.makeText(context, "网络未连接，请检查后重试",
                    Toast.LENGTH_LONG).show();
        }
    }

    public static void startPlace(final Context context, final String payType, PayController.PayCallback callback) {
        Logs.d(TAG, "start order place, payType:" + payType);
        if (PayCtrlFilter.isOperatorMethod(PayMethod.findByName(payType)) || NetworkUtil
                .isNetworkAvailable(context)) {
            dispatchPlace(context, payType, callback);
        } else {
            Toast.makeText(context, "网络未连接，请检查后重试",
                    Toast.LENGTH_LONG).show();
        }
    }

    private static void dispatchPlace(final Context context, final String payType) {
        // A name with no map entry gets null here and is handled by unsupportedManager, which only
        // shows a toast.
        PlaceManager placeManager = placeManagers.get(payType);
        if (placeManager != null) {
            placeManager.pay(context, payType);
        } else {
            unsupportedManager.pay(context, payType);
        }
    }

    private static void dispatchPlace(final Context context, final String payType, PayController.PayCallback cb) {
        PlaceManager placeManager = placeManagers.get(payType);
        if (placeManager != null) {
            placeManager.pay(context, payType, cb);
        } else {
            unsupportedManager.pay(context, payType, cb);
        }
    }
}
