/*
 * Builds a payment popup's title bar in code: a close button and a back arrow at the left (exactly
 * one is visible, chosen by showBack), a centred title, and at the right either a menu icon or a
 * text action. Construction runs initViews, which creates every child and stores the references
 * that the public setters later change. The close handlers check PayController.payInProgress and
 * hand the tap to the host Activity's back handling while a payment runs; otherwise they close
 * through PayViewRouter. The back arrow calls a listener set from outside first and falls back to
 * the Activity's back press.
 */
package cn.uc.paysdk.core.ui.pop.view.subs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.control.PayController;
import cn.uc.paysdk.core.data.menu.MenuFactory;
import cn.uc.paysdk.core.ui.ActionLogUtils;
import cn.uc.paysdk.core.ui.PayParamCache;
import cn.uc.paysdk.core.ui.customviews.MenuItem;
import cn.uc.paysdk.core.ui.customviews.PopupMenuManager;
import cn.uc.paysdk.core.ui.customviews.TitleCallback;
import cn.uc.paysdk.core.ui.customviews.builder.ButtonBuilder;
import cn.uc.paysdk.core.ui.pop.PayViewRouter;
import cn.uc.paysdk.core.ui.pop.view.PopLayoutConstants;
import cn.uc.paysdk.core.ui.util.DrawableLoader;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.lib.logger.Logs;

import java.util.ArrayList;

public class PayTitleView extends RelativeLayout implements TitleCallback {

    private static final String TAG = "PopPayTitleView";
    /**
     * Holds all four left, centre and right parts, with 16 dp side margins and a top margin equal
     * to the status bar height.
     */
    private ViewGroup titleContainer;
    private ViewGroup closeLayout;
    private ViewGroup backLayout;
    private View menuView;
    private TextView titleText;
    private TextView rightText;
    /**
     * When set, takes over the back arrow completely, so the Activity's back press is no longer
     * called.
     */
    private View.OnClickListener backListener;
    /**
     * Starts false, so a new bar shows the close button and hides the back arrow until
     * setRightEnabled changes it.
     */
    private boolean showBack;

    public PayTitleView(Context context) {
        super(context);
        initViews(context);
    }

    /** 设置右上角事件 */
    @Override
    public void setRightAction(String text, OnClickListener clickListener) {
        // An empty or null text shows the menu icon and hides the text action; any other text does
        // the reverse, so exactly one of the two is visible after this call.
        if (TextUtils.isEmpty(text)) {
            menuView.setVisibility(VISIBLE);
            rightText.setVisibility(GONE);
        } else {
            menuView.setVisibility(GONE);
            rightText.setVisibility(VISIBLE);
        }
        // A null listener leaves the earlier listener on rightText in place instead of clearing
        // it.
        if (clickListener != null) {
            rightText.setOnClickListener(clickListener);
        }
    }

    @Override
    public void setRightText(String text, int color) {
    }

    @Override
    public void setTitleText(String title) {
    }

    @Override
    public void setRightVisible(int visible) {
        // Sets the menu and the text to the same visibility, so this can show both at once, unlike
        // setRightAction.
        menuView.setVisibility(visible);
        rightText.setVisibility(visible);
    }

    @Override
    public void onClick(View view) {
    }

    private void initViews(Context context) {
        // FrameLayout params: the bar is sized for a FrameLayout parent, pinned to the top, and is
        // the status bar height plus 44 dp tall.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                ViewUtils.dpToPx(context, PopLayoutConstants.STATUSBAR_HEIGHT + 44), Gravity.TOP);
        setLayoutParams(params);
        titleContainer = new RelativeLayout(context);
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
        );
        lp.leftMargin = ViewUtils.dpToPx(context, 16);
        lp.rightMargin = ViewUtils.dpToPx(context, 16);
        // The top margin pushes the content below the status bar area that the bar's own height
        // includes.
        lp.topMargin = ViewUtils.dpToPx(context, PopLayoutConstants.STATUSBAR_HEIGHT);
        titleContainer.setLayoutParams(lp);
        // closeLayout and backLayout must be assigned before updateVisibility runs at the end,
        // which dereferences both.
        closeLayout = createCloseButton(context);
        backLayout = createBackButton(context);
        titleContainer.addView(closeLayout);
        titleContainer.addView(backLayout);
        titleContainer.addView(createTitleView(context));
        // createRightLayout also assigns menuView and rightText, which setRightAction and
        // setRightVisible rely on.
        titleContainer.addView(createRightLayout(context));
        this.addView(titleContainer);
        updateVisibility();
    }

    private View createTitleView(Context context) {
        RelativeLayout.LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT
        );
        // Centred in the whole container, so the title stays in the middle however wide the left
        // and right parts are.
        params.addRule(CENTER_IN_PARENT);
        titleText = new TextView(context);
        titleText.setLayoutParams(params);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        // Needs a cached pay param for PaySdk.gameId when the view is constructed. The
        // default title comes from its biz id.
        String rcbId = PayParamCache.getPayParam(PaySdk.gameId).getBizId();
        titleText.setText(ViewUtils.getRechargeCenterName(rcbId));
        titleText.setGravity(Gravity.CENTER_VERTICAL);
        titleText.setTextColor(Color.parseColor("#333333"));
        return titleText;
    }

    public View getMenu(){
        return menuView;
    }

    public void updateLayoutMargins(){
        // Reapplies the same margins set in initViews and asks for a new layout pass.
        if(titleContainer != null){
            LayoutParams lp = (LayoutParams)titleContainer.getLayoutParams();
            lp.leftMargin = ViewUtils.dpToPx(getContext(), 16);
            lp.rightMargin = ViewUtils.dpToPx(getContext(), 16);
            lp.topMargin = ViewUtils.dpToPx(getContext(), PopLayoutConstants.STATUSBAR_HEIGHT);
            titleContainer.requestLayout();
        }
    }

    private LinearLayout createRightLayout(Context context) {
        LinearLayout rightLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT
        );
        lp.addRule(ALIGN_PARENT_RIGHT);
        rightLayout.setLayoutParams(lp);
        rightLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        menuView = createMenuButton(context);
        // The text is added before the menu icon, so when both are visible the text sits to the
        // icon's left; it starts hidden, leaving the menu icon as the default right action.
        rightLayout.addView(rightText = createRightTextView(context));
        rightText.setVisibility(GONE);
        rightLayout.addView(menuView);
        return rightLayout;
    }

    private TextView createRightTextView(Context context) {
        TextView tv = new TextView(context);
        tv.setTextSize(14);
        tv.setTextColor(Color.parseColor("#333333"));
        return tv;
    }

    /** 创建关闭按钮 */
    private ViewGroup createCloseButton(Context context) {
        LinearLayout closeLineLayout = new LinearLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewUtils.scaleHeight(100),
                LayoutParams.MATCH_PARENT,
                Gravity.LEFT);
        closeLineLayout.setLayoutParams(params);
        closeLineLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // A tap on the row goes through the same in-progress check as a tap on the icon below.
        closeLineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a payment is running the tap is passed to the Activity's back handling and
                // returns early, so no close is routed and the log flag is not set.
                if (PayController.payInProgress) {
                    if (getContext() instanceof Activity) {
                        ((Activity) getContext()).onBackPressed();
                    }
                    return;
                }
                // The logging flag is set only on this row path; a tap on the icon itself closes
                // without setting it or tracing.
                ActionLogUtils.payFromDefault = 2;
                Logs.trace("PopPayTitleView:click");
                PayViewRouter.onClosePress();
            }
        });
        Drawable closeNormal = DrawableLoader.loadDrawable(context, "nav_icon_close_normal.png", 0f);
        Drawable closePress = DrawableLoader.loadDrawable(context, "nav_icon_close_pressed.png", 0f);
        View closeButton = new ButtonBuilder(context)
                .normalImage(closeNormal)
                .pressedImage(closePress, closeNormal)
                .size(ViewUtils.dpToPx(context, 20), ViewUtils.dpToPx(context, 20))
                .clickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (PayController.payInProgress) {
                            if (getContext() instanceof Activity) {
                                ((Activity) getContext()).onBackPressed();
                            }
                        } else {
                            PayViewRouter.onClosePress();
                        }
                    }
                })
                .build();
        closeLineLayout.addView(closeButton);
        return closeLineLayout;
    }

    private View createMenuButton(Context context) {
        Drawable menuNormal = DrawableLoader.loadDrawable(context, "nav_icon_menu_normal.png", 0f);
        Drawable menuPress = DrawableLoader.loadDrawable(context, "nav_icon_menu_pressed.png", 0f);
        ImageView menuButton = (ImageView) new ButtonBuilder(context)
                .normalImage(menuNormal)
                .pressedImage(menuPress, menuNormal)
                .size(ViewUtils.dpToPx(context, 20), ViewUtils.dpToPx(context, 20))
                .clickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logs.trace("PopPayTitleView:menu:click");
                        showMenu(v);
                        Logs.logWithGameId(TAG, "menu", "show");
                    }
                })
                .build();
        return menuButton;
    }

    public void showMenu(View v) {
        ArrayList<MenuItem> items = MenuFactory.createMenuItems(getContext());
        // Opens the popup anchored to the tapped view, with offsets of -130 dp and 12 dp converted
        // to pixels.
        PopupMenuManager.getInstance().show(getContext(), v, items, -ViewUtils.dpToPx(v.getContext(), 130), ViewUtils.dpToPx(v.getContext(), 12));
    }

    private ViewGroup createBackButton(Context context) {
        LinearLayout backLayout = new LinearLayout(context);
        RelativeLayout.LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT
        );
        backLayout.setLayoutParams(params);
        backLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

        Drawable backNormal = DrawableLoader.loadDrawable(context, "nav_icon_arrow_normal.png", 0f);
        Drawable backPress = DrawableLoader.loadDrawable(context, "nav_icon_arrow_press.png", 0f);
        ImageView back = (ImageView)(new ButtonBuilder(context)
                .normalImage(backNormal)
                .pressedImage(backPress, backNormal)
                .size(ViewUtils.dpToPx(context, 20), ViewUtils.dpToPx(context, 20))
                .clickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(backListener !=null){
                            backListener.onClick(v);
                        } else {
                            // Without a listener, the back press happens only while showBack is
                            // true and the context is an Activity; otherwise the tap does nothing.
                            if(showBack && getContext() instanceof Activity){
                                ((Activity)getContext()).onBackPressed();
                            }
                        }
                    }
                })
                .build());
        backLayout.addView(back);
        return backLayout;
    }

    /**
     * 设置标题并显示或关闭返回按钮
     */
    @Override
    public void setRightEnabled(String title, boolean showBack) {
        // A null or empty title keeps the current text, so callers can toggle the back arrow
        // alone.
        if(!TextUtils.isEmpty(title)){
            titleText.setText(title);
        }
        this.showBack = showBack;
        updateVisibility();
    }

    /**
     * 添加返回按钮事件
     */
    public void setBackListener(OnClickListener listener){
        backListener = listener;
    }

    /**
     * 标题栏的更新关闭和返回按钮显示和隐藏
     */
    private void updateVisibility(){
        // Back and close are always opposites: showBack true gives back visible and close gone,
        // false gives the reverse.
        backLayout.setVisibility(showBack ? VISIBLE : GONE);
        closeLayout.setVisibility(!showBack ? VISIBLE : GONE);
    }
}
