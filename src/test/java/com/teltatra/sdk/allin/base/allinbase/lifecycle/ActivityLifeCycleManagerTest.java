/*
 * Drives the shared ActivityLifeCycleManager through real Robolectric activity lifecycles. After
 * init with the application, the first activity set up is reported as the main activity and the
 * newest as the last one. The test then checks result dispatch to listeners in the order they were
 * added, and that getLastActivity falls back once the top activity is destroyed.
 */
package com.teltatra.sdk.allin.base.allinbase.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityLifeCycleManagerTest {

    @Test
    public void tracksActivitiesAndDispatchesResults() {
        // ins() returns one shared manager, so this test takes its listeners off again before it
        // ends.
        ActivityLifeCycleManager manager = ActivityLifeCycleManager.ins();
        manager.init(RuntimeEnvironment.getApplication());
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityController<Activity> top = Robolectric.buildActivity(Activity.class).setup();
        assertSame(main, manager.getMainActivity());
        assertSame(top.get(), manager.getLastActivity());

        // A listener that removes itself while results are dispatched does not stop the others.
        List<Integer> results = new ArrayList<>();
        ActivityLifeCycleListenerImpl once = new ActivityLifeCycleListenerImpl() {
            @Override
            public void onActivityResult(Activity a, int req, int res, Intent data) {
                results.add(req);
                manager.removeActivityLifeCycleListener(this);
            }
        };
        ActivityLifeCycleListenerImpl always = new ActivityLifeCycleListenerImpl() {
            @Override
            public void onActivityResult(Activity a, int req, int res, Intent data) {
                results.add(-req);
            }
        };
        manager.addActivityLifeCycleListener(once);
        manager.addActivityLifeCycleListener(always);
        // Listeners run in the order added. Request 7 gives 7 from once, which then removes
        // itself, and -7 from always. Request 8 reaches only always, giving -8.
        manager.onActivityResult(top.get(), 7, Activity.RESULT_OK, null);
        manager.onActivityResult(top.get(), 8, Activity.RESULT_OK, null);
        // Leaves no listener from this test on the shared manager.
        manager.removeActivityLifeCycleListener(always);
        assertEquals("[7, -7, -8]", results.toString());

        // Destroying top drops it from tracking, so the last activity becomes main again.
        top.pause().stop().destroy();
        assertSame(main, manager.getLastActivity());
    }
}
