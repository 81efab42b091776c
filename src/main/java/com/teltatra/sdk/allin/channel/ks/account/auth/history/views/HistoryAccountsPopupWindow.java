/*
 * Shows a LoginAccountHistoryView in a popup anchored to a view and keeps it placed after
 * configuration changes. The constructor registers a lifecycle listener with
 * ActivityLifeCycleManager, and the popup's own dismiss handler unregisters it. On a configuration
 * change the listener re-runs update against the anchor after a short delay. Callers get dismiss
 * events through setOnDismissListenerProxy rather than setOnDismissListener, so the unregistering
 * handler stays in place.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.history.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleListenerImpl;
import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;

import java.lang.ref.WeakReference;

public class HistoryAccountsPopupWindow extends PopupWindow {

    /**
     * Holds the anchor weakly, so the lifecycle manager's reference to this popup does not keep
     * the anchor alive; once it is collected, configuration changes no longer reposition anything.
     */
    private WeakReference<View> viewWeakReference;
    /**
     * The caller's listener, run first inside the popup's own dismiss handler before the lifecycle
     * listener is removed.
     */
    private OnDismissListener dismissListener;
    private ActivityLifeCycleListenerImpl activityLifeCycleListener;
    private final LoginAccountHistoryView historyView;

    public HistoryAccountsPopupWindow(Context context, int width, final View view) {
        super(context);
        historyView = new LoginAccountHistoryView(context);
        viewWeakReference = new WeakReference<>(view);
        setContentView(historyView);
        // 设置允许在外点击消失
        this.setOutsideTouchable(true);

        // The color literal has no alpha byte, so this background is fully transparent.
        setBackgroundDrawable(new ColorDrawable(0xffffff));

        this.setWidth(width);
        // The height follows the list's computed height.
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The listener fires for both the press and the release of Back, so dismiss can be
                // reached twice. Returning false leaves the key unconsumed for other handlers.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                }
                return false;
            }
        });

        // Stays registered from construction until the popup is dismissed.
        activityLifeCycleListener = new ActivityLifeCycleListenerImpl() {
            @Override
            public void onConfigurationChanged(Activity activity, Configuration newConfig) {
                if (viewWeakReference != null) {
                    final View view = viewWeakReference.get();
                    if(view != null) {
                        // Runs 300 ms later on the anchor's message queue, not inside the
                        // configuration callback itself.
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // This places the popup against the anchor again with the
                                    // offsets it was shown with and keeps its width and height.
                                    update(view, getWidth(), getHeight());
                                } catch (Exception e) {
                                    // A failed reposition is printed and ignored; the popup stays
                                    // where it was.
                                    e.printStackTrace();
                                }
                            }
                        }, 300);

                    }
                }
            }
        };
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
                ActivityLifeCycleManager.ins().removeActivityLifeCycleListener(activityLifeCycleListener);
            }
        });
        ActivityLifeCycleManager.ins().addActivityLifeCycleListener(activityLifeCycleListener);

    }

    /**
     * Use this instead of setOnDismissListener, which would replace the handler installed in the
     * constructor and skip unregistering the lifecycle listener.
     */
    public void setOnDismissListenerProxy(OnDismissListener listener){
        this.dismissListener = listener;
    }

    public LoginAccountHistoryView getHistoryView() {
        return historyView;
    }
}
