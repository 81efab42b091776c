/*
 * Wraps android.util.Log so a null message prints as "null". v and d check the gate tag's level on
 * every call, while i, w and e always write.
 */
package com.teltatra.sdk.allin.base.allinbase.log;

import android.util.Log;

/**
 * SDK 日志: android.util.Log with a null-safe message. Debug and verbose lines show when the
 * "All_" tag is loggable at DEBUG (setprop log.tag.All_ DEBUG); warnings and errors always show.
 */
public final class Flog {

    /**
     * The gate tag only decides whether debug and verbose lines show; lines are still written
     * under the caller's own tag.
     */
    private static final String GATE_TAG = "All_";

    private Flog() {
    }

    private static boolean debugEnabled() {
        // isLoggable is queried on every call; nothing is cached here.
        return Log.isLoggable(GATE_TAG, Log.DEBUG);
    }

    private static String safe(String msg) {
        return msg == null ? "null" : msg;
    }

    public static void v(String tag, String msg) {
        if (debugEnabled()) {
            Log.v(tag, safe(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (debugEnabled()) {
            Log.d(tag, safe(msg));
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, safe(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, safe(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, safe(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, safe(msg), tr);
    }
}
