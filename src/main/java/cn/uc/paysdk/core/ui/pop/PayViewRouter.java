/*
 * Routes the payment popup between its pages and overlays, holding all state in static fields, so
 * it serves one popup at a time. init binds an activity, a body container and a title bar and must
 * come before other calls, because most methods dereference the activity. switchView builds a page
 * on first use through createView, caches it by id, attaches it to the body, hides the current
 * page and pushes it on a back stack. goBack pops that stack, or shows the exit tip when it is
 * empty. Loading, exit and confirm overlays are added to the body's parent, not the body, and
 * destroy drops every reference.
 */
package cn.uc.paysdk.core.ui.pop;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.uc.paysdk.core.ui.pop.view.BankCardPopView;
import cn.uc.paysdk.core.ui.pop.view.BankListPopView;
import cn.uc.paysdk.core.ui.pop.view.LoadingView;
import cn.uc.paysdk.core.ui.pop.view.NoPayTypeView;
import cn.uc.paysdk.core.ui.pop.view.PayConfirmView;
import cn.uc.paysdk.core.ui.pop.view.PayFailureView;
import cn.uc.paysdk.core.ui.pop.view.PaySuccessView;
import cn.uc.paysdk.core.ui.pop.view.PayTypeListView;
import cn.uc.paysdk.core.ui.pop.view.PayingTipView;
import cn.uc.paysdk.core.ui.pop.view.PopBaseView;
import cn.uc.paysdk.core.ui.pop.view.PopPayIndexView;
import cn.uc.paysdk.core.ui.pop.view.PopPayValidateInputView;
import cn.uc.paysdk.core.ui.pop.view.PopPayWebView;
import cn.uc.paysdk.core.ui.pop.view.subs.ContentConfirmView;
import cn.uc.paysdk.core.ui.pop.view.subs.ExitConfirmView;
import cn.uc.paysdk.core.ui.pop.view.subs.PayTitleView;
import cn.uc.paysdk.core.ui.pop.view.subs.PopPayUnbindView;
import cn.uc.paysdk.core.ui.ActionLogUtils;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.logger.Logs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class PayViewRouter {

    // 可用视图集合 --START-

    /**
     * 0
     */
    public final static int VIEW_INDEX = 0;
    /**
     * 1
     */
    public final static int VIEW_TYPE_LIST = 1;
    /**
     * 2
     */
    public final static int VIEW_LOADING = 2;
    /**
     * 3
     */
    public final static int VIEW_WEB = 3;
    /**
     * 4
     */
    public final static int VIEW_PAY_SUCCESS = 4;
    /**
     * 5
     */
    public final static int VIEW_PAY_FAILURE = 5;
    /**
     * 7 没有授权的支付方式
     */
    public final static int VIEW_NO_AUTH = 7;
    /**
     * 8 银行列表
     */
    public final static int VIEW_BANK_LIST = 8;
    /**
     * 9 网银视图
     */
    public final static int VIEW_BANK_CARD = 9;
    /**
     * 10 确认是否支付
     */
    public final static int VIEW_PAY_CONFIRM = 10;
    /**
     * 11 网银申请页面
     */
    public final static int VIEW_BANK_CARD_APPLY = 11;
    /**
     * 12 校验输入
     */
    public final static int VIEW_VALIDATE_INPUT = 12;
    /**
     * 13 支付方式
     */
    public final static int VIEW_PAYING_TIP = 13;

    // 如果还需要添加页面请在这里添加

    // 可用视图集合 --END--
    private final static String LOG_TAG = "PopPayViewRouter";
    private static ViewGroup bodyContainer; // 页面内容容器

    private static PayTitleView titleBar; // 顶部标题栏容器
    private static ViewGroup exitTipView; // exit弹框（仅当pop框）
    private static ContentConfirmView confirmView;// 全屏弹框（仅当pop框）
    private static Activity activity; // host
    /**
     * Holds pages hidden by forward switches, newest on top; the page on screen is tracked by
     * currentViewId, not by this stack.
     */
    private final static Stack<PopBaseView> viewStack = new Stack<PopBaseView>(); // 页面堆栈

    /**
     * One instance per view id. A page's constructor sees only the params of the first switch to
     * it; later switches reach it through setParams.
     */
    private final static Map<Integer, PopBaseView> viewCache = new HashMap<Integer, PopBaseView>(); // 页面引用缓存
    /**
     * Null after init or destroy; getCurrentView then returns null, so back and close presses
     * reach no page.
     */
    public static Integer currentViewId; // 当前视图ID
    /**
     * Set true by fullScreen and reset to false by init and destroy.
     */
    public static boolean fullScreen;
    /**
     * init does not clear this field, only destroy does; showLoading replaces the overlay on every
     * later call.
     */
    private static PopPayUnbindView loadingView = null;

    public static void init(Activity act, ViewGroup container,
                            PayTitleView topTitle) {
        Logs.d(LOG_TAG, "==init==");
        // Resets page and overlay state so a new popup starts with an empty stack and cache; pages
        // from a previous popup are dropped, not reused.
        currentViewId = null;
        bodyContainer = container;
        activity = act;
        titleBar = topTitle;

        exitTipView = null;
        confirmView = null;

        viewStack.clear();
        viewCache.clear();
        fullScreen = false;
    }

    public static void destroy() {
        Logs.d(LOG_TAG, "==destory==");
        currentViewId = null;
        bodyContainer = null;
        titleBar = null;
        exitTipView = null;
        confirmView = null;
        activity = null;
        loadingView = null;

        viewStack.clear();
        viewCache.clear();
        fullScreen = false;
    }

    public static void switchView(final Integer viewId, final Object params) {
        // Runs at once when called on the UI thread and is posted otherwise. The activity must
        // have been set by init, or this line throws NullPointerException.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (isActive()) {
                    PopBaseView view = viewCache.get(viewId);
                    if (view == null) {
                        view = createView(activity, viewId,
                                params);
                    }

                    // A null page (an unknown id, or params rejected by createView) logs a warning
                    // and leaves the current page on screen.
                    if (view == null) {
                        Logs.w(LOG_TAG, "需要切换视图为空");
                        return;
                    }

                    if (bodyContainer != null) {
                        showView(bodyContainer, view, params);
                    }
                }
            }
        });
    }

    public static void switchViewOn(final Integer viewId, final Object params,
                                    final Activity targetActivity) {
        // Same as switchView, but it posts to and builds pages with targetActivity; isActive still
        // checks the activity given to init.
        targetActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (isActive()) {
                    PopBaseView view = viewCache.get(viewId);
                    if (view == null) {
                        view = createView(
                                targetActivity, viewId, params);
                    }

                    if (view == null) {
                        Logs.w(LOG_TAG, "需要切换视图为空");
                        return;
                    }

                    if (bodyContainer != null) {
                        showView(bodyContainer, view, params);
                    }
                }
            }
        });
        // This runs on the calling thread. From the UI thread the switch above has already run, so
        // this reads the new page; from another thread it may still read the previous one.
        PopBaseView view = getCurrentView();
        if (view != null) {
            ActionLogUtils.endPageStay(toUiMode(view.getViewId()));
        }
        ActionLogUtils.startPageStay(toUiMode(viewId));
    }

    private static int toUiMode(Integer viewId) {
        int result = 0;
        // Switching on an Integer unboxes it, so a null id throws NullPointerException. Ids
        // without a case map to 0: for example, VIEW_WEB (3) gives 0 and VIEW_PAY_FAILURE (5)
        // gives 13.
        switch (viewId) {
            case VIEW_INDEX:
                result = 6;
                break;
            case VIEW_PAY_FAILURE:
            case VIEW_PAY_SUCCESS:
                result = 13;
                break;
            case VIEW_BANK_CARD_APPLY:
                result = 1;
                break;
            case VIEW_PAYING_TIP:
                result = 12;
        }
        return result;
    }

    public static PopBaseView getView(int viewId) {
        // Returns only cached pages, so it is null until the first successful switch to that id.
        return viewCache.get(viewId);
    }

    /**
     * setBackground(Drawable) needs API 16.
     */
    @TargetApi(16)
    public static void fullScreen() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (isActive()) {
                    // 处理Body#parent
                    ViewGroup bodyParent = (ViewGroup) bodyContainer.getParent();
                    ViewGroup.LayoutParams prePrams = bodyParent.getLayoutParams();
                    prePrams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    prePrams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    bodyParent.setBackground(null);
                    bodyParent.setBackgroundColor(Color.WHITE);
                    bodyParent.invalidate();

                    // With PayPopupView as host, child 0 is the body container itself, since it
                    // was added before any overlay.
                    ViewGroup tempLL = (ViewGroup) bodyParent
                            .getChildAt(0);
                    ViewGroup.LayoutParams parentPrams = tempLL.getLayoutParams();
                    parentPrams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    parentPrams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    tempLL.setPadding(0, 0, 0, 0);
                    tempLL.invalidate();
                    tempLL.setBackground(null);
                    tempLL.setBackgroundColor(Color.WHITE);
                    if (titleBar != null) {
                        titleBar.getMenu().setVisibility(View.GONE);
                        titleBar.updateLayoutMargins();
                    }
                    // This code already runs on the UI thread, so runOnUiThread inside
                    // removeMargins runs at once, clearing the margins before fullScreen is set.
                    removeMargins();
                    fullScreen = true;
                }
            }
        });
    }

    public static void removeMargins() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (isActive()) {
                    // 处理Body
                    ViewGroup.LayoutParams bodyPrams = bodyContainer.getLayoutParams();
                    // Only FrameLayout margins are cleared; with other layout params the body
                    // keeps its margins.
                    if (bodyPrams instanceof FrameLayout.LayoutParams) {
                        FrameLayout.LayoutParams parentPrams = (FrameLayout.LayoutParams) bodyPrams;
                        parentPrams.setMargins(0, 0, 0, 0);
                    }
                }
            }
        });

    }

    /**
     * This touches views without posting to the UI thread or checking isActive, so call it on the
     * UI thread.
     */
    public static void onBackPress() {
        Logs.d(LOG_TAG, "==onBackPress==");
        // A confirm overlay is always cleared and detached first. If it was visible, the back
        // press ends there; otherwise it falls through to the current page.
        if (confirmView != null) {
            confirmView.removeAllViews();
            if (bodyContainer != null) {
                ViewGroup tempLL = (ViewGroup) bodyContainer
                        .getParent();
                tempLL.removeView(confirmView);
            }
            if (confirmView.getVisibility() == View.VISIBLE) {
                confirmView = null;
                return;
            } else {
                confirmView = null;
            }
        }

        PopBaseView currentView = getCurrentView();
        if (currentView != null) {
            currentView.onBackPressed();
        }
    }

    public static void onClosePress() {
        Logs.d(LOG_TAG, "==onClosePress==");
        PopBaseView currentView = getCurrentView();
        if (currentView != null) {
            currentView.closePop();
        }
        // Page-stay logging ends even when no page is current.
        ActionLogUtils.endCurrentPageStay();
    }

    /**
     * The stack size is checked on the calling thread, but the pop happens later on the UI thread.
     * The restored page is not pushed again and gets setParams(null), so it must accept null.
     */
    public static void goBack() {
        if (viewStack.size() > 0) {
            ActionLogUtils.endCurrentPageStay();
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (isActive()) {
                        PopBaseView lastView = viewStack.pop();
                        // hideCurrent(false) hides without pushing, so the stack shrinks by one.
                        // Example: index, then list, then web leaves [index, list] with web shown;
                        // goBack shows list, hides web and leaves [index]. The hidden page stays
                        // cached and attached.
                        hideCurrent(false);
                        lastView.setVisibility(View.VISIBLE);
                        lastView.setParams(null);
                        updateTitle(lastView.getTitle(),
                                lastView.isBackEnabled());
                        currentViewId = lastView.getViewId();
                        Logs.d(LOG_TAG, "show view:" + currentViewId);
                    }
                }
            });
        } else {
            // With nothing to return to, the back press asks whether to leave, using the exit tip.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    showExitTip();
                }
            });
        }
    }

    public static void showLoading(final int loadingCurrentPage) {
        // Runs on the caller's thread and touches views, so call it on the UI thread.
        if (isActive()) {
            if(loadingView == null){
                loadingView = new PopPayUnbindView(activity, true, loadingCurrentPage);
                if (bodyContainer != null) {
                    ViewGroup tempLL = (ViewGroup) bodyContainer
                            .getParent();
                    tempLL.addView(loadingView);
                }
            }else{
                try{
                    if (bodyContainer != null) {
                        ViewGroup tempLL = (ViewGroup) bodyContainer
                                .getParent();
                        tempLL.removeView(loadingView);
                    }
                    loadingView = new PopPayUnbindView(activity, true, loadingCurrentPage);
                    if (bodyContainer != null) {
                        ViewGroup tempLL = (ViewGroup) bodyContainer
                                .getParent();
                        tempLL.addView(loadingView);
                    }
                } catch (Throwable e){
                }
            }
        }
    }

    public static void showExitTip() {
        if (isActive()) {
            // Built once per init; later calls only make the same overlay visible again, so its
            // text is fixed at first creation.
            if (exitTipView == null) {
                String content = ResourceLoader.getString("ExitPayTipView.body");
                exitTipView = new ExitConfirmView(activity, "确定返回游戏吗？",
                        content, true);
                if (bodyContainer != null) {
                    ViewGroup tempLL = (ViewGroup) bodyContainer
                            .getParent();
                    tempLL.addView(exitTipView);
                }
            } else {
                exitTipView.setVisibility(View.VISIBLE);
            }
        }
    }

    public static void showConfirm(View content, String confirm) {
        if (isActive()) {
            // Any earlier confirm overlay is cleared and detached here, so this method never
            // leaves two attached.
            if (confirmView != null) {
                confirmView.removeAllViews();
                if (bodyContainer != null) {
                    ViewGroup tempLL = (ViewGroup) bodyContainer
                            .getParent();
                    tempLL.removeView(confirmView);
                }
            }
            confirmView = new ContentConfirmView(activity);
            if (bodyContainer != null) {
                ViewGroup tempLL = (ViewGroup) bodyContainer
                        .getParent();
                tempLL.addView(confirmView);
            }

            confirmView.setContent(activity, content);
            confirmView.setConfirmText(confirm);
        }
    }

    /**
     * The title bar's close button on an unpaid order asks as the back key does: the exit tip's
     * confirm tells the game 4 "User Canceled", its cancel keeps the page.
     */
    public static void closePop() {
        showExitTip();
    }

    public static void finishActivity() {
        if (isActive()) {
            // Finish without an exit animation. finish() may run onDestroy, which clears the field.
            Activity finishing = activity;
            finishing.finish();
            finishing.overridePendingTransition(0, 0);
        }
    }

    // -------------------------------------------------
    // private method
    // -------------------------------------------------

    private static void updateTitle(String title, boolean backEnabled) {
        // A null title bar, as before init or after destroy, makes this a no-op.
        if (titleBar != null) {
            titleBar.setRightEnabled(title, backEnabled);
        }
    }

    private static void showView(ViewGroup root, PopBaseView view, Object params) {
        Integer viewId = view.getViewId();
        // A page is attached to the container only on its first show; later shows just toggle
        // visibility, so each page view is added once.
        if (viewCache.get(viewId) == null) {
            root.addView(view);
            viewCache.put(viewId, view);
        }
        // The page on screen is hidden and pushed before the new one appears; switching to the
        // page already shown pushes that same page.
        hideCurrent(true);
        view.setVisibility(View.VISIBLE);

        // setParams runs on every show, including the first. Example: for VIEW_WEB the constructor
        // got a Bundle holding the url, while setParams receives the raw params object.
        view.setParams(params);
        updateTitle(view.getTitle(), view.isBackEnabled());
        currentViewId = view.getViewId();
        Logs.d(LOG_TAG, "show view:" + currentViewId);
    }

    private static boolean isActive() {
        // All three conditions must hold; after destroy, or once the activity is finishing,
        // switches and overlays do nothing.
        return activity != null && !activity.isFinishing() && bodyContainer != null;
    }

    private static void hideCurrent(boolean needPush) {
        // needPush is true for forward switches and false for goBack, which has already popped the
        // page it restores.
        PopBaseView currentView = getCurrentView();
        if (currentView != null) {
            currentView.setVisibility(View.GONE);
            if (needPush) {
                viewStack.push(currentView);
            }
        }
    }

    private static PopBaseView getViewById(Integer id) {
        return viewCache.get(id);
    }

    private static PopBaseView getCurrentView() {
        PopBaseView view = null;
        if (currentViewId != null) {
            view = getViewById(currentViewId);
        }
        return view;
    }

    private static PopBaseView createView(Context context, Integer viewId,
                                          Object params) {
        PopBaseView result = null;
        // Unboxes viewId, so a null id throws NullPointerException; an id without a case, such as
        // 6, returns null.
        switch (viewId) {

            case VIEW_INDEX: // 充值
                // Only a String[] builds the index page, and the constructor doesn't receive it;
                // the array reaches the page through setParams. Any other params yield null, and
                // the switch is dropped.
                if (params != null && params instanceof String[]) {
                    result = new PopPayIndexView(context);
                }
                break;
            case VIEW_TYPE_LIST: // 充值
                // A List is copied into an ArrayList for the Bundle, and its elements must be
                // Strings. Any other params fall through to VIEW_PAYING_TIP, where params must be null
                // or a String[] or the cast throws.
                if (params != null && params instanceof List) {
                    ArrayList<String> paraslist = new ArrayList<String>();
                    List<String> temp = (List<String>) params;
                    for (String s : temp) {
                        paraslist.add(s);
                    }
                    final Bundle args = new Bundle();
                    args.putStringArrayList("payTypeList", paraslist);
                    result = new PayTypeListView(context, args);
                    break;
                }
                // 参数不是列表时继续按支付方式提示页创建
            case VIEW_PAYING_TIP:
                // 支付方式提示View
                result = new PayingTipView(context,
                        (String[]) params);
                break;

            case VIEW_LOADING: // loading / text
                String body = null;
                if (params != null) {
                    body = params.toString();
                }
                result = new LoadingView(context, body);
                break;

            case VIEW_WEB: // 加载页面
                // The toString of params becomes the url entry; null params give a null url.
                String title = (params == null ? null : params.toString());
                Bundle bundle = new Bundle();
                bundle.putString("url", title);
                result = new PopPayWebView(context, bundle);
                break;
            // default sits before later cases, but Java matches by label, so ids 4, 5 and 7
            // through 12 still reach their own cases and only unlisted ids land here.
            default:
                break;

            case VIEW_PAY_SUCCESS:
                // For this page and the failure and bank-card pages, non-Bundle params are ignored
                // at construction and the page gets null.
                Bundle paysuccess = null;
                if (params != null && params instanceof Bundle) {
                    paysuccess = (Bundle) params;
                }
                result = new PaySuccessView(context, paysuccess);
                break;
            case VIEW_PAY_FAILURE:
                Bundle mbundle = null;
                if (params != null && params instanceof Bundle) {
                    mbundle = (Bundle) params;
                }
                result = new PayFailureView(context, mbundle);
                break;

            case VIEW_NO_AUTH:
                result = new NoPayTypeView(context, null);
                break;

            case VIEW_BANK_LIST:
                result = new BankListPopView(context);
                break;

            case VIEW_BANK_CARD:
                Bundle bankBundle = null;
                if (params != null && params instanceof Bundle) {
                    bankBundle = (Bundle) params;
                }
                result = new BankCardPopView(context, bankBundle);
                break;

            case VIEW_PAY_CONFIRM:
                // 确认是否支付
                result = new PayConfirmView(context);
                break;
            case VIEW_BANK_CARD_APPLY:
                // Builds the same page class as VIEW_BANK_CARD, but with an empty Bundle, ignoring
                // params at construction.
                final Bundle bankCardBundle = new Bundle();
                result = new BankCardPopView(context,
                        bankCardBundle);
                break;
            case VIEW_VALIDATE_INPUT:
                Bundle paraBundle = null;
                if (params != null && params instanceof Bundle) {
                    paraBundle = (Bundle) params;
                }
                // The constructor always gets a new Bundle with paramAllowGet set to true; params
                // reach the page only through setParams.
                Bundle captchaBundle = new Bundle();
                captchaBundle.putBoolean("paramAllowGet", true);
                result = new PopPayValidateInputView(context,
                        captchaBundle);
                break;
        }
        return result;
    }
}
