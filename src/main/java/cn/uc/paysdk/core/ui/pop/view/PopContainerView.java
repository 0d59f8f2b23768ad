/*
 * Adds a standard frame to PopBaseView: a RelativeLayout root holding a vertical content area with
 * 20 dp side margins, plus a button panel pinned to the bottom once showInputView is called. The
 * constructor builds that frame and then calls the abstract initContent, so subclasses install
 * their panel there while their own fields are still uninitialised. Views added later with
 * addToContent go into the content area.
 */
package cn.uc.paysdk.core.ui.pop.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.uc.paysdk.core.ui.ViewLifecycle;
import cn.uc.paysdk.core.ui.pop.PayViewRouter;
import cn.uc.paysdk.core.ui.pop.view.subs.PayButtonPanel;
import cn.uc.paysdk.core.ui.util.ViewUtils;

/**
 * Popup window 中的带有容器及底部按钮面板的界面定义类.
 */
public abstract class PopContainerView extends PopBaseView implements ViewLifecycle {
    /**
     * Parent of both the content area and the bottom panel's wrapper.
     */
    protected RelativeLayout rootLayout;
    protected LinearLayout contentLayout;
    /**
     * The current bottom panel. Its parent wrapper is what gets removed when the panel is
     * replaced.
     */
    protected PayButtonPanel inputView;

    public PopContainerView(final Context context, final Object viewParams) {
        super(context);
        buildLayout(context);
        // Called after buildLayout, so rootLayout and contentLayout already exist. It runs inside
        // this constructor, before the subclass constructor body.
        initContent();
    }

    private void buildLayout(Context context) {
        rootLayout = new RelativeLayout(context);
        LayoutParams rootLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // 让视图在Popup中居中
        rootLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        rootLayout.setLayoutParams(rootLayoutParams);

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentLayoutParams.rightMargin = ViewUtils.dpToPx(context, 20.0F);
        contentLayoutParams.leftMargin = ViewUtils.dpToPx(context, 20.0F);
        contentLayout.setLayoutParams(contentLayoutParams);
        contentLayout.setGravity(Gravity.CENTER);
        rootLayout.addView(contentLayout);
        // Only rootLayout is added to this view; everything else hangs off it.
        addView(rootLayout);
    }

    /**
     * 将指定的按钮容器装配至需要显示的界面.需要在initContent()被调用.
     *
     * @param context  上下文.
     * @param listener 按钮点击事件监听.
     * @param bottomId 底部按钮面板的样式.
     */
    protected void showInputView(Context context, final PayButtonPanel.OnPayEventListener listener, int bottomId) {
        // Calling this again replaces the earlier panel instead of stacking a second one.
        if (inputView != null) {
            rootLayout.removeView((View) inputView.getParent());
        }
        inputView = new PayButtonPanel(context, bottomId);
        inputView.setOnEventListener(listener);

        LinearLayout buttomAbs = new LinearLayout(context);
        RelativeLayout.LayoutParams list = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        list.bottomMargin = ViewUtils.dpToPx(context, 16.0F);
        list.leftMargin = ViewUtils.dpToPx(context, 16.0F);
        list.rightMargin = ViewUtils.dpToPx(context, 16.0F);
        // Bottom-aligned inside the RelativeLayout, with 16 dp margins on the left, right and
        // bottom.
        list.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttomAbs.setLayoutParams(list);
        buttomAbs.addView(inputView);
        rootLayout.addView(buttomAbs);
    }

    public void addToRoot(View child) {
        // Adds the child straight to rootLayout with no layout rules, so it sits at the top-left
        // unless its own params say otherwise.
        rootLayout.addView(child);
    }

    protected void addToContent(View view) {
        contentLayout.addView(view);
    }

    abstract void initContent();

    protected void hidePop() {
        // Delegates to PayViewRouter.finishActivity rather than closePop.
        PayViewRouter.finishActivity();
    }

    @Override
    public abstract Integer getViewId();

    protected void onAttached() {
    }

    @Override
    public void onUpdate() {
    }
}
