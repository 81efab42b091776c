package com.teltatra.sdk.allin.channel.ks.kuaishou;

import android.app.Activity;
import android.os.Bundle;

import com.teltatra.sdk.allin.standin.StandInAuthorizer;

/**
 * Stand-in of the Kwai app login plug-in (authorization through the Kwai / Nebula app): not the
 * real thing. See {@link StandInAuthorizer}; it answers tokenInfo {code}. It has no web sign-in:
 * when the SDK says the app is not installed (installed_app false) it fails with
 * {@link #CODE_APP_NOT_INSTALLED}.
 */
public class KwaiAppLoginImpl extends StandInAuthorizer {

    public static final int CODE_APP_NOT_INSTALLED = 30002;

    public KwaiAppLoginImpl() {
        super("kwai", "code");
    }

    @Override
    public void authorize(Activity activity, Bundle params, AuthCallback callback) {
        if (params == null || !params.getBoolean("installed_app")) {
            callback.onFailed(CODE_APP_NOT_INSTALLED, "未安装快手");
            return;
        }
        super.authorize(activity, params, callback);
    }
}
