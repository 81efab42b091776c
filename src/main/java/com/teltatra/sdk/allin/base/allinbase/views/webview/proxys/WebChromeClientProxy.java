/*
 * Empty WebChromeClient subclass; it is the type WebViewConfig accepts, so callers extend it to
 * handle chrome callbacks.
 */
package com.teltatra.sdk.allin.base.allinbase.views.webview.proxys;

import android.webkit.WebChromeClient;

/**
 * AllinWebView 安装到 WebView 上的 WebChromeClient；通过 WebViewConfig.setWebChromeClient 传入子类
 * 可处理文件选择（onShowFileChooser）、标题、进度等。
 */
public class WebChromeClientProxy extends WebChromeClient {

    public WebChromeClientProxy() {
    }
}
