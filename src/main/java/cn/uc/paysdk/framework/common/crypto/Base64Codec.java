/*
 * Wraps android.util.Base64 with NO_WRAP, so encoded text has no line breaks. Null input or
 * malformed text becomes a checked Base64Exception instead of a null result.
 */
package cn.uc.paysdk.framework.common.crypto;

import android.util.Base64;

/**
 * Base64编解码（无换行）
 */
public class Base64Codec {

	public static String encode(byte[] data) throws Base64Exception {
		if (data == null) {
			throw new Base64Exception("data is null");
		}
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String text) throws Base64Exception {
		if (text == null) {
			throw new Base64Exception("text is null");
		}
		try {
			return Base64.decode(text, Base64.NO_WRAP);
		} catch (IllegalArgumentException e) {
			throw new Base64Exception("bad base64", e);
		}
	}
}
