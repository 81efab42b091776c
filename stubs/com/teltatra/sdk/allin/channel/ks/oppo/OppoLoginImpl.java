package com.teltatra.sdk.allin.channel.ks.oppo;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.teltatra.sdk.allin.channel.ks.union.UnionPlatformManager;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;
import com.teltatra.sdk.allin.standin.StandInAuthorizer;

import java.util.Collections;

/**
 * Stand-in of the OPPO login plug-in (OPPO game-centre SDK): not the real thing. The signed-in
 * OPPO account is the device's system account that the union platform reports; the stand-in signs
 * it in at the stand-in server ({@link StandInAuthorizer}) and answers tokenInfo {passportToken}
 * and userInfo {accountId}. Without a system account it fails with {@link #CODE_AUTH_FAILED}.
 */
public class OppoLoginImpl extends StandInAuthorizer {

    public OppoLoginImpl() {
        super("oppo", "passportToken");
    }

    @Override
    public void authorize(Activity activity, Bundle params, AuthCallback callback) {
        UnionPlatformManager.getInstance().getAccountId(KSApiProxy.getContext(), accountId -> {
            if (TextUtils.isEmpty(accountId)) {
                callback.onFailed(CODE_AUTH_FAILED, "OPPO 账号未登录");
            } else {
                signIn(accountId, Collections.<String, Object>singletonMap("accountId", accountId), callback);
            }
        });
    }
}
