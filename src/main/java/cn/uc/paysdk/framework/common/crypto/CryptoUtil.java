/*
 * Provides AES/CBC encryption for local data, plus MD5 helpers and lowercase hex. encrypt and
 * decrypt share one key that localKey derives from a fixed seed, and they share one layout: the IV
 * first, then the ciphertext. Any change to the seed, the layout or the transformation makes
 * earlier output unreadable. File hashing reads the file through fileMd5Digest, and getFileMd5
 * Base64-encodes the result.
 */
package cn.uc.paysdk.framework.common.crypto;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import cn.uc.paysdk.core.utils.IoUtil;

/**
 * Java层的本地加密（渠道列表、附加信息、上报数据）以及MD5、Base64工具
 */
public class CryptoUtil {

	/**
	 * localKey hashes this seed with SHA-256 on every call. Changing it makes all data written
	 * earlier by encrypt fail to decrypt.
	 */
	private static final String LOCAL_KEY_SEED = "cn.uc.paysdk.local";
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	/**
	 * The AES block size. encrypt prefixes this many random IV bytes, and decrypt reads them back
	 * from the same offset.
	 */
	private static final int IV_LENGTH = 16;

	/** 十六进制（小写）MD5 */
	public static String md5(String text) {
		if (text == null) {
			// Null is hashed as the empty string, so md5(null) and md5("") give the same result.
			text = "";
		}
		return toHex(digest("MD5", text.getBytes(StandardCharsets.UTF_8)));
	}

	/** 加密字符串，结果为 IV + 密文 */
	public static byte[] encrypt(String text) {
		try {
			byte[] iv = new byte[IV_LENGTH];
			// A fresh random IV is used on each call, so encrypting the same text twice gives
			// different bytes.
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, localKey(), new IvParameterSpec(iv));
			byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			// For example, a 5-byte text pads to one 16-byte block, so out is 16 IV bytes plus 16
			// cipher bytes, 32 bytes in all.
			byte[] out = new byte[IV_LENGTH + body.length];
			System.arraycopy(iv, 0, out, 0, IV_LENGTH);
			System.arraycopy(body, 0, out, IV_LENGTH, body.length);
			return out;
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 解密 encrypt 的结果；数据无效时抛出 IllegalArgumentException */
	public static String decrypt(byte[] data) {
		// Input no longer than the IV cannot hold even one cipher block, so it is rejected before
		// any decryption is tried.
		if (data == null || data.length <= IV_LENGTH) {
			throw new IllegalArgumentException("data is invalid");
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, localKey(), new IvParameterSpec(data, 0, IV_LENGTH));
			byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
			return new String(plain, StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			// Cipher failures, such as bad padding, are reported the same way as a bad length: as
			// IllegalArgumentException.
			throw new IllegalArgumentException("data is invalid", e);
		}
	}

	/** 文件MD5的Base64形式；读取失败返回null */
	public static String getFileMd5(String path) {
		byte[] md5 = fileMd5Digest(path);
		try {
			// A null digest means the file could not be read, and it is passed on as null.
			return md5 == null ? null : Base64Codec.encode(md5);
		} catch (Base64Exception e) {
			return null;
		}
	}

	/** 文件的MD5摘要；读取失败返回null */
	public static byte[] fileMd5Digest(String path) {
		InputStream in = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			in = new FileInputStream(path);
			byte[] buf = new byte[8192];
			int len;
			// Reads 8 KB at a time. read returns -1 at end of file, which ends the loop.
			while ((len = in.read(buf)) > 0) {
				md.update(buf, 0, len);
			}
			return md.digest();
		} catch (Exception e) {
			return null;
		} finally {
			IoUtil.closeQuietly(in);
		}
	}

	private static SecretKeySpec localKey() {
		byte[] hash = digest("SHA-256", LOCAL_KEY_SEED.getBytes(StandardCharsets.UTF_8));
		// Only the first 16 of the 32 SHA-256 bytes are kept, which gives an AES-128 key.
		return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
	}

	private static byte[] digest(String algorithm, byte[] data) {
		try {
			return MessageDigest.getInstance(algorithm).digest(data);
		} catch (GeneralSecurityException e) {
			// Every Java platform must support MD5 and SHA-256, so this is not expected. It is
			// rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}

	/** 十六进制（小写） */
	public static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// For example, byte 0x3A gives "3a". A negative byte such as 0xF0 is masked to 0xf and
			// 0x0, so it gives "f0" with no sign.
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return sb.toString();
	}
}
