/*
 * One no-argument callback for the container closing, implemented by callers.
 */
package com.teltatra.sdk.allin.base.allinbase.views.webview.interfaces;

/**
 * 网页容器关闭时回调
 */
public interface AllinWebActivityFinishListener {
    void onFinish();
}
