/*
 * Signs and verifies UTF-8 text with SHA1withRSA. Both keys and the signature travel as Base64
 * through Base64Codec. sign reports every failure as an SDKError with ERROR_SIGN. verify separates
 * "does not match" (false) from "cannot check" (SDKError).
 */
package cn.uc.paysdk.framework.common.crypto;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import android.text.TextUtils;

import cn.uc.paysdk.face.commons.SDKError;

/**
 * RSA签名与验签（SHA1withRSA，密钥和签名均为Base64：私钥PKCS#8，公钥X.509）
 */
public class RsaSigner {

	private static final String ALGORITHM = "RSA";
	private static final String SIGN_ALGORITHM = "SHA1withRSA";
	private static final int ERROR_SIGN = -259;

	public static String sign(String data, String privateKey) throws SDKError {
		if (data == null || TextUtils.isEmpty(privateKey)) {
			// Null data or an empty key is an error when signing. verify, by contrast, treats
			// missing input as a plain false.
			throw new SDKError("sign: data or private key is empty", ERROR_SIGN);
		}
		try {
			PrivateKey key = KeyFactory.getInstance(ALGORITHM)
					.generatePrivate(new PKCS8EncodedKeySpec(Base64Codec.decode(privateKey)));
			Signature signature = Signature.getInstance(SIGN_ALGORITHM);
			signature.initSign(key);
			signature.update(data.getBytes(StandardCharsets.UTF_8));
			return Base64Codec.encode(signature.sign());
		} catch (Exception e) {
			// Every failure becomes one SDKError carrying the cause's text: a bad Base64 key, a
			// wrong key format or a signature engine error.
			throw new SDKError("sign failed: " + e.getMessage(), ERROR_SIGN);
		}
	}

	public static boolean verify(String data, String sign, String publicKey) throws SDKError {
		if (data == null || TextUtils.isEmpty(sign)) {
			// With null data or an empty signature there is nothing to check, so the result is
			// "not verified" rather than an error.
			return false;
		}
		if (TextUtils.isEmpty(publicKey)) {
			throw new SDKError("verify: public key is empty", ERROR_SIGN);
		}
		try {
			PublicKey key = KeyFactory.getInstance(ALGORITHM)
					.generatePublic(new X509EncodedKeySpec(Base64Codec.decode(publicKey)));
			Signature signature = Signature.getInstance(SIGN_ALGORITHM);
			signature.initVerify(key);
			signature.update(data.getBytes(StandardCharsets.UTF_8));
			return signature.verify(Base64Codec.decode(sign));
		} catch (Base64Exception e) {
			return false;
		} catch (Exception e) {
			throw new SDKError("verify failed: " + e.getMessage(), ERROR_SIGN);
		}
	}
}
