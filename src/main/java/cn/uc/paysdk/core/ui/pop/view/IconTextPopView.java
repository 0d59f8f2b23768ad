/*
 * Base for pop views made of stacked items, each an icon above its text. Its constructor runs
 * after PopContainerView has built the layout and called initContent, and then calls initViews,
 * the hook where a subclass can add items through addIconTextItem. Each item is appended to the
 * container's content area.
 */
package cn.uc.paysdk.core.ui.pop.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import cn.uc.paysdk.core.ui.customviews.builder.IconTextButtonBuilder;
import cn.uc.paysdk.core.ui.util.ViewUtils;

/**
 * 使用图标文字样式的弹层视图基类.
 */
public abstract class IconTextPopView extends PopContainerView {
    public IconTextPopView(final Context context, final Object params) {
        super(context, params);
        // Runs from this constructor, so a subclass's field initializers have not yet run when
        // initViews executes.
        initViews();
    }

    protected void addIconTextItem(Context context, Drawable icon, String text) {
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Each item is 78 dp tall with a 48 dp square icon, and its width wraps the content.
        int height = ViewUtils.dpToPx(context, 78.0F);
        int iconSize = ViewUtils.dpToPx(context, 48.0F);
        View view = buildItemView(context, icon, text, width, height, iconSize);
        addToContent(view);
    }

    private View buildItemView(final Context context, final Drawable drawable, final String text, final int width, final int height, final int iconSize) {
        View view = new IconTextButtonBuilder(context)
                .setOrientation(1)
                .setGravity(Gravity.CENTER)
                .setSize(width, height)
                .setText(text)
                .setTextColor(Color.parseColor("#333333"))
                .setTextSize(15)
                .setDrawablePadding(ViewUtils.dpToPx(context, 6.0F))
                .setPadding(0, 0, ViewUtils.dpToPx(context, 20.0F), ViewUtils.dpToPx(context, 8.0F))
                .setIcon(drawable, iconSize, iconSize)
                .build();
        return view;
    }

    /**
     * 进行视图装配.
     * 在构造方法中被调用.
     */
    abstract void initViews();
}
