/*
 * Tracks the process's activities through weak references, so the list itself keeps none of them
 * alive, and offers the oldest live one as the main activity and the newest as the current one.
 * After init, Application callbacks feed track and the destroy cleanup, and the Application's
 * configuration callback is routed to the listeners. Activity results arrive only through the
 * public onActivityResult, which the host must call. The singleton lives in Holder. Its list and
 * listeners are copy-on-write, so the getters can iterate from any thread while callbacks change
 * the list.
 */
package com.teltatra.sdk.allin.base.allinbase.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Activity 生命周期管理: fed by the Application's activity callbacks after {@link #init}, it keeps
 * the live activities in the order they were created and hands activity results and
 * configuration changes to the registered listeners.
 */
public class ActivityLifeCycleManager {

    private static final String TAG = "ActivityLifeCycleManager";

    /**
     * Live activities, oldest first. Written on the main thread; copy-on-write so that other
     * threads can read it.
     */
    private final List<WeakReference<Activity>> mActivities = new CopyOnWriteArrayList<>();
    /**
     * Copy-on-write: a listener may remove itself while it is being called.
     */
    private final CopyOnWriteArrayList<ActivityLifeCycleListenerImpl> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Set only by init, and null until then; getApplication returns it as it is.
     */
    private Application mApplication;

    private ActivityLifeCycleManager() {
    }

    /**
     * Holder's class initialization creates the instance on first use, and the JVM makes that
     * thread-safe without locking here.
     */
    public static ActivityLifeCycleManager ins() {
        return Holder.INSTANCE;
    }

    /**
     * Registers the activity and configuration callbacks, once per Application. When it is called
     * from an activity's onCreate, that activity joins at its next callback (started/resumed).
     */
    public synchronized void init(Application application) {
        // A repeat call with the same Application returns early, so callbacks are never registered
        // twice for it; a different Application registers new callbacks and starts a fresh list.
        if (application == null || application == mApplication) {
            return;
        }
        mApplication = application;
        // clear drops activities tracked under an earlier Application.
        mActivities.clear();
        application.registerActivityLifecycleCallbacks(new Callbacks());
        application.registerComponentCallbacks(new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                // Listeners get the newest live activity, which is null if no activity has been
                // tracked yet.
                ActivityLifeCycleManager.this.onConfigurationChanged(getLastActivity(), newConfig);
            }

            @Override
            public void onLowMemory() {
            }
        });
    }

    public Application getApplication() {
        return mApplication;
    }

    /**
     * @return the newest live activity (SDK activities included), or null
     */
    public Activity getLastActivity() {
        Activity last = null;
        // Walks the whole list and keeps the last live match, so finishing or collected entries at
        // the end are skipped: [A, B (finishing)] returns A.
        for (WeakReference<Activity> ref : mActivities) {
            Activity activity = ref.get();
            if (activity != null && !activity.isFinishing()) {
                last = activity;
            }
        }
        return last;
    }

    /**
     * @return the game's main activity: the oldest live activity, or null
     */
    public Activity getMainActivity() {
        // The first live entry wins; once the oldest activity finishes, the next oldest becomes
        // the main activity.
        for (WeakReference<Activity> ref : mActivities) {
            Activity activity = ref.get();
            if (activity != null && !activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    public void addActivityLifeCycleListener(ActivityLifeCycleListenerImpl listener) {
        if (listener != null) {
            // addIfAbsent compares with equals, so a listener registered twice is still called
            // once per event.
            mListeners.addIfAbsent(listener);
        }
    }

    public void removeActivityLifeCycleListener(ActivityLifeCycleListenerImpl listener) {
        mListeners.remove(listener);
    }

    /**
     * The host forwards its activities' results here.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Flog.d(TAG, "onActivityResult requestCode = " + requestCode + ", resultCode = " + resultCode);
        // Listeners run synchronously on the caller's thread, in registration order.
        for (ActivityLifeCycleListenerImpl listener : mListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Called by the Application's configuration callback after {@link #init}.
     */
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        Flog.d(TAG, "onConfigurationChanged " + activity);
        for (ActivityLifeCycleListenerImpl listener : mListeners) {
            listener.onConfigurationChanged(activity, newConfig);
        }
    }

    /**
     * Compares by identity with each reference's referent; -1 means the activity is not tracked.
     */
    private int indexOf(Activity activity) {
        for (int i = 0; i < mActivities.size(); i++) {
            if (mActivities.get(i).get() == activity) {
                return i;
            }
        }
        return -1;
    }

    private void track(Activity activity) {
        // Created, started and resumed all call track, so an activity that was already alive when
        // init ran is still added; the index check keeps one entry per activity, placed where it
        // was first seen.
        if (indexOf(activity) < 0) {
            mActivities.add(new WeakReference<>(activity));
        }
    }

    private class Callbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            track(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            track(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            track(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // The destroyed activity's own entry is removed first, so getMainActivity and
            // getLastActivity no longer return it.
            int index = indexOf(activity);
            if (index >= 0) {
                mActivities.remove(index);
            }
            // Entries of collected activities go too.
            for (int i = mActivities.size() - 1; i >= 0; i--) {
                // Going from the end means a removal never shifts an entry that has not been
                // checked yet.
                if (mActivities.get(i).get() == null) {
                    mActivities.remove(i);
                }
            }
        }
    }

    private static class Holder {
        static final ActivityLifeCycleManager INSTANCE = new ActivityLifeCycleManager();
    }
}
