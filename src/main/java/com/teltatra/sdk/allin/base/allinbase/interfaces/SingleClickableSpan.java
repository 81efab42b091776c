/*
 * Applies the same 500 ms per-instance throttle to clicks on a text span, and calls onSingleClick
 * only for clicks that pass.
 */
package com.teltatra.sdk.allin.base.allinbase.interfaces;

import android.os.SystemClock;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 防重复点击的 ClickableSpan: like {@link SingleClickListener}, per instance.
 */
public abstract class SingleClickableSpan extends ClickableSpan {

    /**
     * The negative start lets the first tap through, whatever elapsedRealtime reads at that
     * moment.
     */
    private long mLastClickTime = -SingleClickListener.MIN_CLICK_DELAY_TIME;

    @Override
    public void onClick(View widget) {
        long now = SystemClock.elapsedRealtime();
        if (now - mLastClickTime < SingleClickListener.MIN_CLICK_DELAY_TIME) {
            return;
        }
        mLastClickTime = now;
        onSingleClick(widget);
    }

    protected abstract void onSingleClick(View widget);
}
