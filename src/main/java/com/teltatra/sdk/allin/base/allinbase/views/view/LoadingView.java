/*
 * Draws a dimmed layer with a centred indeterminate spinner and attaches it straight to an
 * activity's decor view, on top of all content. show creates and adds the layer and returns it.
 * removeSelf detaches it on the UI thread through ThreadUtil.executeUI, and an atomic flag lets
 * only the first call post the removal.
 */
package com.teltatra.sdk.allin.base.allinbase.views.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.utils.ThreadUtil;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 加载中遮罩: a full-window overlay with a spinner over the activity's decor view. It takes all
 * touches; with cancelOnTouchOutside a touch outside the spinner removes it.
 */
public class LoadingView extends FrameLayout {

    private static final String TAG = "LoadingView";

    /**
     * Flips from false to true once and is never reset, so a removed overlay cannot be reused;
     * each showing needs a new instance from show.
     */
    private final AtomicBoolean mRemoved = new AtomicBoolean(false);

    private LoadingView(Context context, final boolean cancelOnTouchOutside) {
        super(context);
        setBackgroundColor(Color.parseColor("#33000000"));
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Clickable, so touches never reach the views beneath.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is fixed at construction. When it is false, clicks are still consumed
                // but nothing happens, so the overlay stays until removeSelf is called.
                if (cancelOnTouchOutside) {
                    removeSelf();
                }
            }
        });
    }

    /**
     * Shows the overlay on the activity; call it on the main thread.
     *
     * @return the overlay, or null when the activity is null
     */
    public static LoadingView show(Activity activity, boolean cancelOnTouchOutside) {
        if (activity == null) {
            Flog.d(TAG, "[show] activity is null");
            return null;
        }
        LoadingView loadingView = new LoadingView(activity, cancelOnTouchOutside);
        // Adding to the decor view rather than the content view places the overlay above the
        // content area and any title bar.
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(loadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return loadingView;
    }

    /**
     * Removes the overlay; callable from any thread, more than once.
     */
    public void removeSelf() {
        // When two threads call at once, only the one whose compareAndSet succeeds posts the
        // removal, and the other returns at once.
        if (!mRemoved.compareAndSet(false, true)) {
            return;
        }
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                ViewParent parent = getParent();
                // A view that was never attached, or was already detached elsewhere, has no
                // ViewGroup parent, and then nothing is removed.
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(LoadingView.this);
                }
            }
        });
    }
}
