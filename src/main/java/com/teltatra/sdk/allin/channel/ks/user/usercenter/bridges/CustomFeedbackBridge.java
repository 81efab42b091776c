/*
 * Handles the page's "customFeedback" bridge call by calling KSApiProxy.openFeedback. It reads
 * nothing from the URI and sends no reply to the page.
 */
package com.teltatra.sdk.allin.channel.ks.user.usercenter.bridges;

import android.net.Uri;

import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.bridge.BaseBridge;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;

/**
 * 用户中心-自定义反馈入口按钮事件回调
 */
public class CustomFeedbackBridge extends BaseBridge {

  @Override
  public String getBridgeName() {
    return "customFeedback";
  }

  @Override
  public void executeIFrameJS(AllinWebView baseWebView, Uri uri) {
    KSApiProxy.openFeedback();
  }
}
