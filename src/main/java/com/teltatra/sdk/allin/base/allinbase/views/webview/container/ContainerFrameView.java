/*
 * Hosts a styleable web view as a KwaiFrameView layered over an activity, rather than in its own
 * activity. The root view, layout params and background color all come from the styleable web view
 * and its config. Attaching to an activity injects this container into the web view when it is an
 * IContainerDelegate. Back follows the same order as the activity container: the config's
 * container observer, then the web view's history, then finish. finish notifies the observer and
 * destroys the web view, and detaching tells the observer the container is gone.
 */
package com.teltatra.sdk.allin.base.allinbase.views.webview.container;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import javax.annotation.Nonnull;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.configs.WebViewConfig;
import com.teltatra.sdk.allin.base.allinbase.views.webview.observer.ContainerObserver;
import com.teltatra.sdk.allin.base.allinbase.views.webview.styleable.base.IStyleableWebView;

public class ContainerFrameView extends KwaiFrameView implements IContainer {

    private static final String TAG = "ContainerFrameView";

    private IStyleableWebView mStyleableWebView;
    private AllinWebView mAllinWebView;
    private WebViewConfig mWebViewConfig;
    private ContainerObserver mContainerObserver;

    public ContainerFrameView(@Nonnull IStyleableWebView styleableWebView) {
        super(null);
        this.mStyleableWebView = styleableWebView;
        // The reference is assigned before the null check, so finish runs with every field null
        // and skips the observer and web view steps.
        if (styleableWebView == null) {
            finish();
            return;
        }
        this.mAllinWebView = styleableWebView.getAllinWebView();
        this.mWebViewConfig = styleableWebView.getWebViewConfig();
        // Unlike the activity container, this one uses the config's container observer directly
        // rather than an observer proxy.
        this.mContainerObserver = mWebViewConfig.getContainerObserver();
    }

    @Override
    protected void attachActivity(Activity activity) {
        super.attachActivity(activity);
        // Injection waits until an activity is attached, so the delegate gets a container that is
        // already hosted.
        if (mStyleableWebView instanceof IContainerDelegate) {
            ((IContainerDelegate) mStyleableWebView).inject(this);
        }
    }

    @Override
    protected View onCreateRootView() {
        return mStyleableWebView.getStyledRootView();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected String viewId() {
        // Adds the instance hash code, so separate containers normally get separate IDs within the
        // shared "web_view" group.
        return "webview_container_" + hashCode() ;
    }

    @Override
    protected String groupId() {
        return "web_view";
    }

    @Override
    protected int backgroundColor() {
        // Returns -1 when the config disables the background color; otherwise it returns the
        // configured color.
        return !mWebViewConfig.isBackgroundColorEnabled() ? -1 : mWebViewConfig.getBackgroundColor();
    }

    @Override
    protected FrameLayout.LayoutParams getLayoutParams() {
        return mStyleableWebView.getWebViewLayoutParams();
    }

    @Override
    protected void onBackPressed() {
        Flog.d(TAG, "onBackPressed");
        goBack();
    }


    /**
     * The observer may consume back first, then the web view's history; the view finishes only
     * when neither does.
     */
    private void goBack() {
        if (mContainerObserver != null && mContainerObserver.onBackPressed(mAllinWebView)) {
            return;
        }
        if (mAllinWebView != null && mAllinWebView.handleGoBack()) {
            return;
        }
        finish();
    }

    @Override
    public void finish() {
        if (mContainerObserver != null) {
            mContainerObserver.onFinish();
        }
        if (mAllinWebView != null) {
            mAllinWebView.destroy();
            // Cleared after destroy, so a repeated finish does not destroy the web view twice.
            mAllinWebView = null;
        }
        super.finish();
    }

    @Override
    public void onFinish() {
        Flog.d(TAG, "onFinish");
        finish();
    }

    @Override
    public void onGoBack() {
        Flog.d(TAG, "onGoBack");
        goBack();
    }

    public AllinWebView getAllinWebView() {
        return mAllinWebView;
    }

    @Override
    protected void onDetached() {
        super.onDetached();
        Flog.d(TAG, "onDetached");
        if (mContainerObserver != null) {
            // Destruction is reported on detach rather than in finish, so the observer hears about
            // it only once the view has actually left the screen.
            mContainerObserver.onContainerDestroy();
        }
    }

}
