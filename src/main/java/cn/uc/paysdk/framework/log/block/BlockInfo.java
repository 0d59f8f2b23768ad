package cn.uc.paysdk.framework.log.block;

/**
 * A sample of the main thread's stack and when it was taken.
 */
public class BlockInfo {
    public long time;
    public String stack;
}
