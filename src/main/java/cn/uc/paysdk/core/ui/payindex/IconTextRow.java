/*
 * Builds a horizontal list row that holds an icon and a text label, and turns raw touch events
 * into clicks itself instead of using the platform click handling. createView creates both child
 * views, so getIcon and getLabel return null until it has run. The touch listener reads the
 * clickListener, clickable and pressTime fields on every event, so setClickListener and
 * setClickable take effect on later touches without rebuilding the view. A press paints a grey
 * background, and release, cancel or a drag past the movement limits restores the transparent one.
 */
package cn.uc.paysdk.core.ui.payindex;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import cn.uc.paysdk.core.ui.util.ViewUtils;

/**
 * A list row made of an icon followed by a text label, highlighted while pressed.
 */
public class IconTextRow {

    // Longest press that still counts as a click
    private static final long CLICK_TIMEOUT_MS = 500;

    /**
     * Read only when a tap is released, so it may be set after createView; while null, a
     * qualifying tap just clears the highlight.
     */
    private View.OnClickListener clickListener;
    /**
     * Wall-clock time of the latest ACTION_DOWN, compared at ACTION_UP against CLICK_TIMEOUT_MS.
     */
    private long pressTime;

    private ImageView icon;
    private TextView label;
    /**
     * While false the listener skips all handling but still returns true, so the row neither
     * highlights nor clicks.
     */
    private boolean clickable = true;

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public ViewGroup createView(Context context) {
        LinearLayout con = new LinearLayout(context);
        // AbsListView params let the row be returned straight from a list adapter; it fills the
        // width and takes its children's height.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Alpha 00 makes this fully transparent, the resting color that every release, cancel or
        // long drag restores.
        con.setBackgroundColor(Color.parseColor("#00ffffff"));
        con.setLayoutParams(params);
        // Vertical center, left alignment
        con.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        // Adding the icon before the label places it on the left.
        icon = createIcon(context);
        con.addView(icon);

        label = createLabel(context);
        con.addView(label);

        // Highlight on press; a short press is a click, moving too far clears the highlight
        con.setOnTouchListener(new View.OnTouchListener() {
            private float startX;
            private float startY;

            public boolean onTouch(View v, MotionEvent event) {
                if (clickable) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        con.setBackgroundColor(Color.parseColor("#dadada"));
                        pressTime = System.currentTimeMillis();
                        startX = event.getRawX();
                        startY = event.getRawY();
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        con.setBackgroundColor(Color.parseColor("#00ffffff"));
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        con.setBackgroundColor(Color.parseColor("#00ffffff"));
                        // A click needs a press under 500 ms whose final raw screen position lies
                        // within 80 px horizontally and 11 px vertically of the down point. Down
                        // at (100, 200) and up at (150, 208) after 300 ms clicks; up at (100, 215)
                        // does not, since 15 > 11.
                        if (System.currentTimeMillis() - pressTime < CLICK_TIMEOUT_MS
                                && Math.abs(event.getRawX() - startX) <= 80
                                && Math.abs(event.getRawY() - startY) <= 11) {
                            if (clickListener != null) {
                                clickListener.onClick(con);
                            }
                        }
                    }else if(event.getAction() == MotionEvent.ACTION_MOVE){
                        // Moving past a limit only clears the highlight; the click test at
                        // ACTION_UP uses the final position alone, so a finger that drifts back
                        // inside the limits before release still clicks.
                        final float diffX = Math.abs(event.getRawX() - startX);
                        if(diffX>80)
                            con.setBackgroundColor(Color.parseColor("#00ffffff"));
                        else {
                            final float diffY = Math.abs(event.getRawY() - startY);
                            if (diffY > 11)
                                con.setBackgroundColor(Color.parseColor("#00ffffff"));
                        }
                    }
                }

                // Every event is consumed, even when not clickable, so the row keeps the whole
                // gesture and views behind it never receive it.
                return true;
            }
        });

        return con;
    }

    private TextView createLabel(Context context) {
        TextView txt = new TextView(context);
        // The label's fixed HEIGHT_ROW height, not the icon, sets the row's wrap-content height,
        // and its text is centered vertically within it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewUtils.dpToPx(context, Styles.TextStyles.HEIGHT_ROW));
        params.gravity = Gravity.CENTER_VERTICAL;
        txt.setLayoutParams(params);
        txt.setGravity(Gravity.CENTER_VERTICAL);
        txt.setTextColor(Styles.DARK_TEXT_COLOR);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Styles.TextStyles.TEXT_SIZE_BODY);
        return txt;
    }

    private ImageView createIcon(Context context) {
        ImageView icon = new ImageView(context);
        // Square icon of ICON_SIZE with MARGIN_SMALL on each side, so the icon slot spans 20 + 8 +
        // 8 = 36 dp before the label.
        int size = ViewUtils.dpToPx(context, Styles.TextStyles.ICON_SIZE);
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(size, size);
        imgParams.leftMargin =  ViewUtils.dpToPx(context, Styles.TextStyles.MARGIN_SMALL);
        imgParams.rightMargin = ViewUtils.dpToPx(context, Styles.TextStyles.MARGIN_SMALL);
        icon.setLayoutParams(imgParams);
        return icon;
    }

    public ImageView getIcon() {
        return icon;
    }

    public TextView getLabel() {
        return label;
    }

    public void setClickable(boolean click) {
        this.clickable = click;
    }
}
