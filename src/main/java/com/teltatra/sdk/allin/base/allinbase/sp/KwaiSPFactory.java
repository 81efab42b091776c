/*
 * Lazily created singleton that hands out KwaiSP wrappers, each over a private SharedPreferences
 * file named by the caller.
 */
package com.teltatra.sdk.allin.base.allinbase.sp;

import android.content.Context;

/**
 * KwaiSP 工厂: one private SharedPreferences file per name.
 */
public class KwaiSPFactory {

    private static volatile KwaiSPFactory sInstance;

    private KwaiSPFactory() {
    }

    public static KwaiSPFactory getInstance() {
        // The volatile field and the second check inside the lock make sure that concurrent first
        // calls create only one factory.
        if (sInstance == null) {
            synchronized (KwaiSPFactory.class) {
                if (sInstance == null) {
                    sInstance = new KwaiSPFactory();
                }
            }
        }
        return sInstance;
    }

    public KwaiSP newSP(Context context, String name) {
        // Each call builds a new wrapper over the application context's preferences, so wrappers
        // made with equal names read and write the same file.
        return new KwaiSP(context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE));
    }
}
