/*
 * A single-method callback that takes a status code and untyped extra data and returns an untyped
 * result.
 */
package cn.uc.paysdk.face.listener;

/**
 * 状态码回调。T为回调的返回类型，E为附加数据的类型。
 */
public interface CallbackListener<T, E> {

    Object callback(int status, Object extData);
}
