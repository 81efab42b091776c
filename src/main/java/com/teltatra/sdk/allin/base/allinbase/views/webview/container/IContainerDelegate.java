/*
 * Lets a styleable web view receive the container that hosts it.
 */
package com.teltatra.sdk.allin.base.allinbase.views.webview.container;

public interface IContainerDelegate {
    void inject(IContainer iContainer);
}
