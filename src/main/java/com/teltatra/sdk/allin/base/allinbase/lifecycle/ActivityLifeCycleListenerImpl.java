/*
 * Base class of empty callbacks that ActivityLifeCycleManager fans out to; subclasses override
 * only the events they need, and each registered instance is called in the order it was
 * registered.
 */
package com.teltatra.sdk.allin.base.allinbase.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * Activity 生命周期监听: no-op defaults; override what is needed and register it with
 * {@link ActivityLifeCycleManager#addActivityLifeCycleListener}.
 */
public class ActivityLifeCycleListenerImpl {

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }
}
