/*
 * Immutable value that holds an operator failure code and message, with toString giving both for
 * logs.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator.model;

/**
 * 取号失败信息，code 见 OperatorErrorCode
 */
public class OperatorError {
    /**
     * Set once in the constructor; errorMsg is not checked, so it may be null, and toString then
     * prints 'null'.
     */
    private final int code;
    private final String errorMsg;

    public OperatorError(int code, String errorMsg) {
        this.code = code;
        this.errorMsg = errorMsg;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        return "OperatorError{code=" + code + ", errorMsg='" + errorMsg + "'}";
    }
}
