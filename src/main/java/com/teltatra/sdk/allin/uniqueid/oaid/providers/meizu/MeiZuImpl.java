/*
 * Reads device identifiers from a system content provider. It is a process-wide singleton that
 * keeps the Context from the first getInstance call. isSupported resolves the provider authority,
 * and getOAID queries only when that succeeds, passing the key as the single selection argument
 * and reading the "value" column of the first row. AAID and VAID are always empty.
 */
package com.teltatra.sdk.allin.uniqueid.oaid.providers.meizu;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import com.teltatra.sdk.allin.uniqueid.utils.ULog;

public class MeiZuImpl {
    private Context mContext;
    private static volatile MeiZuImpl sInstance;

    private MeiZuImpl(Context context) {
        this.mContext = context;
    }

    /**
     * Double-checked locking on the volatile field creates one instance. The context passed in
     * later calls is ignored.
     */
    public static MeiZuImpl getInstance(final Context context) {
        if (sInstance == null) {
            synchronized (MeiZuImpl.class) {
                if (sInstance == null) {
                    sInstance = new MeiZuImpl(context);
                }
            }
        }

        return sInstance;
    }

    /**
     * Any failure in the lookup becomes null.
     */
    public String getImpl(String key) {
        try {
            return getIdFromContentProvider(this.mContext, key);
        } catch (Throwable e) {
            ULog.handleException(e);
            return null;
        }
    }

    public boolean isSupported() {
        try {
            ProviderInfo providerInfo = this.mContext.getPackageManager().resolveContentProvider("com.meizu.flyme.openidsdk", 0);
            if (providerInfo != null) {
                return true;
            }
        } catch (Throwable e) {
            ULog.handleException(e);
        }

        return false;
    }

    public String getOAID() {
        return !this.isSupported() ? null : this.getImpl("oaid");
    }

    public String getAAID() {
        return "";
    }

    public String getVAID() {
        return "";
    }

    private static String getIdFromContentProvider(Context context, String key) {
        Uri uri = Uri.parse("content://com.meizu.flyme.openidsdk/");
        Cursor cursor = null;
        String result = null;

        try {
            // The key goes in selectionArgs with a null selection, and the provider decides how to
            // match it.
            cursor = context.getContentResolver().query(uri, null, null, new String[]{key}, null);
            // Only the first row is read; an empty or null cursor leaves the result null.
            if (null != cursor && cursor.moveToNext()) {
                result = cursor.getString(cursor.getColumnIndex("value"));
                ULog.w("getIdFromContentProvider meizu " + result + " " + key);
            }
        } catch (Throwable e) {
            ULog.handleException(e);
            return result;
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null) {
                cursor.close();
            }

        }

        return result;
    }
}
