/*
 * Sets up the game's side of the account tests. Construction clears leftover frame views and any
 * session, starts a StandInServer with account, account-management and login-ways paths,
 * initialises KSSDK against the server's base URL with a fixed app, device and login options, and
 * builds a plain activity. The tests then log in through KSSDK, find views on whichever activity
 * is on top, type phone numbers and the codes the server recorded, and pump the main looper with
 * waitFor until asynchronous answers arrive. stop ends the session before the server goes away.
 */
package com.teltatra.sdk.allin.channel.ks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.teltatra.sdk.allin.base.allinbase.utils.NoneUtil;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameViewManager;
import com.teltatra.sdk.allin.channel.ks.account.KSOAuthLoginManager;
import com.teltatra.sdk.allin.channel.ks.account.beans.LoginResult;
import com.teltatra.sdk.allin.channel.ks.account.helpers.VerifyCodeHelper;
import com.teltatra.sdk.allin.channel.ks.configs.KSConfig;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;
import com.teltatra.sdk.allin.standin.AccountManagePaths;
import com.teltatra.sdk.allin.standin.AccountPaths;
import com.teltatra.sdk.allin.standin.LoginWaysPaths;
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
 * The game's side in the account-management tests: the stand-in server with the account and
 * account-management paths, KSSDK started against it, the game's activity, and the player's moves.
 */
public final class AccountTestGame {

    public final StandInServer server;
    public final AccountPaths accounts;
    public final AccountManagePaths manage;
    public final Activity activity;
    /**
     * Every login result the game receives, in arrival order; login uses the count taken before a
     * call to pick out that call's result.
     */
    public final List<LoginResult> results = new ArrayList<>();

    public AccountTestGame() throws Exception {
        // Both managers are singletons that outlive a test, so they are cleared before the new
        // server exists.
        KwaiFrameViewManager.getInstance().removeAllViews();
        KSOAuthLoginManager.getInstance().logout(false);
        server = StandInServer.start();
        accounts = AccountPaths.install(server);
        // manage is built on top of the accounts paths, and LoginWaysPaths takes both.
        manage = AccountManagePaths.install(server, accounts);
        // The sign-in servers behind the outside sign-in plug-ins' stand-ins.
        LoginWaysPaths.install(server, accounts, manage);
        // One base URL serves as the API, H5 and passport host, so every request reaches this one
        // server.
        String host = server.baseUrl();
        JSONObject option = new JSONObject()
                .put("login_panel_sort", new JSONArray("[\"visitor\",\"phone\",\"wechat\",\"qq\",\"username\"]"))
                .put("visitor_login_allow", true).put("phone_login_allow", true).put("username_login_allow", true)
                .put("wechat_login_allow", true).put("qq_login_allow", true)
                .put("guest_pay_tips_enable", true);
        KSSDK.getIns().init(RuntimeEnvironment.getApplication(), new KSConfig().setHost(host).setHostH5(host)
                .setHostPassport(host).setAppId("demo_app").setDeviceId("device-1").setAllinOption(option));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Logs in as the visitor of this device and returns the game's result. */
    public LoginResult login(Object loginType) throws Exception {
        // Results are appended, so the size before the call is the index where this login's result
        // will land, even when earlier results remain.
        int before = results.size();
        KSSDK.getAccountManager().login(activity, loginType, results::add);
        waitFor(() -> results.size() > before);
        return results.get(before);
    }

    /** Runs the main looper (and its delayed work) until the condition holds, at most 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A 10000 ms deadline on the wall clock; on timeout the method returns without failing,
        // and the caller's next check reports the problem.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each round advances the paused looper's clock by 100 ms to run delayed posts, and
            // the sleep gives background threads time to post.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // Always ends with a further 600 ms of looper time, so work posted as the condition turned
        // true also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Lets answers on their way arrive and be handled (for checks that nothing happens). */
    public static void settle() throws InterruptedException {
        Thread.sleep(300);
        // A condition that is already true still runs the 300 ms sleep and the final 600 ms idle.
        waitFor(() -> true);
    }

    /** The view with this id on the top screen (a page's screen once one is brought up). */
    @SuppressWarnings("unchecked")
    public <T extends View> T find(String idName) {
        // Uses the activity that KSApiProxy saw last while it is still valid, and otherwise the
        // game's own activity.
        Activity top = NoneUtil.isValidActivity(KSApiProxy.getLastActivity()) ? KSApiProxy.getLastActivity() : activity;
        // Ids are looked up by name at run time in the top activity's package; an unknown name
        // gives 0.
        int id = top.getResources().getIdentifier(idName, "id", top.getPackageName());
        return (T) top.getWindow().getDecorView().findViewById(id);
    }

    /** The top shown view showing exactly this text, or null. */
    public View text(String text) {
        ArrayList<View> found = new ArrayList<>();
        // Searches only the game's activity, not one started later.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View top = null;
        // findViewsWithText also matches text that merely contains the search text, ignoring case,
        // so the last match that is both shown and exactly equal is kept.
        for (View view : found) {
            top = view.isShown() && text.equals(((TextView) view).getText().toString()) ? view : top;
        }
        return top;
    }

    /** On the bind phone screen: types the number, then the code the phone got. */
    public void enterPhoneAndCode(String phone) throws Exception {
        // A code an earlier test sent to this number would hold back a new one.
        VerifyCodeHelper.getInstance().remove(phone);
        // The screen comes up asynchronously, so the test waits for the field before typing.
        waitFor(() -> find("phone_num_input_edt") != null);
        ((EditText) find("phone_num_input_edt")).setText(phone);
        find("phone_num_next_btn").performClick();
        waitFor(() -> find("security_code_view") != null);
        // The code boxes' own input; the sixth digit sends the code.
        ((EditText) ((ViewGroup) find("security_code_view")).getChildAt(1)).setText(manage.lastSmsCode(phone));
    }

    /** Ends the session while the server still answers, then stops the server. */
    public void stop() throws InterruptedException {
        // Logging out first lets the logout request reach the running server, and settle waits for
        // its answer before the server stops.
        KSOAuthLoginManager.getInstance().logout(false);
        settle();
        server.stop();
    }
}
