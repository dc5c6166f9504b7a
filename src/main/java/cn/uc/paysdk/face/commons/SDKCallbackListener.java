/*
 * Result callback: onSuccessful carries a code and data, and onErrorResponse carries an SDKError.
 */
package cn.uc.paysdk.face.commons;

/**
 * SDK回调
 */
public interface SDKCallbackListener {

    void onSuccessful(int what, Response response);

    void onErrorResponse(SDKError error);
}
