/*
 * Answers the page's "checkShowFeedback" bridge call with a JSON object whose "result" is the
 * number 1 when KSApiProxy reports feedback enabled and 0 otherwise. The object and the name in
 * the "callback" query parameter go to the base class's evaluateJavascript, with the WebView held
 * only weakly.
 */
package com.teltatra.sdk.allin.channel.ks.user.usercenter.bridges;

import android.net.Uri;
import android.webkit.WebView;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.bridge.BaseBridge;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 获取用户中心-是否显示用户反馈按钮
 */
public class CheckShowFeedBackBridge extends BaseBridge {

  private static final String TAG = "CheckShowFeedBackBridge";

  @Override
  public String getBridgeName() {
    return "checkShowFeedback";
  }

  @Override
  public void executeIFrameJS(AllinWebView baseWebView, Uri uri) {
    try {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("result", KSApiProxy.isFeedBackEnable() ? 1 : 0);
      evaluateJavascript(new WeakReference<WebView>(baseWebView.getWebView()),
          uri.getQueryParameter("callback"), jsonObject, null);
    } catch (Exception e) {
      // Any exception while building or sending the reply is only logged, and the page then gets
      // no callback.
      Flog.e(TAG, e.getMessage());
    }
  }
}
