/*
 * Sends a tourist login POST, carrying the current app ID, to the game host and passes the outcome
 * to an optional callback. KwaiHttp builds the call from the TouristLoginRequest interface. The
 * subscriber's two methods map onto the callback's success and failed methods.
 */
package com.teltatra.sdk.allin.channel.ks.account.oauth.tourist.models;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiNetException;
import com.teltatra.sdk.allin.channel.ks.account.oauth.base.OAuthLoginCallback;
import com.teltatra.sdk.allin.channel.ks.account.oauth.tourist.contracts.TouristLoginContract;
import com.teltatra.sdk.allin.channel.ks.account.oauth.tourist.request.TouristLoginRequest;
import com.teltatra.sdk.allin.channel.ks.constants.ConstantHOST;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TouristLoginModel implements TouristLoginContract.Model {
    private static final String TAG = "TouristLoginModel";


    @Override
    public void touristLogin(final OAuthLoginCallback callback) {
        Flog.d(TAG, "start request tourist login");
        Map<String, String> createAccountResult = new HashMap<>();
        if (KSApiProxy.isCreateAccountForVisitor()){
            createAccountResult.put("result","1");
        }else {
            createAccountResult.put("result","0");
        }
        KwaiHttp.ins().create(TouristLoginRequest.class)
                .touristLogin(ConstantHOST.getHostGame(), KSApiProxy.getAppID())
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Flog.d(TAG, "touristLogin success: " + jsonObject.toString());
                        int result = jsonObject.optInt("result");
                        String errorMsg = jsonObject.optString("error_msg");

                        // A null callback is allowed: the response is still logged but not
                        // delivered. The whole JSON body is passed on unchanged, whatever its
                        // result field holds.
                        if (callback != null) {
                            callback.success(jsonObject);
                        }
                    }

                    @Override
                    public void onFailure(KwaiNetException e) {
                        Flog.d(TAG, "touristLogin failed: " + e.getMessage());
                        // Network errors reach the callback as the exception's error code and
                        // message. As with success, nothing is delivered when the callback is
                        // null.
                        if (callback != null) {
                            callback.failed(e.getErrorCode(), e.getMessage());
                        }
                    }
                });
    }
}
