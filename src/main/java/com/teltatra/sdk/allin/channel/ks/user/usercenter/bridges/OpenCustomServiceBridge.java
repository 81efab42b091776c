/*
 * Handles the page's "customService" bridge call by calling KSApiProxy.openCustomService. The
 * request URI is not read and the page receives no callback.
 */
package com.teltatra.sdk.allin.channel.ks.user.usercenter.bridges;

import android.net.Uri;

import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.bridge.BaseBridge;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;

/**
 * 用户中心-客服
 */
public class OpenCustomServiceBridge extends BaseBridge {

  @Override
  public String getBridgeName() {
    return "customService";
  }

  @Override
  public void executeIFrameJS(AllinWebView baseWebView, Uri uri) {
    KSApiProxy.openCustomService();
  }
}
