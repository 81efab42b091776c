/*
 * Decides for each navigation whether the web view loads it. Empty URLs are blocked, then URLs
 * taken by the JS bridge registry or by KwaiWebView.shouldOverrideUrl are consumed, and only the
 * rest get the default behavior. Both overloads apply the same order, so request-based and
 * string-based callbacks agree.
 */
package com.teltatra.sdk.allin.channel.ks.webview;

import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.views.view.KwaiWebView;

public class KSWebViewClient extends WebViewClient {

  private KwaiWebView kwaiWebView;
  private WebViewJsBridges proxyManager;
  private static final String TAG = "KSWebViewClient";

  public KSWebViewClient(KwaiWebView kwaiWebView, WebViewJsBridges proxyManager) {
    this.kwaiWebView = kwaiWebView;
    this.proxyManager = proxyManager;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
    String url = request.getUrl().toString();

    Flog.d(TAG, "shouldOverrideUrlLoading WebResourceRequest:" + url);

    if (TextUtils.isEmpty(url)) {
      // Returning true cancels the load, so an empty URL never navigates.
      return true;
    }

    // Bridge URLs are checked first, so a matching jsbridge command runs instead of being loaded.
    if (this.proxyManager != null && this.proxyManager.iFrameJSParser(this.kwaiWebView, url)) {
      return true;
    }

    if (this.kwaiWebView != null && this.kwaiWebView.shouldOverrideUrl(url)) {
      return true;
    }
    return super.shouldOverrideUrlLoading(view, request);
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, final String url) {
    Flog.d(TAG, "shouldOverrideUrlLoading:" + url);
    if (TextUtils.isEmpty(url)) {
      return true;
    }

    if (this.proxyManager != null && this.proxyManager.iFrameJSParser(this.kwaiWebView, url)) {
      return true;
    }

    if (this.kwaiWebView != null && this.kwaiWebView.shouldOverrideUrl(url)) {
      return true;
    }

    return super.shouldOverrideUrlLoading(view, url);
  }
}
