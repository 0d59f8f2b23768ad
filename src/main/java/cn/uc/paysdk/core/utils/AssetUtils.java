package cn.uc.paysdk.core.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import cn.uc.paysdk.framework.common.PaySdk;
import cn.uc.paysdk.lib.logger.Logs;

/**
 * Copies files out of the host app's assets.
 */
public class AssetUtils {
	private static final String TAG = "AssetUtils";

	/**
	 * Copies the asset at assetPath (through PaySdk.appContext) to destPath, creating its
	 * folders.
	 *
	 * @return false if there is no context, the asset is missing or the write fails
	 */
	public static boolean copyFromAssets(String assetPath, String destPath) {
		if (PaySdk.appContext == null || assetPath == null || destPath == null) {
			return false;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = PaySdk.appContext.getAssets().open(assetPath);
			File dest = new File(destPath);
			File parent = dest.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			out = new FileOutputStream(dest);
			IoUtil.copy(in, out);
			out.flush();
			return true;
		} catch (Exception e) {
			Logs.d(TAG, "copy " + assetPath + " -> " + destPath + " failed: " + e);
			return false;
		} finally {
			IoUtil.closeQuietly(in);
			IoUtil.closeQuietly(out);
		}
	}
}
