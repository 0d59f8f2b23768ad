/*
 * Callback that hands back any number of results of any type.
 */
package cn.uc.paysdk.lib.callback;

/**
 * 结果回调，结果个数不定
 */
public interface ResultListener {

    void onResult(Object... value);
}
