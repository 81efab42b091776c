/*
 * Callbacks a hosted web view uses to ask its container to close or go back.
 */
package com.teltatra.sdk.allin.base.allinbase.views.webview.container;

public interface IContainer {
    void onFinish();

    void onGoBack();
}
