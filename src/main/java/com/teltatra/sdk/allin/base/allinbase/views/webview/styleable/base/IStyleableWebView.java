package com.teltatra.sdk.allin.base.allinbase.views.webview.styleable.base;

import android.view.View;
import android.widget.FrameLayout;

import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.configs.WebViewConfig;
import com.teltatra.sdk.allin.base.allinbase.views.webview.proxys.ContainerObserverProxy;

/**
 * 带样式的网页：一个 AllinWebView 加上包裹它的布局（标题栏等），由容器（ContainerActivity /
 * ContainerFrameView）承载。
 */
public interface IStyleableWebView {

    AllinWebView getAllinWebView();

    WebViewConfig getWebViewConfig();

    /**
     * @return 配置中的观察者（WebViewConfig.setContainerObserver），可能为 null
     */
    ContainerObserverProxy getContainerObserverProxy();

    /**
     * @return 交给容器显示的根布局
     */
    View getStyledRootView();

    /**
     * @return 根布局在容器中的布局参数，不为 null
     */
    FrameLayout.LayoutParams getWebViewLayoutParams();
}
