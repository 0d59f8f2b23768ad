/*
 * Builds the canonical parameter string used for signing and, through QueryStringBuilder, for form
 * bodies. Entries are sorted by key in a TreeMap. Pairs with a null value, the sign key or an
 * excluded key are skipped. Values can be URL-encoded.
 */
package cn.uc.paysdk.framework.common.sign;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求参数签名串：按键名排序的 k=v&k=v（不含 sign 字段）
 */
public class ParamSignUtils {

	/** 默认的安全模式（非 RSA_BIZ 时） */
	public static final String DEFAULT_SECURE_MODE = "RSA";

	private static final String SIGN_KEY = "sign";

	/**
	 * @param params 参数
	 * @param excludeKeys 额外不参与签名的键，可为null
	 * @param encode 值是否做UTF-8的URL编码
	 */
	public static String buildSignData(Map<String, String> params, Collection<String> excludeKeys, boolean encode) {
		StringBuilder sb = new StringBuilder();
		if (params == null) {
			return "";
		}
		// For example, {b=2, a=1, sign=x} gives "a=1&b=2". Sorting uses String's natural order, so
		// uppercase keys come before lowercase ones.
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			if (key == null || value == null || SIGN_KEY.equals(key)
					|| (excludeKeys != null && excludeKeys.contains(key))) {
				continue;
			}
			// The '&' goes only between pairs, so the result has no leading or trailing '&'. A map
			// whose entries are all skipped gives "".
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(key).append('=').append(encode ? urlEncode(value) : value);
		}
		return sb.toString();
	}

	private static String urlEncode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always available, so the raw-value fallback is not expected to run.
			return value;
		}
	}
}
