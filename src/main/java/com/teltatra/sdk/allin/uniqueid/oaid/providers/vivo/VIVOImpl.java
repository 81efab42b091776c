/*
 * Reads an OAID string from a system content provider, guarded by a system property flag.
 * getInstance builds one shared object, and its constructor reads that property once through
 * getProperty. getOAID checks the cached flag, then queries the provider through getImpl and
 * getIdFromContentProvider. Every failure path ends in null, or in the given default, rather than
 * an exception.
 */
package com.teltatra.sdk.allin.uniqueid.oaid.providers.vivo;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.teltatra.sdk.allin.uniqueid.utils.ULog;

public class VIVOImpl {
    private Context mContext;
    private boolean mIsSupport = false;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile VIVOImpl instance = null;

    private VIVOImpl(final Context context) {
        mContext = context;
        loadSupported();
    }

    /**
     * Only the context passed on the first call is kept; later calls ignore their argument and
     * return the same object.
     */
    public static VIVOImpl getInstance(Context context) {
        if (instance == null) {
            synchronized (VIVOImpl.class) {
                if (instance == null) {
                    instance = new VIVOImpl(context);
                }
            }
        }
        return instance;
    }

    /**
     * Reads a system property by reflection on android.os.SystemProperties.get(String, String),
     * which is not part of the public SDK. Any failure, such as the class or method being absent,
     * yields defaultValue.
     */
    public static String getProperty(String key, String defaultValue) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            return (String) c.getMethod("get", String.class, String.class).invoke(c, key, defaultValue);
        } catch (Throwable throwable) {
            return defaultValue;
        }
    }

    private void loadSupported() {
        // Only the exact string "1" counts as supported, so a missing property, which reads as
        // "0", leaves the flag false.
        String properties = getProperty("persist.sys.identifierid.supported", "0");
        mIsSupport = "1".equals(properties);
    }

    public String getImpl(int type, String appid) {
        try {
            // Any throwable escaping the lookup is logged and turned into a null result.
            return getIdFromContentProvider(mContext, type, appid);
        } catch (Throwable throwable) {
            ULog.handleException(throwable);
        }
        return null;
    }

    public boolean isSupported() {
        return mIsSupport;
    }

    /**
     * Returns null without touching the provider when the cached flag is false.
     */
    public String getOAID() {
        if (!isSupported()) {
            return null;
        }
        return getImpl(0, null);
    }

    // type: 0 = OAID, 1 = VAID, 2 = AAID
    private static String getIdFromContentProvider(Context context, int type, String appId) {
        Uri uri = null;
        Cursor cursor = null;
        String id = null;
        // Any other type leaves uri null. If query then throws, the catch below logs it and id
        // stays null.
        if (type == 0) {
            uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");
        }
        if (type == 1) {
            uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/VAID_" + appId);
        }
        if (type == 2) {
            uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/AAID_" + appId);
        }
        try {
            // Only the first row's "value" column is read; a null cursor or an empty result leaves
            // id null.
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    id = cursor.getString(cursor.getColumnIndex("value"));
                }
            }
        } catch (Throwable throwable) {
            ULog.handleException(throwable);
        } finally {
            // Closing in finally releases the cursor even when reading the column throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return id;
    }

    public String getAAID(String packageName) {
        return "";
    }

    public String getVAID(String packageName) {
        return "";
    }
}
