// Stand-in for the Java face of the SDK shell's native security library (no .so here).
// It does real, reversible encryption: AES-128/CBC keyed from a constant shared with the gateway
// stand-in (cn.uc.paysdk.stub.GatewayStub) and the request id. The cipher is Base64 text:
// [4-byte request id][16-byte IV][AES data], so the receiving side can read the id and answer
// with the same key.
package cn.uc.paysdk.bridge.shell.crypto;

import android.content.Context;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

	private static final String SHARED_SECRET = "paysdk-shell-stand-in";
	private static final String SO_VERSION = "1.0.0";
	private static final String FILE_NAME = "libpaysdkshell.so";
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int HEADER = 4 + 16;

	/** @return Base64 text (ASCII bytes) of the cipher */
	public static byte[] encrypt(int requestId, byte[] data, int flag) {
		try {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key(requestId), new IvParameterSpec(iv));
			byte[] body = cipher.doFinal(data);
			ByteBuffer buf = ByteBuffer.allocate(HEADER + body.length);
			buf.putInt(requestId).put(iv).put(body);
			return Base64.getEncoder().encode(buf.array());
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Decrypts what encrypt made with the same request id; throws on anything else. */
	public static byte[] decrypt(int requestId, byte[] data) {
		byte[] raw = Base64.getDecoder().decode(new String(data, StandardCharsets.US_ASCII).trim());
		if (raw.length <= HEADER || ByteBuffer.wrap(raw).getInt() != requestId) {
			throw new IllegalArgumentException("data is invalid");
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key(requestId), new IvParameterSpec(raw, 4, 16));
			return cipher.doFinal(raw, HEADER, raw.length - HEADER);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("data is invalid", e);
		}
	}

	/** The request id carried in a cipher made by encrypt (for the receiving side). */
	public static int getRequestId(byte[] data) {
		byte[] raw = Base64.getDecoder().decode(new String(data, StandardCharsets.US_ASCII).trim());
		if (raw.length <= HEADER) {
			throw new IllegalArgumentException("data is invalid");
		}
		return ByteBuffer.wrap(raw).getInt();
	}

	public static String getSoVersion() {
		return SO_VERSION;
	}

	/** Where the native library would live; an upgrade package overwrites this file. */
	public static String getTargetPath(Context context) {
		return context.getFilesDir().getAbsolutePath() + File.separator + FILE_NAME;
	}

	/** The library's file name inside an upgrade package. */
	public static String getFileName() {
		return FILE_NAME;
	}

	private static SecretKeySpec key(int requestId) throws GeneralSecurityException {
		byte[] hash = MessageDigest.getInstance("SHA-256")
				.digest((SHARED_SECRET + ":" + requestId).getBytes(StandardCharsets.UTF_8));
		return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
	}
}
