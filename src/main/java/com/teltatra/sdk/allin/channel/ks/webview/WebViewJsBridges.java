package com.teltatra.sdk.allin.channel.ks.webview;

import android.net.Uri;
import android.text.TextUtils;

import com.teltatra.sdk.allin.base.allinbase.views.view.KwaiWebView;
import com.teltatra.sdk.allin.channel.ks.utils.KSReport;
import com.teltatra.sdk.allin.channel.ks.webview.bridge.BaseJSBridge;

import java.util.HashMap;
import java.util.Map;

public class WebViewJsBridges {

  private Map<String, BaseJSBridge> jsBridges;

  public WebViewJsBridges() {
    jsBridges = new HashMap<>();
  }

  /**
   * 注册JS协议
   */
  public void registerJSBridge(BaseJSBridge jsBridge) {
    // A later bridge with the same command replaces the earlier one.
    jsBridges.put(jsBridge.getBridgeCommand(), jsBridge);
  }

  /**
   * JS协议解析
   */
  public boolean iFrameJSParser(KwaiWebView baseWebView, String url) {
    Uri uri = Uri.parse(url);

    String schema = uri.getScheme();
    String command = uri.getAuthority();
    if (TextUtils.isEmpty(schema) || TextUtils.isEmpty(command)) {
      return false;
    }

    Map<String, Object> params = new HashMap<>();
    if (command.equals("switchAccount")) {
      params.put("button", "0");
    } else if (command.equals("accountManager")) {
      params.put("button", "1");
    } else if (command.equals("certification")) {
      params.put("button", "2");
    } else if (command.equals("customFeedback")) {
      params.put("button", "3");
    } else if (command.equals("customService")) {
      params.put("button", "4");
    } else if (command.equals("community")) {
      params.put("button", "5");
    } else if (command.equals("multiLogin")) {
      params.put("button", "7");
    }
    // The click is reported for these commands whatever the scheme, and whether or not a bridge
    // handles them.
    if (params.size() > 0) {
      KSReport.report("allin_sdk_user_management_click", params);
    }

    if (!schema.equals("http") && !schema.equals("https") && schema.equals("jsbridge")) {
      BaseJSBridge bridge = jsBridges.get(command);
      if (bridge != null) {
        // A handled jsbridge URL returns true so the client cancels navigation; every other URL
        // returns false.
        bridge.executeIFrameJS(baseWebView, url);
        return true;
      }
    }

    return false;
  }
}
