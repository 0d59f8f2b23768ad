/*
 * Feeds each chunk to an MD5 MessageDigest while adding its size to the byte count. After the last
 * update, finish turns the digest into hex for getDigest, and getLength gives the total.
 */
package cn.uc.paysdk.upgrade.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import cn.uc.paysdk.framework.common.crypto.CryptoUtil;

/**
 * MD5 and byte count of a stream fed piece by piece.
 */
public class Md5Computer {
    private final MessageDigest digest;
    private long length = 0;
    private String result = "";

    public Md5Computer() {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public void update(byte[] buffer, int offset, int len) {
        digest.update(buffer, offset, len);
        length += len;
    }

    public void finish() {
        // MessageDigest.digest resets the digest, so finish belongs after the last update and is
        // called only once.
        result = CryptoUtil.toHex(digest.digest());
    }

    /** Lower-case hex digest, "" before finish. */
    public String getDigest() {
        return result;
    }

    public long getLength() {
        return length;
    }
}
