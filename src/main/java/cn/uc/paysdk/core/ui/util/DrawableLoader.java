package cn.uc.paysdk.core.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.Log;

import java.io.InputStream;

import cn.uc.paysdk.core.store.ChannelListStore;
import cn.uc.paysdk.core.utils.IoUtil;
import cn.uc.paysdk.lib.graphics.drawable.DrawableFactory;

/**
 * Loads the images bundled with the SDK: PNG files in the assets folder
 * {@link ChannelListStore#DEFAULT_IMAGE_DIR}, fetched by file name. A missing image gives null.
 */
public class DrawableLoader {

	private static final String TAG = "DrawableLoader";

	/**
	 * @return the image as a Bitmap, or null when it is missing.
	 */
	public static Bitmap loadBitmap(Context context, String name) {
		if (context == null || name == null || name.length() == 0) {
			return null;
		}
		InputStream in = null;
		try {
			in = context.getAssets().open(ChannelListStore.DEFAULT_IMAGE_DIR + name);
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			Log.w(TAG, "image not loaded: " + name);
			return null;
		} finally {
			IoUtil.closeQuietly(in);
		}
	}

	/**
	 * @return the image as a Drawable, or null when it is missing.
	 */
	public static Drawable loadDrawable(Context context, String name) {
		return loadDrawable(context, name, 0);
	}

	/**
	 * @param radiusPx corner radius in px; 0 keeps the image as it is.
	 * @return the image as a Drawable, or null when it is missing.
	 */
	public static Drawable loadDrawable(Context context, String name, float radiusPx) {
		Bitmap bitmap = loadBitmap(context, name);
		if (bitmap == null) {
			return null;
		}
		if (radiusPx > 0) {
			Bitmap rounded = DrawableFactory.roundCorners(bitmap, radiusPx);
			bitmap.recycle();
			bitmap = rounded;
		}
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * @param base64Png a PNG image encoded in Base64.
	 * @return the image as a Drawable, or null when it does not decode.
	 */
	public static Drawable decodeDrawable(Context context, String base64Png) {
		if (context == null || base64Png == null) {
			return null;
		}
		try {
			byte[] data = Base64.decode(base64Png, Base64.DEFAULT);
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
		} catch (IllegalArgumentException e) {
			Log.w(TAG, "image not decoded");
			return null;
		}
	}
}
