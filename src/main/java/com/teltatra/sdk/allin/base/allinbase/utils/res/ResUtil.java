/*
 * Finds resource ids by name and type in the host app's package, so SDK code can refer to
 * resources without generated R fields. Every lookup returns 0 when the resource is missing or the
 * input is null, and logs the missing name.
 */
package com.teltatra.sdk.allin.base.allinbase.utils.res;

import android.content.Context;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;

/**
 * 资源查找: a resource id by name and type in the host package; 0 when it is missing.
 */
public final class ResUtil {

    private static final String TAG = "ResUtil";

    private ResUtil() {
    }

    /**
     * A null name or context returns 0 without a lookup; a null type reaches getIdentifier.
     */
    private static int getIdentifier(Context context, String name, String type) {
        if (context == null || name == null) {
            return 0;
        }
        // The lookup uses the context's package name, so it finds resources merged into the host
        // app, not those of another package.
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        if (id == 0) {
            Flog.w(TAG, "missing " + type + " resource: " + name);
        }
        return id;
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getDrawable(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getDimen(Context context, String name) {
        return getIdentifier(context, name, "dimen");
    }

    public static int getColor(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    /**
     * Returns an id, not text; LanguageUtil turns this id into a string.
     */
    public static int getString(Context context, String name) {
        return getIdentifier(context, name, "string");
    }
}
