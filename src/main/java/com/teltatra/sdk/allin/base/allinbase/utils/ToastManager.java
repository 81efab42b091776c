/*
 * Shows short toasts from any thread by posting their creation to the main thread. Only one SDK
 * toast is kept at a time: a new one cancels the one before. showToastInterval adds a per-message
 * throttle that has its own lock-guarded state before it calls showToast.
 */
package com.teltatra.sdk.allin.base.allinbase.utils;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;

/**
 * Toast 工具: callable from any thread (the toast is always posted to the main thread), with a null
 * context or an empty message ignored. A new SDK toast replaces the one still showing.
 */
public final class ToastManager {

    private static final String TAG = "ToastManager";
    /**
     * showToastInterval() skips the same message within this time (Toast.LENGTH_SHORT lasts 2 s).
     */
    private static final long INTERVAL_MS = 2000L;

    /**
     * Read and written only inside runnables on the main thread, so it needs no lock.
     */
    private static Toast sToast;
    /**
     * The last message shown through showToastInterval and the time it was shown; both are guarded
     * by the class lock.
     */
    private static String sLastIntervalMsg;
    private static long sLastIntervalTime;

    private ToastManager() {
    }

    public static void showToast(Context context, String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            Flog.d(TAG, "[showToast] context or msg is empty, msg = " + msg);
            return;
        }
        // The application context is used, so a toast posted for a finishing activity neither
        // leaks it nor fails.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ThreadUtil.executeUI(new Runnable() {
            @Override
            public void run() {
                // Cancelling first keeps toasts from queueing up; without it, rapid calls would
                // show each toast for its full duration, one after another.
                if (sToast != null) {
                    sToast.cancel();
                }
                sToast = Toast.makeText(appContext, msg, Toast.LENGTH_SHORT);
                sToast.show();
            }
        });
    }

    /**
     * 弹窗(PopupWindow)打开时显示: a toast window floats above the popup, so it is the same toast.
     */
    public static void showToastPop(Context context, String msg) {
        showToast(context, msg);
    }

    /**
     * 节流显示: the same message is shown again only after {@link #INTERVAL_MS}.
     */
    public static void showToastInterval(Context context, String msg) {
        // elapsedRealtime is used because it cannot jump when the user changes the wall clock.
        long now = SystemClock.elapsedRealtime();
        synchronized (ToastManager.class) {
            // For example, "A" at t=0 ms is shown, "A" at 1500 ms is skipped, and "A" at 2100 ms
            // is shown. A different message resets the window, so "A", "B", "A" are all shown.
            if (TextUtils.equals(msg, sLastIntervalMsg) && now - sLastIntervalTime < INTERVAL_MS) {
                Flog.d(TAG, "[showToastInterval] skip repeated msg = " + msg);
                return;
            }
            // The time is stored only for messages that are shown; skipped repeats do not extend
            // the window.
            sLastIntervalMsg = msg;
            sLastIntervalTime = now;
        }
        showToast(context, msg);
    }
}
