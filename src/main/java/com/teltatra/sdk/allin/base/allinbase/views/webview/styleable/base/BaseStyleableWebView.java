/*
 * Builds one AllinWebView from a WebViewConfig and wraps it in a root layout that a subclass
 * supplies. The constructor copies bridges, bridge parameters, cookies and the chrome client into
 * the web view. inject then links the web view and this object to a container, which later asks
 * for the root view and its layout params. The first getStyledRootView call builds the layout,
 * applies rounded corners and starts loading the URL, so the page loads only once. goBack and
 * close do nothing until inject has run.
 */
package com.teltatra.sdk.allin.base.allinbase.views.webview.styleable.base;

import android.app.Activity;
import android.graphics.Outline;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import com.teltatra.sdk.allin.base.allinbase.entity.NotchProperty;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.bridge.BaseBridge;
import com.teltatra.sdk.allin.base.allinbase.views.webview.configs.WebViewConfig;
import com.teltatra.sdk.allin.base.allinbase.views.webview.container.IContainer;
import com.teltatra.sdk.allin.base.allinbase.views.webview.container.IContainerDelegate;
import com.teltatra.sdk.allin.base.allinbase.views.webview.observer.ContainerObserver;
import com.teltatra.sdk.allin.base.allinbase.views.webview.proxys.ContainerObserverProxy;

import java.util.Map;

/**
 * IStyleableWebView 的基类：按 WebViewConfig 创建并配置 AllinWebView（桥、桥参数、cookie、
 * WebChromeClient），根布局第一次被容器取用时加载网页。子类只需在 onCreateStyledRootView 中搭建布局。
 */
public abstract class BaseStyleableWebView implements IStyleableWebView, IContainerDelegate {

    protected final Activity mActivity;
    protected final WebViewConfig mWebViewConfig;
    protected final AllinWebView mAllinWebView;
    private IContainer mContainer;
    private View mStyledRootView;

    public BaseStyleableWebView(Activity activity, WebViewConfig webViewConfig) {
        mActivity = activity;
        // A null config is replaced by defaults, so mWebViewConfig is never null and later code
        // reads it without checks.
        mWebViewConfig = webViewConfig != null ? webViewConfig : new WebViewConfig();
        mAllinWebView = new AllinWebView(activity);
        // Bridges and their parameters are copied once, here; anything added to the config
        // afterwards is not seen by this web view.
        for (BaseBridge bridge : mWebViewConfig.getBridges()) {
            mAllinWebView.registerBridge(bridge);
        }
        for (Map.Entry<String, Map<String, Object>> entry : mWebViewConfig.getBridgeParameters().entrySet()) {
            mAllinWebView.addBridgeParameters(entry.getKey(), entry.getValue());
        }
        // Cookies are handed over in the constructor, so they are in place before
        // getStyledRootView calls loadUrl.
        mAllinWebView.addCookies(mWebViewConfig.getCookies());
        // Passes whatever the config holds, including null when no chrome client was set.
        mAllinWebView.setWebChromeClient(mWebViewConfig.getWebChromeClient());
    }

    /**
     * 搭建包裹 AllinWebView 的根布局
     */
    protected abstract View onCreateStyledRootView(AllinWebView allinWebView);

    @Override
    public AllinWebView getAllinWebView() {
        return mAllinWebView;
    }

    @Override
    public WebViewConfig getWebViewConfig() {
        return mWebViewConfig;
    }

    /**
     * Forwards the observer set with WebViewConfig.setContainerObserver, so an Activity container
     * reaches the same observer as a view container.
     */
    @Override
    public ContainerObserverProxy getContainerObserverProxy() {
        // Three cases. A null observer returns null. A ContainerObserverProxy is returned
        // unchanged. Any other observer gets a fresh anonymous proxy that forwards back, finish
        // and destroy, while the Activity-only hooks stay as no-ops. Each call builds a new
        // wrapper.
        final ContainerObserver observer = mWebViewConfig.getContainerObserver();
        if (observer == null || observer instanceof ContainerObserverProxy) {
            return (ContainerObserverProxy) observer;
        }
        return new ContainerObserverProxy() {
            @Override
            public boolean onBackPressed(AllinWebView allinWebView) {
                return observer.onBackPressed(allinWebView);
            }

            @Override
            public void onFinish() {
                observer.onFinish();
            }

            @Override
            public void onContainerDestroy() {
                observer.onContainerDestroy();
            }
        };
    }

    @Override
    public View getStyledRootView() {
        // Lazy and built once; later calls return the same view, which also keeps loadUrl from
        // running twice.
        if (mStyledRootView == null) {
            mStyledRootView = onCreateStyledRootView(mAllinWebView);
            final int radius = mWebViewConfig.getWebViewRoundCorner();
            if (radius > 0) {
                // The outline is computed from the view's current size each time it is requested,
                // so it follows resizes; setClipToOutline makes the content obey the rounded
                // shape.
                mStyledRootView.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                    }
                });
                mStyledRootView.setClipToOutline(true);
            }
            // Loading starts only after the layout and outline exist, on the first request from a
            // container or from a notch adjustment.
            mAllinWebView.loadUrl(mWebViewConfig.getUrl());
        }
        return mStyledRootView;
    }

    @Override
    public FrameLayout.LayoutParams getWebViewLayoutParams() {
        // A new object is built on every call. The defaults give MATCH_PARENT on both axes, so
        // Gravity.CENTER matters only once a fixed size is set.
        return new FrameLayout.LayoutParams(mWebViewConfig.getWebViewWidth(), mWebViewConfig.getWebViewHeight(), Gravity.CENTER);
    }

    @Override
    public void inject(IContainer iContainer) {
        // The container goes both to this object, for goBack and close, and to the web view
        // itself.
        mContainer = iContainer;
        mAllinWebView.setContainer(iContainer);
    }

    protected IContainer getContainer() {
        return mContainer;
    }

    /**
     * 标题栏返回：交给容器（观察者、网页历史，最后关闭）
     */
    protected void goBack() {
        // Before inject there is no container, so the back action is silently dropped.
        if (mContainer != null) {
            mContainer.onGoBack();
        }
    }

    /**
     * 标题栏关闭
     */
    protected void close() {
        if (mContainer != null) {
            mContainer.onFinish();
        }
    }

    /**
     * 竖屏刘海：铺满高度时让出顶部的刘海高度
     */
    public void onAdapterNotchScreenForPortrait(NotchProperty notchProperty) {
        // Runs only when the height is MATCH_PARENT. It calls getStyledRootView, so calling it
        // before any container does will build the layout and start loading the page.
        if (notchProperty == null || mWebViewConfig.getWebViewHeight() != ViewGroup.LayoutParams.MATCH_PARENT) {
            return;
        }
        getStyledRootView().setPadding(0, notchProperty.getNotchHeight(), 0, 0);
    }

    /**
     * 横屏刘海：铺满宽度时两侧让出刘海高度（刘海可能在任一侧）
     */
    public void onAdapterNotchScreenForLandscape(NotchProperty notchProperty) {
        if (notchProperty == null || mWebViewConfig.getWebViewWidth() != ViewGroup.LayoutParams.MATCH_PARENT) {
            return;
        }
        // setPadding replaces all four sides, so switching from portrait clears the top padding.
        // For example, a notch height of 80 gives 80 px on the left and right.
        int notchHeight = notchProperty.getNotchHeight();
        getStyledRootView().setPadding(notchHeight, 0, notchHeight, 0);
    }
}
