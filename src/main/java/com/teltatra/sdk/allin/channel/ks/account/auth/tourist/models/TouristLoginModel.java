/*
 * Sends the visitor login request and relays its outcome to an OAuthLoginCallback. It builds a
 * one-entry map holding "1" or "0", depending on whether the proxy says to create accounts for
 * visitors. It then calls touristLogin on a KwaiHttp-created TouristLoginRequest with the game
 * host, the app id and that flag. A JSON response goes to callback.success, and a network error
 * goes to callback.failed with its code and message. A null callback makes both outcomes log only.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.tourist.models;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiNetException;
import com.teltatra.sdk.allin.channel.ks.account.auth.base.OAuthLoginCallback;
import com.teltatra.sdk.allin.channel.ks.account.auth.tourist.contracts.TouristLoginContract;
import com.teltatra.sdk.allin.channel.ks.account.auth.tourist.request.TouristLoginRequest;
import com.teltatra.sdk.allin.channel.ks.constants.ConstantHOST;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TouristLoginModel implements TouristLoginContract.Model {

    private static final String TAG = "TouristLoginModel";

    @Override
    public void touristLogin(OAuthLoginCallback callback) {
        Flog.d(TAG, "start request tourist login");
        Map<String, String> touristLoginDataMap = new HashMap<>();
        // The map carries only this flag, and its value is read straight back for the request.
        if (KSApiProxy.isCreateAccountForVisitor()) {
            touristLoginDataMap.put("result", "1");
        } else {
            touristLoginDataMap.put("result", "0");
        }
        // Example: with visitor account creation on, the third argument is "1"; otherwise it is
        // "0".
        KwaiHttp.ins().create(TouristLoginRequest.class)
                .touristLogin(ConstantHOST.getHostGame(), KSApiProxy.getAppID(), touristLoginDataMap.get("result"))
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject responseData) {
                        Flog.d(TAG, "touristLogin success: " + responseData.toString());
                        if (callback != null) {
                            callback.success(responseData);
                        }
                    }

                    @Override
                    public void onFailure(KwaiNetException error) {
                        Flog.d(TAG, "touristLogin failed: " + error.getMessage());
                        // The error code and message are passed on from the KwaiNetException
                        // unchanged.
                        if (callback != null) {
                            callback.failed(error.getErrorCode(), error.getMessage());
                        }
                    }
                });
    }
}
