/*
 * Carries the kind of failure as one of the ERROR_* codes, together with a message for the user
 * and the exception behind it, which is also passed up as the Throwable cause.
 */
package com.teltatra.sdk.allin.base.allinbase.net;

/**
 * 网络请求失败: a code, a message for the user and the exception behind it (never null).
 * Only transport, HTTP and parse failures come here; the business codes of a body are the caller's.
 */
public class KwaiNetException extends Exception {

    /** 通用失败 (the request could not be built, or another error) */
    public static final int ERROR_UNKNOWN = -1;
    /** 网络异常: an IOException (no connection, refused, timeout...) */
    public static final int ERROR_NETWORK = -10002;
    /** HTTP 状态码不是 2xx */
    public static final int ERROR_HTTP = -10003;
    /** 响应解析失败 (not the JSON or bean the method returns) */
    public static final int ERROR_PARSE = -10004;

    private final int mErrorCode;
    private final Exception mException;

    public KwaiNetException(int errorCode, String message, Exception exception) {
        super(message, exception);
        mErrorCode = errorCode;
        // With a null exception, getException returns a new Exception holding the message, while
        // getCause stays null.
        mException = exception != null ? exception : new Exception(message);
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public Exception getException() {
        return mException;
    }

    @Override
    public String toString() {
        // Prints the code, the message and the exception behind it; a network failure shows
        // code=-10002.
        return "KwaiNetException{code=" + mErrorCode + ", message=" + getMessage() + ", exception=" + mException + "}";
    }
}
