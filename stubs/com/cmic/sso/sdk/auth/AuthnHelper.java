package com.cmic.sso.sdk.auth;

import android.content.Context;
import android.text.TextUtils;

import com.teltatra.sdk.allin.standin.StandInSim;

import org.json.JSONObject;

/**
 * Stand-in of China Mobile's one-tap login SDK (com.cmic.sso.sdk.auth.AuthnHelper): not the real
 * SDK. It answers from the SIM the device reports: resultCode 103000 with the masked number
 * (getPhoneInfo) or a token (loginAuth) when the device has a number and the app id and key are
 * set, else a failure code with a desc.
 */
public class AuthnHelper {

    private final Context mContext;

    private AuthnHelper(Context context) {
        mContext = context;
    }

    public static AuthnHelper getInstance(Context context) {
        return new AuthnHelper(context);
    }

    public void getPhoneInfo(String appId, String appKey, TokenListener listener) {
        listener.onGetTokenComplete(answer(appId, appKey, "securityphone", StandInSim.masked(StandInSim.number(mContext))));
    }

    /**
     * loginAuth shows no authorization page here. Like getPhoneInfo, it calls the listener at once
     * on the caller's thread instead of after a network request, unlike the real SDK.
     */
    public void loginAuth(String appId, String appKey, TokenListener listener) {
        listener.onGetTokenComplete(answer(appId, appKey, "token", StandInSim.token(StandInSim.number(mContext))));
    }

    private JSONObject answer(String appId, String appKey, String key, String value) {
        JSONObject json = new JSONObject();
        try {
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
                json.put("resultCode", 102203);
                json.put("desc", "appid or appkey is empty");
            } else if (TextUtils.isEmpty(StandInSim.number(mContext))) {
                json.put("resultCode", 103111);
                json.put("desc", "no phone number on this SIM");
            } else {
                json.put("resultCode", 103000);
                json.put("desc", "success");
                json.put(key, value);
            }
        } catch (Exception ignored) {
            // org.json only throws on non-finite numbers
        }
        return json;
    }
}
