/*
 * Base class for the pop-up pay views: a vertical LinearLayout that fills its FrameLayout parent.
 * It offers factory helpers for dividers, title and right-hand labels, rounded icons, a
 * weight-filled child and an endless spin animation. Lifecycle hooks default to no-ops, and back
 * is disabled unless a subclass overrides isBackEnabled. Subclasses must supply onActivate,
 * onDeactivate and getViewId, the id that views are switched by. The default title comes from the
 * bizId in the PayParam cached for the current game.
 */
package cn.uc.paysdk.core.ui.pop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.paysdk.core.ui.ViewLifecycle;
import cn.uc.paysdk.core.ui.PayParamCache;
import cn.uc.paysdk.core.ui.pop.PayViewRouter;
import cn.uc.paysdk.core.ui.util.DrawableLoader;
import cn.uc.paysdk.core.ui.util.ViewUtils;
import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.lib.graphics.drawable.DrawableFactory;

/**
 * 弹层视图基类.
 */
public abstract class PopBaseView extends LinearLayout implements ViewLifecycle {

    public PopBaseView(final Context context) {
        super(context);
        FrameLayout.LayoutParams baseViewParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        setLayoutParams(baseViewParams);
        setOrientation(VERTICAL);
    }

    protected View createDivider(Context context) {
        View divider = new View(context);
        // One pixel high, not dp-scaled.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1, Gravity.TOP);
        divider.setLayoutParams(params);
        divider.setBackgroundColor(0xffe5e5e5);
        return divider;
    }

    protected TextView createTitleView(Context context, String text) {
        TextView titleView = new TextView(context);
        // Left gravity in FrameLayout params pins the label to the left edge of a FrameLayout
        // parent, and full height lets the text centre vertically.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.LEFT);
        titleView.setLayoutParams(params);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, PopLayoutConstants.titleTextSize);
        titleView.setText(text);
        titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        titleView.setTextColor(PopLayoutConstants.titleTextColor);
        return titleView;
    }

    protected TextView createRightTextView(Context context, String text) {
        TextView titleView = new TextView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.RIGHT);

        // 8 px horizontal padding, not dp-scaled.
        titleView.setPadding(8, 0, 8, 0);

        titleView.setLayoutParams(params);

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, PopLayoutConstants.rightTextSize);
        titleView.setText(text);
        titleView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        titleView.setTextColor(PopLayoutConstants.rightTextColor);
        return titleView;
    }

    protected ImageView createIconView(Context context, String iconAssetsPath, FrameLayout.LayoutParams params) {
        ImageView icon = new ImageView(context);
        icon.setLayoutParams(params);
        // An empty path leaves the ImageView without a drawable. A path that fails to load falls
        // back to the bundled asset, and if that also fails the view stays empty.
        if (!TextUtils.isEmpty(iconAssetsPath)) {
            Bitmap iconBitmap = DrawableLoader.loadBitmap(getContext(), iconAssetsPath);
            if (iconBitmap == null) {
                iconBitmap = DrawableLoader.loadBitmap(getContext(), "pay_way_9game_icon.png");
            }
            if (iconBitmap != null) {
                Drawable drawable = new BitmapDrawable(context.getResources(),
                        DrawableFactory.roundCorners(iconBitmap, PopLayoutConstants.iconCornerRadius));
                icon.setImageDrawable(drawable);
                // The source bitmap is recycled immediately, and the drawable keeps only the
                // roundCorners() result. That result must therefore be a separate bitmap.
                iconBitmap.recycle();
            }
        }
        return icon;
    }

    protected LinearLayout createFillLayout(Context context) {
        LinearLayout itemParent = new LinearLayout(context);
        // Height 0 with weight 1 makes this layout take the leftover space of a vertical
        // LinearLayout parent.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
        itemParent.setLayoutParams(params);
        itemParent.setOrientation(VERTICAL);
        return itemParent;
    }

    protected void startRotateAnimation(View view) {
        if (view != null) {
            // Rotates about the view's centre, one full turn every 1200 ms at constant speed,
            // without end; the caller must clear the animation to stop it.
            RotateAnimation rotate = new RotateAnimation(0,
                    360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(1200);
            rotate.setRepeatMode(Animation.RESTART);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setInterpolator(new LinearInterpolator());
            view.startAnimation(rotate);
        }
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    /**
     * The default ignores params.
     */
    public void setParams(Object params) {

    }

    @Override
    public void onDestroy() {

    }

    public abstract void onActivate();

    public abstract void onDeactivate();

    public abstract Integer getViewId();

    @Override
    public void onBackPressed() {
    }

    public boolean isBackEnabled() {
        // Back is disabled by default. Views that handle onBackPressed override this to return
        // true.
        return false;
    }

    public void closePop() {
        PayViewRouter.closePop();
    }

    public String getTitle() {
        // Requires the pay param for PaySdk.gameId to be cached already; it is not
        // null-checked.
        String bizId = PayParamCache.getPayParam(PaySdk.gameId).getBizId();
        return ViewUtils.getRechargeCenterName(bizId);
    }

    public void onUpdate() {

    }

}
