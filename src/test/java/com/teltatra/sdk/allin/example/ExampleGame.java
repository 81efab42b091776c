/*
 * Runs a sample game inside Robolectric. GameApplication starts a StandInServer and initializes
 * KSSDK against it before any activity exists, and GameActivity shows a plain screen and calls the
 * account manager's login. The single test drives the login panel through view ids looked up by
 * name, waiting each time by advancing the main looper until a condition holds, then draws the
 * window into PNG files. Order matters: startSdk must have run before login, and the second login
 * reuses the login saved by the first after the SDK is started again.
 */
package com.teltatra.sdk.allin.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;
import com.teltatra.sdk.allin.channel.ks.KSSDK;
import com.teltatra.sdk.allin.channel.ks.account.beans.LoginResult;
import com.teltatra.sdk.allin.channel.ks.configs.KSConfig;
import com.teltatra.sdk.allin.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.Properties;
import java.util.function.BooleanSupplier;

/**
 * The example: a game that starts the SDK and logs in, hosted by Robolectric, against the
 * stand-in server. Run it with {@code mvn -B test -Dtest=ExampleGame}; it prints each result and
 * saves the screens it shows as PNG files under the build directory's example/ folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = ExampleGame.GameApplication.class)
public class ExampleGame {

    /** The game's application: starts the SDK before the game's first activity is created. */
    public static class GameApplication extends Application {
        /** Stands in for the game's real hosts in this example. */
        StandInServer server;

        /**
         * The Config annotation makes Robolectric create this application for the test, so the
         * server and the SDK exist before buildActivity runs.
         */
        @Override
        public void onCreate() {
            super.onCreate();
            try {
                server = StandInServer.startWithAllPaths();
                System.out.println("[example] stand-in server at " + server.baseUrl());
                startSdk(server.baseUrl());
            } catch (Exception e) {
                // Wrapping in an unchecked exception makes a failed server start or SDK init abort
                // application creation, so the test fails at once instead of later at login.
                throw new IllegalStateException(e);
            }
        }

        /**
         * Every host setting points at the one server base URL, with the privacy host under its
         * /privacy path. The option lists four login ways in panel order and allows each of them.
         * Calling this again re-runs init with the same config, which the test uses as a later
         * start of the game.
         */
        void startSdk(String host) throws Exception {
            JSONObject option = new JSONObject()
                    .put("login_panel_sort", new JSONArray("[\"visitor\",\"phone\",\"username\",\"wechat\"]"))
                    .put("visitor_login_allow", true).put("phone_login_allow", true)
                    .put("username_login_allow", true).put("wechat_login_allow", true);
            KSConfig config = new KSConfig().setHost(host).setHostH5(host).setHostPassport(host)
                    .setHostPay(host).setHostPrivacy(host + "/privacy")
                    .setAppId("example_game").setDeviceId("example-device").setAllinOption(option);
            KSSDK.getIns().init(this, config);
            System.out.println("[example] SDK started, login ways: " + KSSDK.getIns().getSupportLoginTypes());
        }
    }

    /** The game's activity: its own screen, the login call, and activity results handed to the SDK. */
    public static class GameActivity extends Activity {
        /**
         * Set from the login callback and polled by the test; the test resets it to null before
         * the second login so the new answer can be told apart from the first.
         */
        LoginResult lastResult;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            TextView screen = new TextView(this);
            screen.setText("My Game");
            screen.setTextSize(32);
            screen.setGravity(Gravity.CENTER);
            screen.setBackgroundColor(Color.rgb(30, 60, 110));
            screen.setTextColor(Color.WHITE);
            setContentView(screen);
        }

        /** The scan page's result reaches the SDK only through this line. */
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            ActivityLifeCycleManager.ins().onActivityResult(this, requestCode, resultCode, data);
        }

        void login() {
            // The login counts as finished only when this callback fires; if it never fires,
            // lastResult stays null and waitFor gives up after ten seconds.
            KSSDK.getAccountManager().login(this, null, result -> {
                lastResult = result;
                System.out.println("[example] login result: code=" + result.getCode() + " msg=" + result.getMsg()
                        + " type=" + result.getLoginType().type() + " game_id=" + result.getGameID()
                        + " game_token=" + result.getGameToken());
            });
        }
    }

    @Test
    public void run() throws Exception {
        // The cast holds because the Config annotation makes GameApplication the test's
        // application.
        GameApplication app = (GameApplication) RuntimeEnvironment.getApplication();
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // setup() runs create, start and resume, so by here the lifecycle manager can report the
        // built activity as its last one; the line prints that comparison.
        System.out.println("[example] the SDK sees the game's activity: " + (ActivityLifeCycleManager.ins().getLastActivity() == game));

        // First start: no saved login, so the login panel shows its login ways.
        game.login();
        // find returns null until a view with the id name login_area is attached to the window, so
        // this waits for the panel to appear.
        waitFor(() -> find(game, "login_area") != null);
        save(game, "1-login-panel.png");

        // The player ticks the agreement and taps the visitor button.
        find(game, "iv_check").performClick();
        // The agreement check is clicked first; only then is the view with id ll_content clicked,
        // which the test treats as the visitor button.
        find(game, "ll_content").performClick();
        waitFor(() -> game.lastResult != null);
        save(game, "2-logged-in.png");

        // Next start: the saved login is used, with no panel.
        game.lastResult = null;
        // Running init again with the same hosts stands for a new start; login then answers from
        // the saved login, so no panel taps come before lastResult fills.
        app.startSdk(app.server.baseUrl());
        game.login();
        waitFor(() -> game.lastResult != null);
        app.server.stop();
    }

    /**
     * getIdentifier resolves the id from its name at run time and gives 0 for an unknown name, so
     * a wrong name finds nothing, the same as a view not yet shown.
     */
    private static View find(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        return activity.getWindow().getDecorView().findViewById(id);
    }

    /**
     * Polls for up to ten seconds, each pass advancing the main looper's clock by 100 ms so posted
     * and delayed work runs, plus a short real sleep so background threads progress. It returns
     * without error on a timeout. The final 500 ms idle lets work posted just after the condition
     * turned true, such as drawing, finish before a screenshot.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Draws what the game's window shows into a PNG under <build dir>/example/. */
    private static void save(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The size comes from the laid-out decor view; createBitmap throws on a zero width or
        // height, so a screenshot needs a window that has been laid out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The build writes the path of its resources.ap_ here; the example folder goes beside it.
        Properties buildConfig = new Properties();
        try (InputStream in = ExampleGame.class.getClassLoader().getResourceAsStream("com/android/tools/test_config.properties")) {
            // If the resource is absent, in is null and load throws, so the example needs the
            // Android test build's config on the classpath.
            buildConfig.load(in);
        }
        // For example, with android_resource_apk set to build/x/resources.ap_, the file is written
        // to build/x/example/ under the given name.
        File dir = new File(new File(buildConfig.getProperty("android_resource_apk")).getParentFile(), "example");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[example] screen saved: " + file);
    }
}
