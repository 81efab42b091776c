package com.teltatra.sdk.allin.channel.ks.qrcode;

import android.app.Activity;
import android.os.Bundle;

import com.teltatra.sdk.allin.base.allinbase.utils.ThreadUtil;
import com.teltatra.sdk.allin.channel.ks.account.beans.ThirdPartyAuthResult;
import com.teltatra.sdk.allin.channel.ks.account.interfaces.ThirdPartyAuthorizer;
import com.teltatra.sdk.allin.channel.ks.constants.ConstantHOST;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;
import com.teltatra.sdk.allin.standin.LoginWaysPaths;
import com.teltatra.sdk.allin.standin.StandInAuthorizer;

import org.json.JSONObject;

import java.util.Collections;

/**
 * Stand-in of the QR-code login plug-in: not the real thing, whose page shows a QR code that a
 * signed-in device scans and confirms. It asks the stand-in server for a code (POST
 * /game/qrcode/create), keeps it as the code on screen ({@link #shownQrToken}, read by a test or
 * the example in the scanning device's place), and polls POST /game/qrcode/status until a device
 * confirms it. It then answers tokenInfo {data: the game login answer as JSON}; a refused or
 * expired code answers onFailed with the server's code.
 */
public class QrCodeLoginImpl implements ThirdPartyAuthorizer {

    private static final long POLL_MILLIS = 300;

    private static volatile String sShownQrToken;

    /** The QR code on screen now, or null. */
    public static String shownQrToken() {
        return sShownQrToken;
    }

    @Override
    public void init(Activity activity) {
    }

    @Override
    public void authorize(Activity activity, Bundle params, AuthCallback callback) {
        String host = ConstantHOST.HOST;
        ThreadUtil.execute(() -> {
            try {
                JSONObject body = new JSONObject().put("app_id", KSApiProxy.getAppID());
                JSONObject answer = StandInAuthorizer.post(host + LoginWaysPaths.PATH_QRCODE_CREATE, body);
                if (answer.optInt("result") == 1) {
                    body.put("qr_token", answer.getString("qr_token"));
                    sShownQrToken = body.getString("qr_token");
                }
                while (answer.optInt("result") == 1 && answer.optInt("status") != LoginWaysPaths.QR_CONFIRMED) {
                    Thread.sleep(POLL_MILLIS);
                    answer = StandInAuthorizer.post(host + LoginWaysPaths.PATH_QRCODE_STATUS, body);
                }
                sShownQrToken = null;
                JSONObject done = answer;
                if (done.optInt("result") != 1) {
                    ThreadUtil.executeUI(() -> callback.onFailed(done.optInt("result"), done.optString("error_msg")));
                    return;
                }
                ThirdPartyAuthResult result = new ThirdPartyAuthResult();
                result.setTokenInfo(Collections.singletonMap("data", done.getJSONObject("login").toString()));
                ThreadUtil.executeUI(() -> callback.onSuccess(result));
            } catch (Exception e) {
                sShownQrToken = null;
                ThreadUtil.executeUI(() -> callback.onFailed(StandInAuthorizer.CODE_AUTH_FAILED, String.valueOf(e)));
            }
        });
    }
}
