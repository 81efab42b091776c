/*
 * Immutable pair of a result code and a message.
 */
package com.teltatra.sdk.allin.channel.antiaddiction.usercertification;

/**
 * 实名认证结果：1 成功，10001 用户取消，10003 无法打开认证页面
 */
public class CertificationResult {
    private final int result;
    private final String msg;

    public CertificationResult(int result, String msg) {
        this.result = result;
        this.msg = msg;
    }

    public int getResult() {
        return result;
    }

    public String getMsg() {
        // A null message reads back as an empty string, so callers need no null check.
        return msg == null ? "" : msg;
    }
}
