/*
 * Checks ApkUtil's package queries under Robolectric. One package is registered with the shadow
 * PackageManager, and the presence checks are then asked about it and about a package that was
 * never registered. For both packages the reported support level must stay below 2.
 */
package com.teltatra.sdk.allin.base.allinbase.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApkUtilTest {

    @Test
    public void kwaiApiLevelStaysBelowOauthMinimumWhenUnknown() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.smile.gifmaker";
        // Only packageName is set on the PackageInfo, so ApkUtil's checks have nothing else about
        // the package to go on.
        shadowOf(app.getPackageManager()).installPackage(info);

        assertTrue(ApkUtil.appInstalled(app, "com.smile.gifmaker"));
        assertTrue(ApkUtil.validateApp(app, "com.smile.gifmaker"));
        assertFalse(ApkUtil.validateApp(app, "com.kuaishou.nebula"));
        assertTrue(ApkUtil.getKwaiAppSupportAPILevel(app, "com.smile.gifmaker") < 2);
        assertTrue(ApkUtil.getKwaiAppSupportAPILevel(app, "com.kuaishou.nebula") < 2);
    }
}
