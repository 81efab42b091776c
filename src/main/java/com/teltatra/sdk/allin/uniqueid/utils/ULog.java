/*
 * Logs under one fixed tag. i and w replace a null message with the text null before calling Log,
 * and handleException writes the throwable with its stack trace at warning level.
 */
package com.teltatra.sdk.allin.uniqueid.utils;

import android.util.Log;

/**
 * OAID 模块日志, under one fixed tag. handleException only logs: callers carry on after it.
 */
public final class ULog {

    private static final String TAG = "All_UniqueId";

    private ULog() {
    }

    public static void i(String msg) {
        Log.i(TAG, msg == null ? "null" : msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg == null ? "null" : msg);
    }

    public static void handleException(Throwable t) {
        Log.w(TAG, "exception", t);
    }
}
