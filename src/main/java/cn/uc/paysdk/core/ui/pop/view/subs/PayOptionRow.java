/*
 * Builds one tappable list row, an icon followed by a text label, and turns raw touches into a
 * grey press highlight and a click callback. createRow creates the views and stores them, so
 * getIcon and getLabel return null until it has run, and they return the newest row's views after
 * later calls. The touch listener reads enabled, pressTime and clickListener when each event
 * arrives, so the setters also take effect on rows that already exist.
 */
package cn.uc.paysdk.core.ui.pop.view.subs;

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
 * 带图标和文字标签的支付选项行，按下时显示高亮背景。
 */
public class PayOptionRow {

    private ImageView icon;
    private TextView label;
    /**
     * Time of the last ACTION_DOWN in milliseconds, compared against the time of ACTION_UP.
     */
    private long pressTime;

    /**
     * A press counts as a click only if it is released in under this many milliseconds; for
     * example, a 600 ms hold just clears the highlight.
     */
    private static final long CLICK_TIMEOUT_MS = 500;
    private boolean enabled = true;
    private View.OnClickListener clickListener;

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public ViewGroup createRow(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        // AbsListView params let the row be returned directly as an item view of a list.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Alpha 00 makes the resting background fully transparent; every release, cancel or large
        // move restores this value.
        linearLayout.setBackgroundColor(Color.parseColor("#00ffffff"));
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        icon = createIcon(context);
        linearLayout.addView(icon);

        label = createLabel(context);
        linearLayout.addView(label);

        linearLayout.setOnTouchListener(new View.OnTouchListener() {
            private float downX;
            private float downY;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (enabled) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        linearLayout.setBackgroundColor(Color.parseColor("#dadada"));
                        pressTime = System.currentTimeMillis();
                        downX = motionEvent.getRawX();
                        downY = motionEvent.getRawY();
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        linearLayout.setBackgroundColor(Color.parseColor("#00ffffff"));
                        long clickTime = System.currentTimeMillis() - pressTime;
                        if (clickTime < CLICK_TIMEOUT_MS && clickListener != null) {
                            clickListener.onClick(linearLayout);
                        }
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                        // Moving more than 75 pixels sideways or 10 vertically, in raw screen
                        // coordinates, clears the highlight. It does not stop ACTION_UP from
                        // firing the click if the press is released in time.
                        if (Math.abs(motionEvent.getRawX() - downX) > 75) {
                            linearLayout.setBackgroundColor(Color.parseColor("#00ffffff"));
                        } else if (Math.abs(motionEvent.getRawY() - downY) > 10) {
                            linearLayout.setBackgroundColor(Color.parseColor("#00ffffff"));
                        }
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        // A cancel, such as when a parent takes over the gesture, drops the
                        // highlight without clicking.
                        linearLayout.setBackgroundColor(Color.parseColor("#00ffffff"));
                    }
                }
                // Returning true consumes every event, even while disabled, so the row's own click
                // handling never runs; clicks reach clickListener only through the ACTION_UP
                // branch.
                return true;
            }
        });
        return linearLayout;
    }

    private TextView createLabel(Context context) {
        TextView labelTxt = new TextView(context);
        // This fixed 40 dp height sets the row's height, since the icon is only 20 dp tall.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewUtils.dpToPx(context, 40));
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        labelTxt.setLayoutParams(layoutParams);
        labelTxt.setGravity(Gravity.CENTER_VERTICAL);
        labelTxt.setTextColor(Color.parseColor("#333333"));
        labelTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        return labelTxt;
    }

    private ImageView createIcon(Context context) {
        ImageView imgView = new ImageView(context);
        LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(ViewUtils.dpToPx(context, 20), ViewUtils.dpToPx(context, 20));
        iconLayoutParams.leftMargin = ViewUtils.dpToPx(context, 8);
        iconLayoutParams.rightMargin = ViewUtils.dpToPx(context, 8);

        imgView.setLayoutParams(iconLayoutParams);

        return imgView;
    }

    //获取图标的引用
    public ImageView getIcon() {
        return icon;
    }

    //获取label的引用
    public TextView getLabel() {
        return label;
    }

    /**
     * Disabling stops the highlight and the clicks, but the row still consumes touches.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
