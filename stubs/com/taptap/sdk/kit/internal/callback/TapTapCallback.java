package com.taptap.sdk.kit.internal.callback;

import com.taptap.sdk.kit.internal.exception.TapTapException;

/**
 * Stand-in of TapTap SDK v4's result callback (com.taptap.sdk.kit.internal.callback.TapTapCallback):
 * not the real SDK; the three results the SDK's review code handles.
 */
public interface TapTapCallback<T> {

    void onSuccess(T result);

    void onFail(TapTapException exception);

    void onCancel();
}
