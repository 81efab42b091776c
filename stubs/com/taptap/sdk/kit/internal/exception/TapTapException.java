package com.taptap.sdk.kit.internal.exception;

/**
 * Stand-in of TapTap SDK v4's error (com.taptap.sdk.kit.internal.exception.TapTapException): not
 * the real SDK; a message only.
 */
public class TapTapException extends Exception {

    public TapTapException(String message) {
        super(message);
    }
}
