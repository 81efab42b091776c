/*
 * Empty implementation of ContainerObserver that also carries Activity-only hooks for the
 * keyboard, activity results, permission results and configuration changes. Subclasses override
 * only the callbacks they need.
 */
package com.teltatra.sdk.allin.base.allinbase.views.webview.proxys;

import android.content.Intent;
import android.content.res.Configuration;

import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.observer.ContainerObserver;

/**
 * ContainerObserver 的空实现，并带有 Activity 容器才有的回调；按需重写其中的方法。
 */
public class ContainerObserverProxy implements ContainerObserver {

    public ContainerObserverProxy() {
    }

    @Override
    public boolean onBackPressed(AllinWebView allinWebView) {
        // Returning false leaves the back press unconsumed, so by default the container goes on to
        // handle it itself.
        return false;
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onContainerDestroy() {
    }

    /**
     * 软键盘显示/隐藏（仅 Activity 容器）
     */
    public void onKeyBoardStatusChange(boolean visible) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }
}
