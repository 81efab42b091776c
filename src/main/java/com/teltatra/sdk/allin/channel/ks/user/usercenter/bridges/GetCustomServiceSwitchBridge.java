/*
 * Answers the page's "customServiceSwitch" bridge call with whether KSApiProxy reports custom
 * service enabled. The answer is a JSON object sent to the callback named by the "callback" query
 * parameter.
 */
package com.teltatra.sdk.allin.channel.ks.user.usercenter.bridges;

import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.bridge.BaseBridge;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户中心-客服开关
 */
public class GetCustomServiceSwitchBridge extends BaseBridge {

  @Override
  public String getBridgeName() {
    return "customServiceSwitch";
  }

  @Override
  public void executeIFrameJS(AllinWebView baseWebView, Uri uri) {
    JSONObject jsonObject = new JSONObject();
    try {
      // Unlike the feedback check, the flag goes out as the string "1" or "0", not a number, so
      // page code that compares strictly must expect strings.
      jsonObject.put("result", KSApiProxy.isCustomServiceEnable() ? "1" : "0");
      evaluateJavascript(new WeakReference<WebView>(baseWebView.getWebView()),
          uri.getQueryParameter("callback"), jsonObject, null);
    } catch (JSONException e) {
      // Only JSON errors are caught here; other exceptions reach the caller.
      Flog.e("CustomServiceSwitchBridge", Log.getStackTraceString(e));
    }
  }
}
