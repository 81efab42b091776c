/*
 * Base for pluggable web view setups. initWebView registers the three common JS bridges and
 * installs a KSWebViewClient that routes navigations through them. It then lets the subclass add
 * its own setup and bridges in onInitWebView, and last replaces every cookie for the view's origin
 * URL. Subclasses also receive the hosting activity's onDestroy.
 */
package com.teltatra.sdk.allin.channel.ks.webview;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.views.view.KwaiWebView;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;
import com.teltatra.sdk.allin.channel.ks.webview.bridge.FinishBridge;
import com.teltatra.sdk.allin.channel.ks.webview.bridge.GetDefaultHeaderBridge;
import com.teltatra.sdk.allin.channel.ks.webview.bridge.ReportActionBridge;

import java.util.HashMap;
import java.util.Set;

public abstract class IWebViewProxy {

  /**
   * 初始化
   */
  public void initWebView(KwaiWebView kwaiWebView, Activity activity,
      HashMap<String, String> cookiesMap) {

    WebViewJsBridges jsBridgeMgr = new WebViewJsBridges();
    jsBridgeMgr.registerJSBridge(new GetDefaultHeaderBridge());
    jsBridgeMgr.registerJSBridge(new FinishBridge());
    jsBridgeMgr.registerJSBridge(new ReportActionBridge());

    kwaiWebView.getWebView()
        .setWebViewClient(new KSWebViewClient(kwaiWebView, jsBridgeMgr));
    // The subclass runs after the client is installed and before cookies are synced. Bridges it
    // adds to jsBridgeMgr are therefore routed by that client, but cookies are not in place yet.
    onInitWebView(kwaiWebView, activity, jsBridgeMgr);

    String originUrl = kwaiWebView.getOriginUrl();
    // The origin URL is read from the view, so callers must set it before initWebView. An empty
    // URL skips all cookie work.
    syncCookie(originUrl, cookiesMap);
  }

  /**
   * 具体的webview初始化
   */
  public abstract void onInitWebView(KwaiWebView baseWebView, Activity activity,
                                     WebViewJsBridges jsBridgeMgr);

  /**
   * 同步客户端cookie
   */
  private void syncCookie(String url, HashMap<String, String> cookieMap) {
    try {
      if (TextUtils.isEmpty(url)) {
        return;
      }
      CookieSyncManager.createInstance(KSApiProxy.getContext());
      CookieManager cookieManager = CookieManager.getInstance();
      cookieManager.setAcceptCookie(true);
      // All existing cookies are removed first, so the page sees only the caller's map plus the
      // default web cookies.
      cookieManager.removeSessionCookie();
      cookieManager.removeAllCookie();
      if (cookieMap != null) {
        Set<String> keys = cookieMap.keySet();
        for (String key : keys) {
          cookieManager.setCookie(url, key + "=" + cookieMap.get(key));
        }
      }
      HashMap<String, String> webCookie = WebCookieManager.getDefaultWebCookie();
      if (webCookie != null) {
        Set<String> keys = webCookie.keySet();
        for (String key : keys) {
          // Default web cookies are written after the caller's, so a default with the same name
          // replaces the caller's value.
          cookieManager.setCookie(url, key + "=" + webCookie.get(key));
        }
      }
      cookieManager.flush();
      Flog.d("syncCookie", "cookies synced");
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 响应Activity的onDestroy
   */
  public abstract void onDestroy();
}
