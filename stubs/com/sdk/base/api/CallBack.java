package com.sdk.base.api;

/**
 * Stand-in of China Unicom's login SDK (com.sdk.base.api.CallBack): not the real SDK, only the
 * members the channel calls.
 */
public interface CallBack<T> {

    void onSuccess(int code, String msg, int status, T response, String seq);

    void onFailed(int code, int status, String msg, String seq);
}
