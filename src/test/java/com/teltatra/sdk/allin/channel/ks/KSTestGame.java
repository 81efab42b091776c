/*
 * Sets up and drives the game side of the channel tests. The constructor resets SDK singletons,
 * starts a StandInServer with the account paths and builds a Robolectric activity, and config
 * points every SDK host at that server. login passes results::add as the callback, so tests take
 * results in arrival order through nextResult. waitFor runs the main looper while the server
 * thread answers, and stop must be called at the end to shut the server down.
 */
package com.teltatra.sdk.allin.channel.ks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameViewManager;
import com.teltatra.sdk.allin.channel.ks.account.KSOAuthLoginManager;
import com.teltatra.sdk.allin.channel.ks.account.beans.LoginResult;
import com.teltatra.sdk.allin.channel.ks.account.helpers.LoginTypeDisplayManager;
import com.teltatra.sdk.allin.channel.ks.configs.KSConfig;
import com.teltatra.sdk.allin.standin.AccountPaths;
import com.teltatra.sdk.allin.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The game's side in the channel tests: a stand-in server, the game's activity and config, the
 * login results it got, and a wait that runs the main looper while the stand-in answers.
 */
public final class KSTestGame {

    final StandInServer server;
    final AccountPaths accounts;
    final Activity activity;
    /**
     * Filled by the login callback; nextResult takes from the front, so each result is used once.
     */
    final List<LoginResult> results = new ArrayList<>();

    KSTestGame() throws Exception {
        // Process-wide SDK state outlives a test; each test starts with no session, no views and no game login list.
        KwaiFrameViewManager.getInstance().removeAllViews();
        KSOAuthLoginManager.getInstance().logout(false);
        LoginTypeDisplayManager.getInstance().setGameSpecifiedLoginList(null);
        server = StandInServer.start();
        // Every game gets the base account paths, and some tests install more paths on top of
        // them.
        accounts = AccountPaths.install(server);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Login ways on: visitor first, then phone, username and WeChat. */
    static JSONObject option() throws Exception {
        // qq is in the order but has no allow flag, so only four ways end up supported, as
        // KSSDKLoginTest checks.
        return new JSONObject()
                .put("login_panel_sort", new JSONArray("[\"visitor\",\"phone\",\"username\",\"wechat\",\"qq\"]"))
                .put("visitor_login_allow", true)
                .put("phone_login_allow", true)
                .put("username_login_allow", true)
                .put("wechat_login_allow", true);
    }

    KSConfig config(String appId) throws Exception {
        String host = server.baseUrl();
        // Every host, including passport, pay and H5, goes to the one local server, privacy to its
        // /privacy path, and the device id is always device-1.
        return new KSConfig().setHost(host).setHostH5(host).setHostPassport(host).setHostPay(host)
                .setHostPrivacy(host + "/privacy").setAppId(appId).setDeviceId("device-1")
                .setAllinOption(option());
    }

    void init(String appId) throws Exception {
        KSSDK.getIns().init(RuntimeEnvironment.getApplication(), config(appId));
    }

    void login(Object loginType) {
        // loginType is an Object because callers pass null for the panel, a way name, or a list of
        // ways.
        KSSDK.getAccountManager().login(activity, loginType, results::add);
    }

    /** The game opens its login panel; the player ticks the agreement and taps the button. */
    void tapOnPanel(String button) throws InterruptedException {
        login(null);
        waitFor(() -> find("login_area") != null);
        find("iv_check").performClick();
        find(button).performClick();
    }

    /** The next login result the game gets, once it has come. */
    LoginResult nextResult() throws InterruptedException {
        waitFor(() -> !results.isEmpty());
        // It removes rather than reads, so a second call waits for a later result; if nothing
        // arrives within the wait, remove(0) throws IndexOutOfBoundsException.
        return results.remove(0);
    }

    /** Runs the main looper (and its delayed work) until the condition holds, at most 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each pass idles the looper 100 ms, running posted and due delayed work, and sleeps
        // briefly so the server thread can answer. After 10 s it returns without failing, so
        // callers must assert for themselves.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // The final 300 ms idle runs any work posted by whatever made the condition true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    <T extends View> T find(String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        // Only views in the activity's own window are searched, so dialogs and popups are reached
        // in other ways.
        return activity.getWindow().getDecorView().findViewById(id);
    }

    /** Text of the first TextView under the view, depth first. */
    static String text(View view) {
        // A TextView is checked before the ViewGroup case; the first one found in child order
        // wins, and null means there is none.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = text(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    void stop() {
        // Only the server is stopped here; the SDK singletons are reset by the next constructor
        // instead.
        server.stop();
    }
}
