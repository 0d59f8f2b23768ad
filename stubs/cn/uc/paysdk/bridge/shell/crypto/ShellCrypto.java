// Stand-in for the byte-array cipher of the SDK shell's native security library (local storage).
// Same backend as the CryptoUtil stand-in beside it, with a fixed request id; decrypt gives null
// for data it did not make.
package cn.uc.paysdk.bridge.shell.crypto;

public class ShellCrypto {

	private static final int LOCAL_ID = 0;

	public static byte[] encrypt(byte[] data) {
		return CryptoUtil.encrypt(LOCAL_ID, data, 0);
	}

	public static byte[] decrypt(byte[] data) {
		try {
			return CryptoUtil.decrypt(LOCAL_ID, data);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
