/*
 * Callback that a caller implements to receive the AllinWebView once it exists.
 */
package com.teltatra.sdk.allin.base.allinbase.views.webview.interfaces;

import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;

/**
 * AllinWebView 创建后回调，调用方可保存它（例如稍后 closeContainer）
 */
public interface AddAllinWebViewListener {
    void onAddAllinWebView(AllinWebView allinWebView);
}
