package cn.uc.paysdk.core.utils;

import android.text.TextUtils;

import cn.uc.paysdk.lib.logger.Logs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Helpers for the URLs opened in the SDK's web pages.
 */
public class UrlUtils {

	private static final String TAG = "UrlUtils";

	private UrlUtils() {
	}

	/**
	 * Returns url with key=value (value URL-encoded) added to its query, before any fragment.
	 * An empty url, key or value returns url unchanged.
	 */
	public static String appendParam(String url, String key, String value) {
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
			return url;
		}
		String encoded;
		try {
			encoded = URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return url;
		}
		String fragment = "";
		int hash = url.indexOf('#');
		if (hash >= 0) {
			fragment = url.substring(hash);
			url = url.substring(0, hash);
		}
		String sep = url.indexOf('?') < 0 ? "?" : (url.endsWith("?") || url.endsWith("&") ? "" : "&");
		return url + sep + key + "=" + encoded + fragment;
	}

	/**
	 * Called when a page has finished loading.
	 */
	public static void onLoadFinished(String url) {
		Logs.d(TAG, "page loaded: " + url);
	}
}
