/*
 * Draws a translucent white fill whose top edge is a quadratic curve, and animates it once on
 * first layout: the whole layout slides up from below while the curve bulges upward and then
 * springs back. The first onLayout while the status is NONE records the height and starts both
 * animations. The arc is driven by an ArcAnimation running on a 1x1 child, whose
 * applyTransformation writes arcOffset, switches the status at the peak and invalidates, so onDraw
 * rebuilds the path. initArc must be called before the first draw, because it creates the paint
 * and sets maxArcHeight.
 */
package cn.uc.paysdk.core.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import cn.uc.paysdk.core.ui.BaseFrameLayout;
import cn.uc.paysdk.lib.logger.Logs;

/**
 * 利用path绘制圆弧线
 */
public abstract class ArcWaveView extends BaseFrameLayout
{
    public static enum ArcStatus {
        NONE,
        STATUS_SMOOTH_UP,       // 开始圆弧动画的状态
        STATUS_UP,              // 已经弹起
        STATUS_DOWN             // 已经回弹
    }

    private static final int ANIMATION_DURATION_MS = 500;

    private int viewHeight;
    /**
     * Written by ArcAnimation on every frame and used in drawArc as how far the curve's middle
     * control point is lifted.
     */
    private float arcOffset;                    // 圆弧的偏移量（距离默认圆弧的位置）
    private float maxArcHeight;                 // 最大圆弧高度
    private ArcStatus status = ArcStatus.NONE;  // 圆弧状态
    private Paint paint;                        // 画笔
    private Path arcPath = new Path();          // 绘制圆弧的路径

    public ArcWaveView(Context context) {
        super(context);
    }

    public void initArc(int arcHeight) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xF2FFFFFF);
        maxArcHeight = arcHeight;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Only the first layout starts the entrance, because animateArcUp moves the status away
        // from NONE; the addView it makes triggers another layout, which then does not restart the
        // animation.
        if(status == ArcStatus.NONE) {
            viewHeight = getHeight();
            Logs.d("ddd", "mHeight=" + viewHeight);
            startEntrance();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawArc(canvas);
    }

    private void startEntrance() {
        slideIn(viewHeight);
        animateArcUp();
    }

    private void slideIn(int height) {
        TranslateAnimation animation = new TranslateAnimation(0, 0, height, 0);
        animation.setDuration(ANIMATION_DURATION_MS);
        animation.setInterpolator(new AccelerateInterpolator(2f));
        startAnimation(animation);
    }

    private void animateArcUp() {
        status = ArcStatus.STATUS_SMOOTH_UP;
        // The arc offset is computed from interpolatedTime and maxArcHeight in
        // applyTransformation, not from these deltas.
        Animation mRunningAnim = new ArcAnimation(0, 0, 0, maxArcHeight);
        mRunningAnim.setDuration(ANIMATION_DURATION_MS);
        mRunningAnim.setInterpolator(new AccelerateInterpolator(2f));

        // The animation runs on a 1x1 child so that its per-frame callbacks can drive the arc
        // without translating this layout.
        View v = new View(getContext());
        v.setLayoutParams(new FrameLayout.LayoutParams(1, 1));
        addView(v);
        v.startAnimation(mRunningAnim);
    }

    private void animateArcDown() {
        status = ArcStatus.STATUS_DOWN;
        Animation mRunningAnim = new ArcAnimation(0, 0, maxArcHeight, 0);
        mRunningAnim.setDuration(ANIMATION_DURATION_MS);
        // The overshoot pushes interpolatedTime past 1, so (1 - t) * maxArcHeight briefly turns
        // negative and the curve dips below its baseline before settling flat.
        mRunningAnim.setInterpolator(new OvershootInterpolator(4f));

        View v = new View(getContext());
        v.setLayoutParams(new FrameLayout.LayoutParams(1, 1));
        addView(v);
        v.startAnimation(mRunningAnim);
    }

    public interface ArcCallback {
        public void onArcRise();
        public void onArcFall();
        public void onArcReset();
    }

    class ArcAnimation extends TranslateAnimation {
        public ArcAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
            super(fromXDelta, toXDelta, fromYDelta, toYDelta);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Rising, t = 0.5 with maxArcHeight 100 gives 50; falling, the same t gives (1 - 0.5)
            // * 100 = 50 on the way back down.
            float offset = interpolatedTime * maxArcHeight;
            if(status == ArcStatus.STATUS_DOWN) {
                offset = (1 - interpolatedTime) * maxArcHeight;
            }

            arcOffset = offset;
            // The peak is reached when t hits 1.0; the status check stops the falling phase from
            // starting again.
            if(offset == maxArcHeight && status != ArcStatus.STATUS_DOWN) {
                animateArcDown();
            }

            invalidate();
            super.applyTransformation(interpolatedTime, t);
        }
    }

    private void drawArc(Canvas canvas) {
        arcPath.reset();

        float currentPointY = 0f;
        switch (status) {
            case NONE:
                currentPointY = maxArcHeight;
                break;
            case STATUS_SMOOTH_UP:
            case STATUS_UP:
                float currentPointOffset = 0;
                // With maxArcHeight 100: at arcOffset 25 the ratio is 0, so Y = height; at
                // arcOffset 0 it is -0.65, so the baseline sits below the view; from arcOffset of
                // about 63.5 it is clamped to 1, so Y = height - (height - 100) = 100, the same Y
                // used in STATUS_DOWN.
                double offsetRatio = Math.min(1.0, (arcOffset - maxArcHeight / 4f) * 2.0 / maxArcHeight * 1.3);
                currentPointOffset = (int)((getHeight() - maxArcHeight) * offsetRatio);
                currentPointY = getHeight() - currentPointOffset;
                break;
            case STATUS_DOWN:
                currentPointY = maxArcHeight;
                break;
        }

        // The curve's highest point is at currentPointY - arcOffset / 2, because a quadratic
        // curve's midpoint sits halfway between its end points and its control point. The path
        // then runs down the right edge and along the bottom, closing the filled region.
        arcPath.moveTo(0, currentPointY);
        arcPath.quadTo(getWidth() / 2, currentPointY - arcOffset, getWidth(), currentPointY);
        arcPath.lineTo(getWidth(), getHeight());
        arcPath.lineTo(0, getHeight());
        arcPath.lineTo(0, currentPointY);

        canvas.drawPath(arcPath, paint);
    }
}
