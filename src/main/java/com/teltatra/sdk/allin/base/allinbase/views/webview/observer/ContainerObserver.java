package com.teltatra.sdk.allin.base.allinbase.views.webview.observer;

import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;

/**
 * 网页容器（Activity / KwaiFrameView）的生命周期观察者
 */
public interface ContainerObserver {

    /**
     * 返回键
     *
     * @return true 表示已消费，容器不再后退或关闭
     */
    boolean onBackPressed(AllinWebView allinWebView);

    /**
     * 容器即将关闭
     */
    void onFinish();

    /**
     * 容器已销毁
     */
    void onContainerDestroy();
}
