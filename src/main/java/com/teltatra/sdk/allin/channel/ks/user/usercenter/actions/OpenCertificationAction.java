/*
 * Handles the auth action by starting certification through the anti-addiction SDK for the current
 * game account, then reporting the outcome back to the page. The game id and token come from the
 * URI's game_id and game_token parameters and fall back to the login manager's stored values. If
 * either value is still empty, the action logs and stops without calling the page back. The result
 * is sent as a code/message JSON object to the JavaScript function named by the callback
 * parameter.
 */
package com.teltatra.sdk.allin.channel.ks.user.usercenter.actions;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.bridge.BaseBridge;
import com.teltatra.sdk.allin.channel.antiaddiction.AntiAddictionSDK;
import com.teltatra.sdk.allin.channel.antiaddiction.usercertification.bean.CertificationBean;
import com.teltatra.sdk.allin.channel.ks.account.KSOAuthLoginManager;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenCertificationAction extends BaseAction {
    public static final String TAG = "CertificationBridge";

    @Override
    public String getAction() {
        return "auth";
    }

    @Override
    public void execute(AllinWebView allinWebView, Uri uri) {
        // Example: a URI with game_id=abc but no game_token keeps abc and takes the token from the
        // login manager below.
        String gameID = uri.getQueryParameter("game_id");
        String gameToken = uri.getQueryParameter("game_token");
        if (TextUtils.isEmpty(gameID)) {
            Flog.e(TAG, "gameId from url is empty");
            gameID = KSOAuthLoginManager.getInstance().getGameId();
            if (TextUtils.isEmpty(gameID)) {
                Flog.e(TAG, "gameId in userDispatcher is empty");
                return;
            }
        }
        if (TextUtils.isEmpty(gameToken)) {
            Flog.e(TAG, "gameToken from url is empty");
            gameToken = KSOAuthLoginManager.getInstance().getGameToken();
            if (TextUtils.isEmpty(gameToken)) {
                Flog.e(TAG, "gameToken in userDispatcher is empty");
                return;
            }
        }
        CertificationBean certificationBean = new CertificationBean(gameID, gameToken);
        // 设置H5调用
        certificationBean.setType(5);
        // The callback runs after certification finishes, and the callback name is read from the
        // URI only then. The web view is wrapped in a WeakReference so the pending callback does
        // not keep it strongly reachable.
        AntiAddictionSDK.getIns().certification(certificationBean, result -> {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", result.getResult());
                jsonObject.put("message", result.getMsg());
                BaseBridge.evaluateJavascript(new WeakReference<>(allinWebView.getWebView()), uri.getQueryParameter("callback"), jsonObject, null);
            } catch (JSONException e) {
                // A JSON failure is only logged, so the page receives no callback in that case.
                Flog.e(TAG, Log.getStackTraceString(e));
            }
        });
    }

}
