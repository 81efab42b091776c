/*
 * Key-value storage over SharedPreferences, with one file per file id. Every call resolves the
 * file through sp(): it uses the context stored by init(), falls back to the Application held by
 * ActivityLifeCycleManager, and returns null when neither is available. Each getter then returns
 * the caller's default and each setter does nothing. Writes use apply(), so they return before the
 * data reaches disk.
 */
package com.teltatra.sdk.allin.base.allinbase.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;
import com.teltatra.sdk.allin.base.allinbase.log.Flog;

/**
 * 键值存储: one SharedPreferences file per file id, over the process-wide application context.
 * The context comes from {@link #init(Context)} (called by the SDK's start) or else from the
 * Application that {@link ActivityLifeCycleManager#init} was given. Without either, reads return
 * the default and writes are dropped (logged).
 */
public final class MMKVUtils {

    private static final String TAG = "MMKVUtils";

    /**
     * Volatile so that a context set by init() on one thread is seen by calls made on others.
     */
    private static volatile Context sAppContext;

    private MMKVUtils() {
    }

    public static void init(Context context) {
        if (context != null) {
            // The application context is stored rather than the given one, so that an activity
            // passed in is not held for the life of the process.
            sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    private static SharedPreferences sp(String fileId) {
        Context context = sAppContext;
        if (context == null) {
            // Used only while init() has not been called; the fallback is looked up again on every
            // call, not cached.
            context = ActivityLifeCycleManager.ins().getApplication();
        }
        // A null file id is rejected here, so the public methods never pass null to
        // getSharedPreferences.
        if (context == null || fileId == null) {
            Flog.e(TAG, "not initialised or no file id, file = " + fileId);
            return null;
        }
        return context.getSharedPreferences(fileId, Context.MODE_PRIVATE);
    }

    public static void saveString(String fileId, String key, String value) {
        SharedPreferences sp = sp(fileId);
        if (sp != null) {
            // apply() writes asynchronously; a getString right after it still sees the new value,
            // because the in-memory copy is updated first.
            sp.edit().putString(key, value).apply();
        }
    }

    public static String getString(String fileId, String key, String defValue) {
        SharedPreferences sp = sp(fileId);
        // For example, before any context is available, getString("f", "k", "x") returns "x".
        return sp == null ? defValue : sp.getString(key, defValue);
    }

    public static void saveBoolean(String fileId, String key, boolean value) {
        SharedPreferences sp = sp(fileId);
        if (sp != null) {
            sp.edit().putBoolean(key, value).apply();
        }
    }

    public static boolean getBoolean(String fileId, String key, boolean defValue) {
        SharedPreferences sp = sp(fileId);
        return sp == null ? defValue : sp.getBoolean(key, defValue);
    }

    public static void saveInt(String fileId, String key, int value) {
        SharedPreferences sp = sp(fileId);
        if (sp != null) {
            sp.edit().putInt(key, value).apply();
        }
    }

    public static int getInt(String fileId, String key, int defValue) {
        SharedPreferences sp = sp(fileId);
        return sp == null ? defValue : sp.getInt(key, defValue);
    }

    public static void clearAll(String fileId) {
        SharedPreferences sp = sp(fileId);
        if (sp != null) {
            // Removes every key in this file id only; other files are left as they are.
            sp.edit().clear().apply();
        }
    }
}
