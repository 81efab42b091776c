/*
 * Receives one CertificationResult, including the 10003 failure from AntiAddictionSDK.
 */
package com.teltatra.sdk.allin.channel.antiaddiction.usercertification;

/**
 * 实名认证结果
 */
public interface CertificationListener {

    void onResult(CertificationResult result);
}
