/*
 * Keeps the first child of the activity's content frame sized to the part of the window left
 * visible when a soft keyboard is up. The constructor registers a global-layout listener, and each
 * layout pass runs the resize check. The check compares the visible display height with the root
 * view height, then either shrinks the child's height or restores MATCH_PARENT. It then requests
 * layout and tells the listener whether the keyboard is showing. The last measured height is kept
 * between passes, so a layout with no height change does nothing.
 */
package com.teltatra.sdk.allin.base.allinbase.views.webview.container;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Resizes the activity's content view to the visible display frame when the soft keyboard
 * is shown or hidden, and reports the keyboard state to a listener.
 */
public class AndroidBug5497Workaround {

    /**
     * The interface for keyboard status monitor
     */
    public interface KeyBoardVisibleListener {
        void onChange(boolean visible);
    }

    private View mChildOfContent;
    /**
     * Starts at 0, so the first layout pass always counts as a change and runs the check once.
     */
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;
    private KeyBoardVisibleListener listener;

    /**
     * The instance is not stored; it stays reachable through the layout listener it registers on
     * the child view.
     */
    public static void assistActivity(Activity activity, KeyBoardVisibleListener listener) {
        new AndroidBug5497Workaround(activity, listener);
    }

    private AndroidBug5497Workaround(Activity activity, KeyBoardVisibleListener listener) {
        this.listener = listener;
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        possiblyResizeChildOfContent();
                    }
                });
        // This params object is changed in place later, and the new height takes effect when
        // requestLayout runs.
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // Anything hiding more than a quarter of the root height counts as a keyboard.
            // Example: with root 2000 and visible 1100, the difference is 900, which is over 500,
            // so the height becomes 1100. With visible 1950, the difference is 50, so the height
            // goes back to MATCH_PARENT.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // Keyboard showed
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
                if (listener != null) {
                    listener.onChange(true);
                }
            } else {
                // Keyboard hidden
                frameLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
                if (listener != null) {
                    listener.onChange(false);
                }
            }
            mChildOfContent.requestLayout();
            // Stored only after a change has been handled, so the next pass compares against the
            // height that was last acted on.
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // The visible frame leaves out the area covered by the keyboard, so this height drops
        // while the keyboard is open.
        return (r.bottom - r.top);
    }
}
