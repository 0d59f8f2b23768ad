package cn.uc.paysdk.lib.loaders;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

import cn.uc.paysdk.core.utils.IoUtil;
import cn.uc.paysdk.framework.common.PaySdk;

/**
 * The SDK's UI texts: a language pack shipped in the assets
 * ({@link #LANGUAGE_PACK}, key=value lines in UTF-8), loaded once at init.
 */
public class ResourceLoader {

	private static final String TAG = "ResourceLoader";

	/** The language pack in the SDK's assets. */
	public static final String LANGUAGE_PACK = "UCPaySDK/res/lang/strings.properties";

	private static final ResourceLoader INSTANCE = new ResourceLoader();

	private final Properties strings = new Properties();

	private volatile boolean loaded = false;

	private ResourceLoader() {
	}

	public static ResourceLoader getInstance() {
		return INSTANCE;
	}

	/**
	 * Loads the language pack from the assets of {@link PaySdk#appContext}.
	 */
	public synchronized void loadLanguage() {
		Context context = PaySdk.appContext;
		if (context == null) {
			return;
		}
		InputStream in = null;
		try {
			in = context.getAssets().open(LANGUAGE_PACK);
			Reader reader = new InputStreamReader(in, "UTF-8");
			Properties p = new Properties();
			p.load(reader);
			strings.clear();
			strings.putAll(p);
			loaded = true;
		} catch (Exception e) {
			Log.w(TAG, "language pack not loaded: " + e);
		} finally {
			IoUtil.closeQuietly(in);
		}
	}

	/**
	 * Returns the text for a key; never null. A key the pack does not hold
	 * is returned as it is.
	 */
	public static String getString(String key) {
		if (key == null) {
			return "";
		}
		if (!INSTANCE.loaded) {
			INSTANCE.loadLanguage();
		}
		String value = INSTANCE.strings.getProperty(key);
		return value != null ? value : key;
	}
}
