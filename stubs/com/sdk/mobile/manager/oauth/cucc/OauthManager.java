package com.sdk.mobile.manager.oauth.cucc;

import android.content.Context;
import android.text.TextUtils;

import com.sdk.base.api.CallBack;
import com.sdk.base.module.manager.SDKManager;
import com.teltatra.sdk.allin.standin.StandInSim;

import org.json.JSONObject;

/**
 * Stand-in of China Unicom's authorise-code call (com.sdk.mobile.manager.oauth.cucc.OauthManager):
 * not the real SDK. code 0 with {accessCode} for the device's number, else onFailed.
 */
public class OauthManager {

    private final Context mContext;

    private OauthManager(Context context) {
        mContext = context;
    }

    public static OauthManager getInstance(Context context) {
        return new OauthManager(context);
    }

    /**
     * timeout is ignored and callBack runs at once on the caller's thread, without the real SDK's
     * network request.
     */
    public void getAuthoriseCode(int timeout, CallBack<Object> callBack) {
        String number = StandInSim.number(mContext);
        if (!SDKManager.isReady() || TextUtils.isEmpty(number)) {
            callBack.onFailed(1, 0, "no phone number or sdk not initialised", "");
            return;
        }
        JSONObject response = new JSONObject();
        try {
            response.put("accessCode", StandInSim.token(number));
        } catch (Exception ignored) {
            // org.json only throws on non-finite numbers
        }
        callBack.onSuccess(0, "success", 0, response.toString(), "");
    }
}
