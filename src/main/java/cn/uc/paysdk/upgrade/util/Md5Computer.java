package cn.uc.paysdk.upgrade.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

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
        byte[] bytes = digest.digest();
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        result = sb.toString();
    }

    /** Lower-case hex digest, "" before finish. */
    public String getDigest() {
        return result;
    }

    public long getLength() {
        return length;
    }
}
