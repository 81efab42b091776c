/*
 * Handles the page's "certification" bridge call. It takes a game id and game token from the URL's
 * query parameters, falling back to the values held by KSOAuthLoginManager. It then starts
 * AntiAddictionSDK certification with them and returns the result's code and message to the page's
 * "callback". If either value is still empty after the fallback, it logs and returns without
 * replying.
 */
package com.teltatra.sdk.allin.channel.ks.user.usercenter.bridges;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.bridge.BaseBridge;
import com.teltatra.sdk.allin.channel.antiaddiction.AntiAddictionSDK;
import com.teltatra.sdk.allin.channel.antiaddiction.usercertification.bean.CertificationBean;
import com.teltatra.sdk.allin.channel.ks.account.KSOAuthLoginManager;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息-实名认证入口按钮事件回调
 */
public class OpenCertificationBridge extends BaseBridge {

  public static final String TAG = "CertificationBridge";

  @Override
  public String getBridgeName() {
    return "certification";
  }

  @Override
  public void executeIFrameJS(AllinWebView baseWebView, Uri uri) {
    String gameId = uri.getQueryParameter("game_id");
    String gameToken = uri.getQueryParameter("game_token");

    // An absent or empty game_id in the URL is replaced by the manager's id. If that is also
    // empty, the request is dropped, so the page must cope with never being called back.
    if (TextUtils.isEmpty(gameId)) {
      Flog.e(TAG, "gameId from url is empty");
      gameId = KSOAuthLoginManager.getInstance().getGameId();
      if (TextUtils.isEmpty(gameId)) {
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

    CertificationBean bean = new CertificationBean(gameId, gameToken);
    bean.setType(5);

    // The page is answered from inside the certification callback, so the reply arrives only when
    // AntiAddictionSDK invokes it. The web view and uri are captured for that moment.
    AntiAddictionSDK.getIns().certification(bean, result -> {
      try {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("code", result.getResult());
        jsonObject.put("message", result.getMsg());
        evaluateJavascript(new WeakReference<WebView>(baseWebView.getWebView()),
            uri.getQueryParameter("callback"), jsonObject, null);
      } catch (JSONException e) {
        Flog.e(TAG, Log.getStackTraceString(e));
      }
    });
  }
}
