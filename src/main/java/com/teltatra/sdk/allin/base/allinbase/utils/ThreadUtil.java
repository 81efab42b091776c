/*
 * Runs work either on a shared cached background pool or on the main thread through one lazily
 * created Handler. UI work is always queued, even when it is posted from the main thread, so tasks
 * run in the order they are posted and after the current one ends.
 */
package com.teltatra.sdk.allin.base.allinbase.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程工具: a background pool, and the main thread, to which work is always posted (never run
 * inline), so that callers can rely on the order of what they post.
 */
public final class ThreadUtil {

    /**
     * A cached pool creates threads as needed with no upper bound and reuses idle ones, so many
     * blocking tasks mean many threads.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static volatile Handler sMainHandler;

    private ThreadUtil() {
    }

    private static Handler mainHandler() {
        if (sMainHandler == null) {
            synchronized (ThreadUtil.class) {
                if (sMainHandler == null) {
                    // Bound to the main Looper, so the handler can be created from any thread.
                    sMainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return sMainHandler;
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    public static void executeUI(Runnable runnable) {
        // post is used even on the main thread, so the runnable always runs later, never inside
        // the caller.
        mainHandler().post(runnable);
    }

    public static void executeUIDelay(Runnable runnable, long delayMillis) {
        mainHandler().postDelayed(runnable, delayMillis);
    }
}
