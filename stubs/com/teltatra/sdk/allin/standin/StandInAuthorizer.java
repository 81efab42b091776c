package com.teltatra.sdk.allin.standin;

import android.app.Activity;
import android.os.Bundle;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.utils.ThreadUtil;
import com.teltatra.sdk.allin.channel.ks.account.beans.ThirdPartyAuthResult;
import com.teltatra.sdk.allin.channel.ks.account.interfaces.ThirdPartyAuthorizer;
import com.teltatra.sdk.allin.channel.ks.constants.ConstantHOST;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in of the outside sign-in plug-ins (QQ, WeChat, Kwai app, TapTap, OPPO) that the SDK loads
 * by class name: not the real plug-ins nor the apps and SDKs behind them. The player's part in the
 * outside app is taken as done: authorize() signs the player in at the stand-in server's outside
 * sign-in path ({@link LoginWaysPaths}, on ConstantHOST.HOST), as the real app does at its own
 * servers, and hands the SDK the token the game centre then accepts, under the plug-in's token key.
 * Who signs in is the provider's default player unless {@link #answer} says otherwise (another user,
 * {@link #CANCEL} or {@link #FAIL}).
 */
public abstract class StandInAuthorizer implements ThirdPartyAuthorizer {

    private static final String TAG = "StandInAuthorizer";

    /** The player cancels in the outside app. */
    public static final String CANCEL = "<cancel>";
    /** The outside app refuses the sign-in with {@link #CODE_AUTH_FAILED}. */
    public static final String FAIL = "<fail>";
    public static final int CODE_AUTH_FAILED = 30001;

    private static final Map<String, String> sAnswers = new ConcurrentHashMap<>();

    private final String mProvider;
    private final String mTokenKey;

    protected StandInAuthorizer(String provider, String tokenKey) {
        mProvider = provider;
        mTokenKey = tokenKey;
    }

    /** What the next sign-ins of the provider answer: a user key, CANCEL, FAIL, or null for the default player. */
    public static void answer(String provider, String answer) {
        if (answer == null) {
            sAnswers.remove(provider);
        } else {
            sAnswers.put(provider, answer);
        }
    }

    /** The provider's default player: provider + "_player". */
    public static String defaultPlayer(String provider) {
        return provider + "_player";
    }

    @Override
    public void init(Activity activity) {
    }

    @Override
    public void authorize(Activity activity, Bundle params, AuthCallback callback) {
        if (callback == null) {
            // A sign-out (TapTap's tap_logout) has nothing to answer.
            Flog.d(TAG, mProvider + " sign-out " + params);
            return;
        }
        String answer = sAnswers.containsKey(mProvider) ? sAnswers.get(mProvider) : defaultPlayer(mProvider);
        if (CANCEL.equals(answer)) {
            callback.onCancel();
            return;
        }
        if (FAIL.equals(answer)) {
            callback.onFailed(CODE_AUTH_FAILED, mProvider + " 授权失败");
            return;
        }
        signIn(answer, Collections.emptyMap(), callback);
    }

    /** Signs the user in at the provider's stand-in sign-in server, then answers the SDK. */
    protected void signIn(String user, Map<String, Object> userInfo, AuthCallback callback) {
        ThreadUtil.execute(() -> {
            try {
                JSONObject answer = post(ConstantHOST.HOST + LoginWaysPaths.PATH_OAUTH_AUTHORIZE,
                        new JSONObject().put("provider", mProvider).put("user", user));
                ThirdPartyAuthResult result = new ThirdPartyAuthResult();
                result.setTokenInfo(Collections.singletonMap(mTokenKey, answer.getString("token")));
                result.setUserInfo(userInfo);
                ThreadUtil.executeUI(() -> callback.onSuccess(result));
            } catch (Exception e) {
                ThreadUtil.executeUI(() -> callback.onFailed(CODE_AUTH_FAILED, String.valueOf(e)));
            }
        });
    }

    /** POSTs a JSON body and reads the JSON answer (on a worker thread). */
    public static JSONObject post(String url, JSONObject body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        return new JSONObject(bytes.toString("UTF-8"));
    }
}
