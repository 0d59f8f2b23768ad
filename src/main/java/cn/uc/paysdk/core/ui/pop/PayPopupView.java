/*
 * Builds the payment popup, a centred card 300dp wide whose height is 90% of the screen's shorter
 * side, capped at 400dp, on a white rounded background. The constructor fixes that height before
 * initView adds a vertical body with a title bar. initView then hands the body and title bar to
 * PayViewRouter and switches either to the pay-method index page or, when no methods are given, to
 * the no-auth page, reporting the outcome through CPNotifyUtil. The loading, default-page, select
 * and SMS calls all forward to the router's cached index page and do nothing until that page
 * exists. Show, hide, destroy and back-key events are passed down to child views and to the
 * router.
 */
package cn.uc.paysdk.core.ui.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.uc.paysdk.core.model2.AlipaySignInfo;
import cn.uc.paysdk.core.order.notify.CPNotifyUtil;
import cn.uc.paysdk.core.ui.ActionLogUtils;
import cn.uc.paysdk.core.ui.PageHost;
import cn.uc.paysdk.core.ui.ViewLifecycle;
import cn.uc.paysdk.core.ui.pop.view.PopBaseView;
import cn.uc.paysdk.core.ui.pop.view.PopPayIndexView;
import cn.uc.paysdk.core.ui.pop.view.subs.PayTitleView;
import cn.uc.paysdk.core.ui.util.ActivityUtil;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.lib.graphics.drawable.DrawableFactory;
import cn.uc.paysdk.lib.utils.BackgroundUtils;

public class PayPopupView extends PageHost implements ViewLifecycle {

    /**
     * 弹框高度：屏幕尺寸的90%，最大400dp
     */
    public static int dialogHeight;

    /**
     * Created in addTitleBar and also handed to PayViewRouter, which sets its title and back state
     * on each page switch.
     */
    private PayTitleView topTitleBar;
    /**
     * Vertical container the router shows pages in; its parent, this view, also receives the
     * router's loading, exit and confirm overlays.
     */
    private LinearLayout bodyLayout;

    /**
     * 可用支付方式列表展示页面
     *
     * @param context
     * @param availiablePays
     */
    public PayPopupView(Context context, String[] availiablePays) {
        super(context);
        int miniSide = ViewUtils.getMinScreenSide(context);
        // dialogHeight is static, so each new popup overwrites it, and it must be set here before
        // initView and addBodyView read it. Example: a shorter side of 1080 px gives 90 * 1080 /
        // 100 = 972 px; if 400dp converts to 800 px, the height is capped to 800.
        dialogHeight = new Float(90).intValue() * miniSide / 100;
        int maxHeight = ViewUtils.dpToPx(context, 400.0F);
        if (dialogHeight > maxHeight) {
            dialogHeight = maxHeight;
        }
        ActionLogUtils.logPayPageTime();
        initView(context, availiablePays);
    }

    @Override
    public void initView(Context context, String[] availiablePays) {
        // The card is a fixed 300dp wide and dialogHeight tall, centred in a FrameLayout parent.
        FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(ViewUtils.dpToPx(context, 300.0F), dialogHeight, Gravity.CENTER);
        this.setLayoutParams(frameLayoutParams);
        BackgroundUtils.setBackground(this, DrawableFactory.createRoundRect(Color.WHITE, ViewUtils.dpToPx(context, 12)));
        addBodyView(context, availiablePays);
    }

    @Override
    public void showLoading() {
        // The index page exists only after the router's first successful switch to VIEW_INDEX, so
        // before that the call is silently dropped.
        PopBaseView currentView = PayViewRouter.getView(PayViewRouter.VIEW_INDEX);
        if (currentView != null) {
            currentView.onActivate();
        }
    }

    @Override
    public void hideLoading() {
        PopBaseView currentView = PayViewRouter.getView(PayViewRouter.VIEW_INDEX);
        if (currentView != null) {
            currentView.onDeactivate();
        }
    }

    @Override
    public void showDefaultPage() {
        // switchView may still be queued on the UI thread, so one retry runs 300 ms later; if the
        // page is still not cached then, nothing is updated.
        final PopBaseView currentView = PayViewRouter.getView(PayViewRouter.VIEW_INDEX);
        if (currentView != null) {
            currentView.onUpdate();
        } else {
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PopBaseView delayCurrentView = PayViewRouter.getView(PayViewRouter.VIEW_INDEX);
                    if (null != delayCurrentView) {
                        delayCurrentView.onUpdate();
                    }
                }
            }, 300);
        }

    }

    @Override
    public void selectPayMethod(String paytypeName) {
        PopBaseView currentView = PayViewRouter.getView(PayViewRouter.VIEW_INDEX);
        if (currentView != null) {
            // The cast holds because createView builds only a PopPayIndexView for VIEW_INDEX.
            PopPayIndexView payIndexView = (PopPayIndexView) currentView;
            payIndexView.applyDiscountPayType(paytypeName);
        }
    }

    @Override
    public void startSmsPay(String paytypeName) {
        PopBaseView currentView = PayViewRouter.getView(PayViewRouter.VIEW_INDEX);
        if (currentView != null) {
            PopPayIndexView payIndexView = (PopPayIndexView) currentView;
            payIndexView.payWithType(paytypeName);
        }
    }


    private void addBodyView(Context context, String[] availiablePays) {

        bodyLayout = new LinearLayout(context);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewUtils.dpToPx(context, 300.0F), dialogHeight, Gravity.CENTER);
        params2.setMargins(0, 0, 0, 0);
        bodyLayout.setLayoutParams(params2);
        bodyLayout.setOrientation(LinearLayout.VERTICAL);
        // A clickable view consumes taps, so touches on the body don't reach the views beneath it.
        bodyLayout.setClickable(true);
        this.addView(bodyLayout);
        // The title bar must exist before init so the router keeps a non-null reference. init must
        // run before addPayTypes, because switchView dereferences the router's activity. The
        // context must be an Activity, or the cast throws ClassCastException.
        addTitleBar(context);
        PayViewRouter.init((Activity) context, bodyLayout, topTitleBar);
        // 直接添加充值列表
        addPayTypes(context, availiablePays);

    }

    /**
     * @param context
     * @return void
     * @Description: 添加标题区域
     */
    private void addTitleBar(Context context) {
        topTitleBar = new PayTitleView(context);
        bodyLayout.addView(topTitleBar);
    }


    /**
     * 填充可用支付方式列表
     *
     * @param context
     * @param availiablePays
     */
    private void addPayTypes(Context context, String[] availiablePays) {
        // A null or empty list shows the no-auth page and reports code 4112. Otherwise the array
        // becomes the index page's params and code 4111 is reported. The switch may be queued, so
        // the notification can come before the page is visible.
        if (availiablePays != null && availiablePays.length != 0) {
            // 跳转至支付选择
            PayViewRouter.switchView(PayViewRouter.VIEW_INDEX, availiablePays);
            CPNotifyUtil.notifyOpenSuccess(4111);
        } else {
            PayViewRouter.switchView(PayViewRouter.VIEW_NO_AUTH, null);
            CPNotifyUtil.notifyOpenFail(4112, "no pay methods auth");
        }
    }


    // -------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------

    @Override
    public void onShow() {
        // Unlike onHide and onDestroy, this walks the whole body tree, not just direct children.
        showChildren(bodyLayout);
        ActivityUtil.refresh((Activity) getContext());
    }

    private static void showChildren(View view) {
        if (view != null && view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                if (child != null) {
                    // Post-order: a child's descendants get onShow before the child itself does.
                    showChildren(child);
                }
                if (child instanceof ViewLifecycle) {
                    ViewLifecycle v = (ViewLifecycle) child;
                    v.onShow();
                }
            }
        }
    }

    @Override
    public void onHide() {
        // Only direct children of this view are visited, meaning the body layout and any overlays
        // the router attached here.
        for (int i = 0; i < this.getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof ViewLifecycle) {
                ViewLifecycle v = (ViewLifecycle) view;
                v.onHide();
            }
        }
    }

    @Override
    public void onDestroy() {
        for (int i = 0; i < this.getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof ViewLifecycle) {
                ViewLifecycle v = (ViewLifecycle) view;
                v.onDestroy();
            }
        }

        // Children are destroyed first, then the shared Alipay sign info is reset and router state
        // cleared. Removing views last detaches everything, including the router's overlays.
        releasePayInfo();
        PayViewRouter.destroy();
        this.removeAllViews();
    }

    private void releasePayInfo() {
        AlipaySignInfo payInfo = AlipaySignInfo.getCurrent();
        if (null != payInfo) {
            payInfo.reset();
        }
    }

    // -------------------------------------------------------
    // Inherits
    // -------------------------------------------------------

    @Override
    public void onBackPressed() {
        // The router first dismisses a confirm overlay, if there is one, before passing the press
        // to the current page.
        PayViewRouter.onBackPress();
    }

    @Override
    public PayTitleView getTopTitleBarLy() {
        return this.topTitleBar;
    }

}
