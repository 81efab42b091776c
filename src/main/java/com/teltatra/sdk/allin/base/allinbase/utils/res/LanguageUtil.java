/*
 * Looks up SDK strings by resource name and matches an activity's locale to the host application's
 * locale. Name lookups go through ResUtil.getString to get an id and then to the id overload.
 * Every missing case becomes "" instead of an exception. changeAppLanguage rewrites the activity's
 * resource configuration in place when its first locale differs from the application's.
 */
package com.teltatra.sdk.allin.base.allinbase.utils.res;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;

import java.util.Locale;

/**
 * 多语言: SDK strings looked up by name. The SDK language is the one of the host Application's
 * resources, which {@link #changeAppLanguage(Activity)} applies to an activity before SDK views
 * are built on it.
 */
public final class LanguageUtil {

    private static final String TAG = "LanguageUtil";

    private LanguageUtil() {
    }

    /**
     * @return the string named resName, or "" when it is missing
     */
    public static String getString(Context context, String resName) {
        // ResUtil returns 0 for a missing name, and the id overload then returns "", so a missing
        // name never throws.
        return getString(context, ResUtil.getString(context, resName));
    }

    /**
     * @return the string with this id, or "" for id 0 or a missing string
     */
    public static String getString(Context context, int resId) {
        // Id 0 is checked first because getString(0) would throw NotFoundException.
        if (context == null || resId == 0) {
            return "";
        }
        try {
            return context.getResources().getString(resId);
        } catch (Resources.NotFoundException e) {
            Flog.w(TAG, "[getString] not found: " + resId);
            return "";
        }
    }

    /**
     * Brings the activity's resources to the Application's locale when they differ.
     */
    @SuppressWarnings("deprecation")
    public static void changeAppLanguage(Activity activity) {
        if (activity == null || activity.getApplicationContext() == null) {
            return;
        }
        // The application's configuration counts as the SDK language, so every activity follows
        // the language the host has set on its Application.
        Locale sdkLocale = locale(activity.getApplicationContext().getResources().getConfiguration());
        Resources resources = activity.getResources();
        Configuration config = resources.getConfiguration();
        // When the locales already match, nothing is updated, which avoids needless work when the
        // method is called again.
        if (sdkLocale == null || sdkLocale.equals(locale(config))) {
            return;
        }
        Flog.d(TAG, "[changeAppLanguage] " + locale(config) + " -> " + sdkLocale);
        config.setLocale(sdkLocale);
        // updateConfiguration changes the activity's Resources in place, so only strings loaded
        // after this call are in the new language.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    @SuppressWarnings("deprecation")
    private static Locale locale(Configuration config) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N on, a configuration holds a list of locales; only the first one, the
            // preferred one, is compared. An empty list gives null, and changeAppLanguage then
            // stops.
            return config.getLocales().isEmpty() ? null : config.getLocales().get(0);
        }
        return config.locale;
    }
}
