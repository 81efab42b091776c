/*
 * Tests QR scan login, where the signed-in player scans a code that another device obtained from
 * the server. otherDevice plays that device with plain HTTP form posts to the create and status
 * paths. scan fakes the scanner: it sets the code the camera will read, runs the started
 * CaptureActivity and hands its result back to the activity that started it. gameScans joins these
 * steps with KSSDK's scanQRCode and returns the first "code:message" answer. The scan results are
 * routed through the ActivityLifeCycleManager forwarding in UserCenterGame.GameActivity.
 */
package com.teltatra.sdk.allin.channel.ks.scan_qrcode;

import static android.Manifest.permission.CAMERA;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;
import com.teltatra.sdk.allin.base.allinbase.views.webview.container.ContainerActivity;
import com.teltatra.sdk.allin.channel.ks.KSSDK;
import com.teltatra.sdk.allin.channel.ks.KSTestGame;
import com.teltatra.sdk.allin.channel.ks.account.beans.LoginResult;
import com.teltatra.sdk.allin.channel.ks.user.usercenter.KSUserCenterManager;
import com.teltatra.sdk.allin.channel.ks.user.usercenter.UserCenterGame;
import com.teltatra.sdk.allin.plugin.qrcode.android.CaptureActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * QR scan login: the signed-in player scans a code that another device shows and logs it in.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanQrcodeTest {

    private UserCenterGame game;
    private LoginResult login;
    /**
     * gameScans clears this list, so each scan's answer is its first entry, and assertScanEnded
     * counts on it holding exactly one entry.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The option turns on scan_qrcode_enable, and the login happens in setUp, so every test
        // starts signed in unless it logs out.
        game = new UserCenterGame(new JSONObject().put("scan_qrcode_enable", true), null);
        login = game.login();
    }

    @After
    public void tearDown() {
        game.stop();
    }

    /** Another device asks the server for a login QR code (path, app_id and qr_token); returns its answer. */
    private JSONObject otherDevice(String path, String qrToken) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(game.server.baseUrl() + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // Form body with the test app id and the token. The create path is called with an
            // empty token and answers with a fresh qr_token.
            out.write(("app_id=" + UserCenterGame.APP_ID + "&qr_token=" + qrToken).getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The "\\A" delimiter makes the Scanner return the whole response as a single token.
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** The scanner page that {@code from} started reads the code in front of the camera and returns. */
    private static void scan(Activity from, String code) {
        // Sets what the scanner reads next. A null code makes the scan end with the 10001 cancel
        // answer.
        CaptureActivity.showCode(code);
        // The SDK starts the scanner through the main looper, so the looper is idled before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
        // Passes the scanner's result code and intent back to the starting activity, as Android
        // would when the scanner finishes.
        shadowOf(from).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    /** The game scans through its account manager; returns "code:message". */
    private String gameScans(String code) throws Exception {
        results.clear();
        KSSDK.getAccountManager().scanQRCode((c, msg) -> results.add(c + ":" + msg));
        scan(game.activity, code);
        // The token is checked with the server asynchronously, so the answer is awaited.
        KSTestGame.waitFor(() -> !results.isEmpty());
        return results.get(0);
    }

    /** A scan-page result that comes after the scan has ended reaches the game no more. */
    private void assertScanEnded() {
        // Replays a cancelled result after the scan has already answered, and the list must still
        // hold only the one answer.
        ActivityLifeCycleManager.ins().onActivityResult(game.activity, 10000, Activity.RESULT_CANCELED, null);
        assertEquals(1, results.size());
    }

    @Test
    public void userCentreScanLogsTheOtherDeviceIn() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        String qrToken = otherDevice("/game/qrcode/create", "").getString("qr_token");
        ContainerActivity userCenter = game.openUserCenter();
        // The user centre page asks for a scan through toggleAppSwitch, and the scanner is started
        // from the user centre screen rather than from the game activity.
        UserCenterGame.page(KSUserCenterManager.getInstance().getWebView(), "jsbridge://toggleAppSwitch?action=scanQRCode");
        scan(userCenter, "qr_token=" + qrToken);
        // On the user centre path the outcome appears as a toast, not through a game listener.
        KSTestGame.waitFor(() -> "扫码成功[1]".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("扫码成功[1]", ShadowToast.getTextOfLatestToast());

        JSONObject status = otherDevice("/game/qrcode/status", qrToken);
        // Status 1 means the other device's code was used, and the login it carries is the
        // scanning player's game id.
        assertEquals(1, status.getInt("status"));
        assertEquals(login.getGameID(), status.getJSONObject("login").getString("game_id"));
        // The scanning phone stays signed in: it can scan the next code.
        assertEquals("1:扫码成功", gameScans("qr_token=" + otherDevice("/game/qrcode/create", "").getString("qr_token")));
    }

    @Test
    public void onlyQrTokenCodesAreSentAndACancelIsTold() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        // A url that only contains qr_token as a query parameter is rejected, and so is
        // "qr_token=" with an empty value. Both get 10040 without reaching the server.
        assertEquals("10040:无效的二维码", gameScans("https://example.com/?qr_token=abc"));
        assertScanEnded();
        assertEquals("10040:无效的二维码", gameScans("qr_token="));
        assertScanEnded();
        // No code at all is reported as a cancel, 10001.
        assertEquals("10001:取消扫码", gameScans(null));
    }

    @Test
    public void serverRefusalsAndAMissingLoginReachTheGame() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        // An unknown token reaches the server, and its error code and message are passed on to the
        // game unchanged.
        assertEquals("100201150:二维码已失效", gameScans("qr_token=qr_unknown"));

        KSSDK.getAccountManager().logout();
        KSTestGame.waitFor(() -> !KSSDK.getAccountManager().isLogin());
        // After logging out, even a valid fresh token is refused locally with 10004.
        assertEquals("10004:请先登录", gameScans("qr_token=" + otherDevice("/game/qrcode/create", "").getString("qr_token")));
    }

    @Test
    public void cameraRefusedEndsTheScan() throws Exception {
        // No camera permission is granted in this test, so the SDK first starts Android's
        // permission request as an activity for result.
        KSSDK.getAccountManager().scanQRCode((c, msg) -> results.add(c + ":" + msg));
        shadowOf(Looper.getMainLooper()).idle();
        Intent request = shadowOf(game.activity).getNextStartedActivityForResult().intent;
        // Robolectric delivers the permission answer as an activity result carrying these extras.
        // Here CAMERA is denied.
        shadowOf(game.activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_DENIED}));
        // The denial shows a dialog after the looper runs, and its negative button ends the scan
        // with 10039.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10039:未获得相机权限，无法扫码", results.get(0));
    }
}
