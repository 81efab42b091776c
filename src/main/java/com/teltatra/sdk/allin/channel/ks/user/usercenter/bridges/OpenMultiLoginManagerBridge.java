/*
 * Handles the page's "multiLogin" bridge call by asking the KSOAuthLoginManager singleton to show
 * its multi-login view. Query parameters are ignored and nothing is returned to the page.
 */
package com.teltatra.sdk.allin.channel.ks.user.usercenter.bridges;

import android.net.Uri;

import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.bridge.BaseBridge;
import com.teltatra.sdk.allin.channel.ks.account.KSOAuthLoginManager;

/**
 * 用户中心-授权账号管理器
 */
public class OpenMultiLoginManagerBridge extends BaseBridge {

  private static final String TAG = "MultiLoginManagerBridge";

  @Override
  public String getBridgeName() {
    return "multiLogin";
  }

  @Override
  public void executeIFrameJS(AllinWebView baseWebView, Uri uri) {
    KSOAuthLoginManager.getInstance().showMultiLogin();
  }
}
