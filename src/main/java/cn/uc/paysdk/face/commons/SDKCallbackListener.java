/*
 * The result callback the game implements: either success with a status code, or an SDKError.
 */
package cn.uc.paysdk.face.commons;

/**
 * 游戏实现的结果回调
 */
public interface SDKCallbackListener {

    void onSuccessful(int statusCode, Response response);

    void onErrorResponse(SDKError error);
}
