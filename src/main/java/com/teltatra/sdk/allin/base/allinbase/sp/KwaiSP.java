/*
 * Wraps one SharedPreferences instance with a string read and a blocking string write. The
 * constructor is package-private, so instances come from KwaiSPFactory.
 */
package com.teltatra.sdk.allin.base.allinbase.sp;

import android.content.SharedPreferences;

/**
 * SharedPreferences 封装: writes are committed synchronously, so a value is on disk when the call returns.
 */
public class KwaiSP {

    private final SharedPreferences mSharedPreferences;

    KwaiSP(SharedPreferences sharedPreferences) {
        mSharedPreferences = sharedPreferences;
    }

    public String getString(String key, String defValue) {
        return mSharedPreferences.getString(key, defValue);
    }

    /** @return whether the value was written to disk */
    public boolean putStringAndCommit(String key, String value) {
        // commit() blocks the calling thread until the file is written and returns false when the
        // write fails, unlike apply(), which returns at once.
        return mSharedPreferences.edit().putString(key, value).commit();
    }
}
