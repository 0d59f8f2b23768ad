/*
 * A checked exception that carries a message and an int code. The one-argument constructor leaves
 * the code at 0.
 */
package cn.uc.paysdk.face.commons;

/**
 * 回调给游戏的错误，也在SDK内部作为受检异常抛出。
 */
public class SDKError extends Exception {

    private static final long serialVersionUID = 1L;

    private int code;

    public SDKError(String msg) {
        super(msg);
    }

    public SDKError(String msg, int code) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
