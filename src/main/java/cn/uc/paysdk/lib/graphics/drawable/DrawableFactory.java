package cn.uc.paysdk.lib.graphics.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Static factory for rounded shape drawables, pressed selectors and bitmap effects.
 */
public class DrawableFactory {

	/**
	 * Solid rounded rectangle.
	 */
	public static GradientDrawable createRoundRect(int color, float radiusPx) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setColor(color);
		drawable.setCornerRadius(radiusPx);
		return drawable;
	}

	/**
	 * Solid rectangle with one radius pair per corner (8 values, top-left first).
	 */
	public static GradientDrawable createRoundRect(int color, float[] radii) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setColor(color);
		drawable.setCornerRadii(radii);
		return drawable;
	}

	/**
	 * Rounded rectangle with a fill and a stroke.
	 */
	public static GradientDrawable createRoundRect(int fillColor, int strokeColor, int strokeWidth, float radiusPx) {
		GradientDrawable drawable = createRoundRect(fillColor, radiusPx);
		drawable.setStroke(strokeWidth, strokeColor);
		return drawable;
	}

	/**
	 * Selector showing pressed while pressed or selected, else normal.
	 */
	public static StateListDrawable createSelector(Drawable normal, Drawable pressed) {
		StateListDrawable selector = new StateListDrawable();
		selector.addState(new int[] { android.R.attr.state_pressed }, pressed);
		selector.addState(new int[] { android.R.attr.state_selected }, pressed);
		selector.addState(new int[] {}, normal);
		return selector;
	}

	/**
	 * Returns a new bitmap with rounded corners; the source is left as it is.
	 */
	public static Bitmap roundCorners(Bitmap source, float radiusPx) {
		if (source == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
		canvas.drawRoundRect(new RectF(rect), radiusPx, radiusPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, rect, rect, paint);
		return output;
	}

	/**
	 * Returns a new bitmap of the source's shape painted in the given colour.
	 */
	public static Bitmap tintBitmap(Bitmap source, int color) {
		if (source == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, 0, 0, paint);
		return output;
	}
}
