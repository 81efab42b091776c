/*
 * Sets up the game side for the user-centre, scan and review tests. The constructor clears
 * process-wide SDK state, starts a StandInServer with all paths, and initialises KSSDK with every
 * host pointing at that server. It then builds GameActivity, which forwards activity results to
 * ActivityLifeCycleManager. login, openUserCenter and launch drive the SDK as a game would. page
 * fires a jsbridge url straight into a web view client and returns the script evaluated in answer.
 * stop only stops the server.
 */
package com.teltatra.sdk.allin.channel.ks.user.usercenter;

import static com.teltatra.sdk.allin.channel.ks.KSTestGame.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameViewManager;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.container.ContainerActivity;
import com.teltatra.sdk.allin.channel.ks.KSSDK;
import com.teltatra.sdk.allin.channel.ks.account.KSOAuthLoginManager;
import com.teltatra.sdk.allin.channel.ks.account.beans.LoginResult;
import com.teltatra.sdk.allin.channel.ks.configs.KSConfig;
import com.teltatra.sdk.allin.standin.StandInServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The game's side in the user-centre tests: KSSDK started against the stand-in server (all
 * paths), the game's activity, a visitor login, and the user centre page as a player uses it.
 */
public final class UserCenterGame {

    /**
     * This app id goes into KSConfig and also into the form bodies that ScanQrcodeTest posts.
     */
    public static final String APP_ID = "uc_app";

    /** The game's activity: hands activity results to the SDK, as the SDK asks games to do. */
    public static class GameActivity extends Activity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Forwarding after super is what lets the SDK see scanner and permission results, and
            // without it scans never answer.
            ActivityLifeCycleManager.ins().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    public final StandInServer server;
    public final GameActivity activity;
    /**
     * Never cleared, so login() always returns the first result even when called again.
     */
    public final List<LoginResult> results = new ArrayList<>();

    /** option: switches added to the visitor-login option; properties: the game's allin properties. */
    public UserCenterGame(JSONObject option, Properties properties) throws Exception {
        // Clears views and the OAuth login left in the managers by an earlier test before the new
        // server starts.
        KwaiFrameViewManager.getInstance().removeAllViews();
        KSOAuthLoginManager.getInstance().logout(false);
        server = StandInServer.startWithAllPaths();
        String host = server.baseUrl();
        // Every host is the same server, with h5 pages under /h5 and privacy under /privacy. put
        // mutates the caller's option to add visitor_login_allow, and properties may be null.
        KSSDK.getIns().init(RuntimeEnvironment.getApplication(), new KSConfig().setHost(host).setHostH5(host + "/h5")
                .setHostPassport(host).setHostPrivacy(host + "/privacy").setAppId(APP_ID).setDeviceId("uc-device")
                .setChannelVersion("3.5.0").setAllinOption(option.put("visitor_login_allow", true))
                .setAllinProperties(properties));
        // The activity is built only after init, so the SDK is ready when it sees the activity.
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /** Logs in as this device's visitor, as the game does. */
    public LoginResult login() throws Exception {
        KSSDK.getAccountManager().login(activity, "visitor", results::add);
        // Blocks until the asynchronous login callback has added its result.
        waitFor(() -> !results.isEmpty());
        return results.get(0);
    }

    /** The game opens the user centre; the started page is brought up. */
    public ContainerActivity openUserCenter() {
        KSSDK.getAccountManager().showUserCenter(activity);
        return launch(activity);
    }

    /** Brings up the page screen that {@code from} started last. */
    public static ContainerActivity launch(Activity from) {
        // The SDK starts pages through the main looper, so idling first makes the started intent
        // available.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
    }

    /** The page loads a jsbridge:// url; returns the script the SDK ran in the page last. */
    public static String page(AllinWebView page, String url) {
        WebView webView = page.getWebView();
        // Calls the client directly, as the page would when navigating, so no real page has to
        // load.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the last script evaluated on this web view, which is an earlier answer if this
        // url ran none.
        return shadowOf(webView).getLastEvaluatedJavascript();
    }


    @SuppressWarnings("unchecked")
    public static <T extends View> T find(Activity activity, String idName) {
        // Resolves the view id by name from the activity's package resources, then searches the
        // window's decor view.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        return (T) activity.getWindow().getDecorView().findViewById(id);
    }

    /**
     * Stops only the server. SDK state stays until the next constructor clears it.
     */
    public void stop() {
        server.stop();
    }
}
