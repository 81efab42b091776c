/*
 * Drives AllinPermission.requestPermission for CAMERA through each path: already granted, granted
 * in the system request, denied with a reason dialog that is then declined or accepted, and denied
 * with no rationale, which forwards to the app details settings. The test plays the system
 * permission page by reading the request intent Robolectric recorded and feeding back a result.
 * Dialogs are read through ShadowAlertDialog. results gets exactly one entry per finished request
 * and stays empty while a dialog is still waiting.
 */
package com.teltatra.sdk.allin.plugin.permission;

import static android.Manifest.permission.CAMERA;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import com.teltatra.sdk.allin.plugin.permission.internal.entity.SinglePermissionResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AllinPermissionTest {

    private Activity activity;
    /**
     * The callback appends here, so the size checks prove the request answered exactly once.
     */
    private final List<SinglePermissionResult> results = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Asks for the camera as the scan page does. */
    private void requestCamera() {
        AllinPermission.requestPermission(new RequestParams(activity)
                .permission(new PermissionUnit(CAMERA, "扫码需要相机权限", "去设置"))
                .setRequestPermissionCallback(results::add));
    }

    /** The system permission page answers the pending request. */
    private void systemAnswers(boolean granted) {
        // Robolectric records requestPermissions as an activity started for result with this
        // intent; the extra shows the request was for CAMERA.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CAMERA, request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
        if (granted) {
            // Granted before the result arrives, so any permission check the handler makes
            // afterwards already sees the grant.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{
                        granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
        // Runs the posted handling of the result, which shows a dialog or calls back.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The message must be the reason text given to PermissionUnit.
     */
    private AlertDialog dialogShowing(String message) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    private void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void grantedInSystemRequest() {
        requestCamera();
        systemAnswers(true);
        assertEquals(1, results.size());
        assertTrue(results.get(0).isGranted);
    }

    @Test
    public void deniedAfterReasonIsShownAndDeclined() {
        // Rationale set to true makes a denial show the reason dialog. Declining it gives one
        // denied result, not none.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        requestCamera();
        systemAnswers(false);
        assertTrue(results.isEmpty());
        click(dialogShowing("扫码需要相机权限"), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(1, results.size());
        assertEquals(false, results.get(0).isGranted);
    }

    @Test
    public void reasonAcceptedAsksTheSystemAgain() {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        requestCamera();
        systemAnswers(false);
        // Accepting the reason sends a second system request, which the test answers as granted.
        click(dialogShowing("扫码需要相机权限"), AlertDialog.BUTTON_POSITIVE);
        systemAnswers(true);
        assertEquals(1, results.size());
        assertTrue(results.get(0).isGranted);
    }

    @Test
    public void alreadyGrantedAnswersWithoutSystemRequest() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        requestCamera();
        // No started activity proves the answer came without asking the system.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(results.get(0).isGranted);
    }

    @Test
    public void deniedForeverForwardsToSettingsAndRechecksOnReturn() {
        // Rationale stays false here, so the denial is taken as permanent. The same dialog's
        // positive button carries PermissionUnit's third argument and opens the app details
        // settings for this package. Returning, even cancelled with no data, rechecks the
        // permission and finds the grant made meanwhile.
        requestCamera();
        systemAnswers(false);
        AlertDialog dialog = dialogShowing("扫码需要相机权限");
        assertEquals("去设置", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(activity.getPackageName(), settings.getData().getSchemeSpecificPart());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(1, results.size());
        assertTrue(results.get(0).isGranted);
    }
}
