/*
 * A TextView that outlines itself with four lines in the color given to its constructor, then
 * draws its text on top. strokeWidth does not set line thickness; it only pulls the right and
 * bottom lines inward by that many px.
 */
package cn.uc.paysdk.core.ui.pop.view.subs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.TextView;

/**
 * 带边框的文本视图类
 * <p>
 * 用于显示带边框的文本内容
 * </p>
 */
public class BorderTextView extends TextView {

    /** 边框宽度（像素） */
    private int strokeWidth = 1;
    /** 边框颜色（ARGB格式） */
    private int strokeColor = 0xFF000000;

    /**
     * 构造函数
     *
     * @param context 应用上下文
     * @param strokeWidth 边框宽度（像素）
     * @param color 边框颜色（ARGB格式）
     */
    public BorderTextView(Context context, int strokeWidth, int color) {
        super(context);
        this.strokeWidth = strokeWidth;
        this.strokeColor = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The Paint keeps its default stroke width of 0, which draws hairlines, so the border is
        // thin whatever strokeWidth is.
        Paint p = new Paint();
        p.setColor(strokeColor);

        canvas.drawLine(0, 0, this.getWidth() - strokeWidth, 0, p);
        canvas.drawLine(0, 0, 0, this.getHeight() - strokeWidth, p);
        canvas.drawLine(this.getWidth() - strokeWidth, 0, this.getWidth() - strokeWidth, this.getHeight() - strokeWidth, p);
        canvas.drawLine(0, this.getHeight() - strokeWidth, this.getWidth() - strokeWidth, this.getHeight() - strokeWidth, p);

        // Calling super last paints the text and background over the border lines.
        super.onDraw(canvas);
    }

}
