/*
 * Wraps one WebView that fills this frame and hands page titles and URL decisions to a single
 * optional WebListener. Every constructor runs init, which enables JavaScript and DOM storage and
 * installs a chrome client that relays onReceivedTitle. The listener field is read each time a
 * callback fires, so it can be set, replaced or cleared at any moment.
 */
package com.teltatra.sdk.allin.base.allinbase.views.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * SDK WebView 容器: a FrameLayout holding a WebView with JavaScript and DOM storage on. Its
 * context is the hosting activity. Page titles come from the WebChromeClient it owns, since
 * callers replace the WebViewClient; a client asks {@link #shouldOverrideUrl(String)} for URLs.
 */
public class KwaiWebView extends FrameLayout {

    /**
     * Created once in init and never replaced, so getWebView always returns the same instance.
     */
    private WebView mWebView;
    /**
     * Only stored and returned here; nothing in this class loads it.
     */
    private String mOriginUrl;
    private WebListener mWebListener;

    public KwaiWebView(Context context) {
        super(context);
        init(context);
    }

    public KwaiWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KwaiWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mWebView = new WebView(context);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // With no listener the title is dropped rather than queued for a later listener.
                if (mWebListener != null) {
                    mWebListener.onReceivedTitle(title);
                }
            }
        });
        addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public WebView getWebView() {
        return mWebView;
    }

    public String getOriginUrl() {
        return mOriginUrl;
    }

    public void setOriginUrl(String originUrl) {
        mOriginUrl = originUrl;
    }

    public void setWebListener(WebListener webListener) {
        mWebListener = webListener;
    }

    /**
     * @return true when the listener takes the URL, so the WebView must not load it
     */
    public boolean shouldOverrideUrl(String url) {
        // With no listener this returns false, so the WebView loads the URL itself.
        return mWebListener != null && mWebListener.shouldOverrideUrl(url);
    }

    public interface WebListener {
        void onReceivedTitle(String title);

        boolean shouldOverrideUrl(String url);
    }

    /**
     * No-op listener to override in part.
     */
    public static class WebListenerImpl implements WebListener {
        @Override
        public void onReceivedTitle(String title) {
        }

        @Override
        public boolean shouldOverrideUrl(String url) {
            return false;
        }
    }
}
