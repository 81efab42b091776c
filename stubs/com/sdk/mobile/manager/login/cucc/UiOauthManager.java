package com.sdk.mobile.manager.login.cucc;

import android.content.Context;
import android.text.TextUtils;

import com.sdk.base.api.CallBack;
import com.sdk.base.module.manager.SDKManager;
import com.teltatra.sdk.allin.standin.StandInSim;

import org.json.JSONObject;

/**
 * Stand-in of China Unicom's pre-login (com.sdk.mobile.manager.login.cucc.UiOauthManager): not the
 * real SDK. code 0 with {fakeMobile, accessCode} for the number the device's SIM reports, else
 * onFailed.
 */
public class UiOauthManager {

    private final Context mContext;

    private UiOauthManager(Context context) {
        mContext = context;
    }

    public static UiOauthManager getInstance(Context context) {
        return new UiOauthManager(context);
    }

    /**
     * timeout is ignored and callBack is called at once on the caller's thread, with no network
     * request as in the real SDK.
     */
    public void login(int timeout, CallBack<Object> callBack) {
        String number = StandInSim.number(mContext);
        if (!SDKManager.isReady() || TextUtils.isEmpty(number)) {
            callBack.onFailed(1, 0, "no phone number or sdk not initialised", "");
            return;
        }
        JSONObject response = new JSONObject();
        try {
            response.put("fakeMobile", StandInSim.masked(number));
            response.put("accessCode", StandInSim.token(number));
        } catch (Exception ignored) {
            // org.json only throws on non-finite numbers
        }
        callBack.onSuccess(0, "success", 0, response.toString(), "");
    }
}
