/*
 * The checked failure of Base64Codec. The two-argument form keeps the underlying
 * IllegalArgumentException as its cause.
 */
package cn.uc.paysdk.framework.common.crypto;

/**
 * Base64编解码失败
 */
public class Base64Exception extends Exception {

	private static final long serialVersionUID = 1L;

	public Base64Exception(String msg) {
		super(msg);
	}

	public Base64Exception(String msg, Throwable cause) {
		super(msg, cause);
	}
}
