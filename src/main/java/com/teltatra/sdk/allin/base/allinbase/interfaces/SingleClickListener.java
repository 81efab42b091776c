/*
 * Drops rapid repeat clicks by comparing SystemClock.elapsedRealtime with the last accepted click,
 * and passes accepted ones to the subclass hook.
 */
package com.teltatra.sdk.allin.base.allinbase.interfaces;

import android.os.SystemClock;
import android.view.View;

/**
 * 防重复点击: a click reaches {@link #onSingleClick(View)} only when this listener's previous one
 * is at least {@link #MIN_CLICK_DELAY_TIME} ms old. The time is kept per instance, so one
 * listener may call another's onClick from its own onSingleClick.
 */
public abstract class SingleClickListener implements View.OnClickListener {

    public static final long MIN_CLICK_DELAY_TIME = 500L;

    /**
     * Starting at minus the delay lets the very first click through even when elapsedRealtime is
     * still small: now=100 gives 100-(-500)=600, which is not under 500.
     */
    private long mLastClickTime = -MIN_CLICK_DELAY_TIME;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - mLastClickTime < MIN_CLICK_DELAY_TIME) {
            return;
        }
        // Only accepted clicks reset the timer, so taps every 300 ms pass at 0, 600 and 1200 ms.
        mLastClickTime = now;
        onSingleClick(v);
    }

    protected abstract void onSingleClick(View v);
}
