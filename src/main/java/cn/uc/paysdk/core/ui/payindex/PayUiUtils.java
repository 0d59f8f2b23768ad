/*
 * Helpers for the payment screens. The two start methods read the cached pay parameters for the
 * current PaySdk.gameId and pass them to PayController.payByName. showPayResult posts work to the
 * UI handler, which shows a result toast through showResultToast and then finishes the hosting
 * Activity. mapResultCode converts payment result codes into UI result codes. The animation
 * helpers start a looping spinner or a horizontal slide-in on a view.
 */
package cn.uc.paysdk.core.ui.payindex;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

import cn.uc.paysdk.core.control.PayController;
import cn.uc.paysdk.core.model.PayMethod;
import cn.uc.paysdk.core.ui.PayParamCache;
import cn.uc.paysdk.core.ui.ToastInfo;
import cn.uc.paysdk.core.ui.customviews.ToastView;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.lib.config.AppConfig;
import cn.uc.paysdk.lib.loaders.ResourceLoader;

/**
 * PaySDK UI utility class
 */
public class PayUiUtils {
    public static final int ANIM_DURATION_MS = 300;        // 动画时长(毫秒)

    /**
     * Declared volatile so a write made on one thread is seen by reads on other threads.
     */
    public static volatile boolean backPageFlag = false;

    /**
     * Start a payment.
     */
    public static void startPayment(Context context, String payType,
                                    PayController.PayCallback callback) {
        // The parameters are looked up by PaySdk.gameId at call time, so they reflect whatever was
        // last cached for the current game. The outcome comes back through the callback.
        PayController.payByName(payType, PayParamCache.getPayParam(PaySdk.gameId), callback);
    }

    /**
     * Start a payment silently
     */
    public static void startPaymentSilently(Context context, String payType,
                                            PayController.PayCallback callback) {
        // Makes the same payByName call, with the same cached parameters, as startPayment.
        PayController.payByName(payType, PayParamCache.getPayParam(PaySdk.gameId), callback);
    }

    /**
     * 根据支付方式调整Activity的可见性
     */
    public static void adjustActivityVisibility(Context context) {
        String paymethod = PayParamCache.getPayParam(PaySdk.gameId).getPayType();
        boolean needShow = paymethod.equals(PayMethod.ALIPAY_207.getName()) || paymethod.equals(PayMethod.ALIPAY_BANK.getName())
                || paymethod.equals(PayMethod.WECHAT.getName());
        if (needShow) {
            if (context instanceof Activity) {
            }
        } else {
            // Only the NOW_WECHAT_SDK type with an Activity context hides the window. Every other
            // pay type leaves visibility as it is.
            if (paymethod.equals(PayMethod.NOW_WECHAT_SDK.getName())
                    && context instanceof Activity) {
                ((Activity) context).setVisible(false);
            }
        }
    }

    /**
     * Show pay process result. This method can be called in any thread.
     */
    public static void showPayResult(final Context context, final int resultCode) {
        // show result message with toast view
        try {
            // Posting to AppConfig.UiHandler moves the toast and the finish() call onto that
            // handler's thread, whichever thread the caller is on.
            AppConfig.UiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        String tips = ResourceLoader.getString("PayProResultView.paySuccess");
                        // Only code 1 selects the failure text. Any other value, for example 0 or
                        // 2, shows the success text.
                        if (resultCode == 1) {
                            tips = ResourceLoader.getString("PayProResultView.payFail");
                        }
                        showResultToast(context, tips, false);
                        
                        // A context that is not an Activity, such as an application context, only
                        // gets the toast.
                        if (context != null && context instanceof Activity) {
                            Activity activity = (Activity) context;
                            if (!activity.isFinishing()) {
                                activity.finish();
                                // Passing 0, 0 right after finish() removes the exit transition,
                                // so the page disappears without animating.
                                activity.overridePendingTransition(0, 0);
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Show result message with toast view.
     */
    public static void showResultToast(Context context, String tips, boolean hasAnim) {
        try {
            ToastInfo info = new ToastInfo();
            info.type = 0;
            info.text = tips;
            // When hasAnim is false, the enter and exit animation fields keep whatever defaults
            // ToastInfo sets.
            if(hasAnim) {
                info.enterAnim = -1;
                info.exitAnim = 1;
            }
            ToastView.show(context, info);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // translate pay.result to ResultCodes(pay.UI)
    public static int mapResultCode(int payResultCode) {
        // For example, 0 maps to 1, both 1 and 4 map to 2, 2 maps to 3, and 3 or any unlisted code
        // falls to 0.
        int result;
        switch (payResultCode) {
            case 0:
                result = 1;
                break;
            case 1:
            case 4:
                result = 2;
                break;
            case 2:
                result = 3;
                break;
            default:
                result = 0;
                break;
        }
        return result;
    }

    // show diverse animations
    /**
     * 开始加载动画
     */
    public static void startLoading(View srcView, int status) {
        // Null views are ignored, and so is any status other than 0, so no spinner starts for
        // those cases.
        if(srcView == null || status != 0) {
            return;
        }

        // The view spins a full turn around its own centre (pivot 0.5, 0.5) every 1200 ms, at
        // constant speed, until the animation is cleared.
        RotateAnimation rotate = new RotateAnimation(
                0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1200);
        rotate.setRepeatMode(Animation.RESTART);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        srcView.startAnimation(rotate);
    }


    /**
     * 开始滑动动画
     */
    public static void slideInView(View srcView, int startX) {
        if(srcView == null) {
            return;
        }

        // The view moves horizontally from startX pixels to its laid-out position over
        // ANIM_DURATION_MS. RechargeCardView passes ViewUtils.sRealWidth here.
        TranslateAnimation translate = new TranslateAnimation(
                startX, 0, 0, 0);
        translate.setDuration(ANIM_DURATION_MS);
        translate.setInterpolator(new AccelerateInterpolator());

        srcView.startAnimation(translate);
    }
}
