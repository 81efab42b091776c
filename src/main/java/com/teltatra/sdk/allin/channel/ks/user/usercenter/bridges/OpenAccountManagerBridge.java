/*
 * Handles the page's "accountManager" bridge call by asking the KSOAuthLoginManager singleton to
 * show the account manager. Query parameters are ignored and no callback is sent to the page.
 */
package com.teltatra.sdk.allin.channel.ks.user.usercenter.bridges;

import android.net.Uri;

import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.bridge.BaseBridge;
import com.teltatra.sdk.allin.channel.ks.account.KSOAuthLoginManager;

/**
 * 用户中心-账户管理
 */
public class OpenAccountManagerBridge extends BaseBridge {

  public static final String TAG = "AccountManagerBridge";

  @Override
  public String getBridgeName() {
    return "accountManager";
  }

  @Override
  public void executeIFrameJS(AllinWebView baseWebView, Uri uri) {
    KSOAuthLoginManager.getInstance().showAccountManager();
  }
}
