/*
 * Tests the user centre and the multi-login page opened through KSSDK, and the jsbridge calls
 * those pages make. setUp resets the customer-service plugin's static fields and starts a
 * UserCenterGame whose option enables feedback, multi-login and account deletion. Tests call
 * page() on the user centre's web view and compare the javascript the SDK evaluates in answer.
 * startedPage reads the next started intent and maps it to its styleable web view. Because reading
 * an intent consumes it, a null result proves that no further page was started.
 */
package com.teltatra.sdk.allin.channel.ks.user.usercenter;

import static com.teltatra.sdk.allin.channel.ks.user.usercenter.UserCenterGame.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;

import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebViewManager;
import com.teltatra.sdk.allin.base.allinbase.views.webview.configs.WebViewConfig;
import com.teltatra.sdk.allin.base.allinbase.views.webview.container.ContainerActivity;
import com.teltatra.sdk.allin.base.allinbase.views.webview.styleable.base.IStyleableWebView;
import com.teltatra.sdk.allin.channel.ks.KSSDK;
import com.teltatra.sdk.allin.channel.ks.KSTestGame;
import com.teltatra.sdk.allin.channel.ks.account.beans.LoginResult;
import com.teltatra.sdk.allin.plugin.customerservice.CustomerInitConfig;
import com.teltatra.sdk.allin.plugin.customerservice.IServiceListener;
import com.teltatra.sdk.allin.plugin.customerservice.OnEvaluateJavascriptCallback;
import com.teltatra.sdk.allin.plugin.kscustomerservice.KWCustomerService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The user centre and the multi-login page as the game opens them and the page calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    private UserCenterGame game;
    private LoginResult login;

    @Before
    public void setUp() throws Exception {
        // The customer-service plugin is process-wide; each test starts without its config.
        for (String name : new String[]{"instance", "serviceListener"}) {
            // The fields are static, hence set on null, and renaming either of them makes setUp
            // throw NoSuchFieldException.
            Field field = KWCustomerService.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // These three switches are echoed back by the switch-list, multiLoginSwitch and
        // accountDeleteSwitch bridges.
        game = new UserCenterGame(new JSONObject().put("feedback_enable", true).put("multi_login_switch", 1)
                .put("account_delete_switch", true), null);
    }

    @After
    public void tearDown() {
        game.stop();
    }

    /** The page a screen started last, or null when it started none. */
    private static IStyleableWebView startedPage(Activity from) {
        // getNextStartedActivity consumes the intent, so calling it twice does not return the same
        // page.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : AllinWebViewManager.getInstance()
                .getStyleableWebView(intent.getStringExtra(ContainerActivity.STYLED_WEBVIEW_ID));
    }

    private static String startedUrl(Activity from) {
        // Throws a NullPointerException when nothing was started, so it is only used where a page
        // is expected.
        return startedPage(from).getWebViewConfig().getUrl();
    }

    /** Logs in and opens the user centre; returns its screen. */
    private ContainerActivity openUserCenter() throws Exception {
        login = game.login();
        return game.openUserCenter();
    }

    private static AllinWebView userCenterPage() {
        return KSUserCenterManager.getInstance().getWebView();
    }

    @Test
    public void userCentreOpensForTheLoggedInPlayerWithItsBridges() throws Exception {
        // Before any login, showUserCenter starts no page.
        KSSDK.getAccountManager().showUserCenter(game.activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(game.activity).getNextStartedActivity());

        openUserCenter();
        AllinWebView web = userCenterPage();
        String url = game.server.baseUrl() + "/h5/user-center";
        // The SDK hands the page the player's game_token as a cookie on the h5 url.
        assertTrue(CookieManager.getInstance().getCookie(url).contains("game_token=" + login.getGameToken()));
        // Bridges answer by evaluating "javascript:<callback>(json)", with the callback name taken
        // from the url's callback parameter.
        assertEquals("javascript:cb({\"uid\":\"" + login.getGameID() + "\"})", page(web, "jsbridge://getGameUid?callback=cb"));
        // Strips the cb( ) wrapper so that the JSON answer can be parsed.
        JSONObject info = new JSONObject(page(web, "jsbridge://getBaseInfo?callback=cb").replaceAll("^javascript:cb\\((.*)\\)$", "$1"));
        assertEquals(game.server.baseUrl(), info.getString("host"));
        assertEquals("3.5.0", info.getString("channel-version"));
    }

    @Test
    public void switchListFollowsTheOptionAndTheCustomerServicePlugin() throws Exception {
        openUserCenter();
        AllinWebView web = userCenterPage();
        // customerService is false because the plugin is not initialised here, feedback comes from
        // the option, and scanQRCode is false because the option does not set scan_qrcode_enable.
        assertEquals("javascript:cb({\"customerService\":false,\"feedback\":true,\"scanQRCode\":false})",
                page(web, "jsbridge://getSwitchStatusList?callback=cb"));
        // multi_login_switch 1 comes back as result 1, and account_delete_switch true comes back
        // as true.
        assertEquals("javascript:cb({\"result\":1})", page(web, "jsbridge://multiLoginSwitch?callback=cb"));
        assertEquals("javascript:cb({\"result\":true})", page(web, "jsbridge://accountDeleteSwitch?callback=cb"));
    }

    @Test
    public void customerServiceAndFeedbackOpenThePluginsPagesForThePlayer() throws Exception {
        String config = new JSONObject().put("customer_service_url", game.server.baseUrl() + "/cs")
                .put("customer_feedback_url", game.server.baseUrl() + "/feedback").toString();
        // Only onGetConfig matters here. It supplies the service and feedback urls that the
        // plugin's pages open.
        KWCustomerService.getInstance().init(RuntimeEnvironment.getApplication(),
                new CustomerInitConfig().setHost(game.server.baseUrl()).setAppId(UserCenterGame.APP_ID), new IServiceListener() {
                    public void OnResult(int code, String msg, JSONObject data) {
                    }

                    public String onGetConfig() {
                        return config;
                    }

                    public void onUploadLog(OnEvaluateJavascriptCallback callback) {
                    }
                });
        Activity userCenter = openUserCenter();
        AllinWebView web = userCenterPage();
        // Once the plugin has been initialised, the switch list reports customer service as
        // available.
        assertTrue(page(web, "jsbridge://getSwitchStatusList?callback=cb").contains("\"customerService\":true"));

        page(web, "jsbridge://toggleAppSwitch?action=customerService");
        KSTestGame.waitFor(() -> shadowOf(userCenter).peekNextStartedActivity() != null);
        WebViewConfig service = startedPage(userCenter).getWebViewConfig();
        assertEquals(game.server.baseUrl() + "/cs", service.getUrl());
        // The customer-service page receives the player's game token as its game_token cookie.
        assertEquals(login.getGameToken(), service.getCookies().get("game_token"));

        page(web, "jsbridge://toggleAppSwitch?action=feedback");
        KSTestGame.waitFor(() -> shadowOf(userCenter).peekNextStartedActivity() != null);
        assertEquals(game.server.baseUrl() + "/feedback", startedUrl(userCenter));
    }

    @Test
    public void pageActionsRunByTheirName() throws Exception {
        Activity userCenter = openUserCenter();
        AllinWebView web = userCenterPage();
        page(web, "jsbridge://toggleAppSwitch?action=showPrivacyProtocol");
        // No waitFor is needed because page() already idles the main looper after the call.
        assertEquals(game.server.baseUrl() + "/privacy", startedUrl(userCenter));

        page(web, "jsbridge://toggleAppSwitch?action=unknownAction");
        page(web, "jsbridge://toggleAppSwitch");
        // An unknown action and a missing action both start nothing.
        assertNull(startedPage(userCenter));

        page(web, "jsbridge://toggleAppSwitch?action=loginManage");
        KSTestGame.waitFor(() -> shadowOf(userCenter).peekNextStartedActivity() != null);
        IStyleableWebView multiLogin = startedPage(userCenter);
        // The multi-login page opens under /h5/multi-login and answers getGameUid like the user
        // centre does.
        assertEquals(game.server.baseUrl() + "/h5/multi-login", multiLogin.getWebViewConfig().getUrl());
        AllinWebView multiLoginPage = multiLogin.getAllinWebView();
        assertEquals("javascript:cb({\"uid\":\"" + login.getGameID() + "\"})", page(multiLoginPage, "jsbridge://getGameUid?callback=cb"));
        // The multi-login page has no actions.
        page(multiLoginPage, "jsbridge://toggleAppSwitch?action=showPrivacyProtocol");
        assertNull(startedPage(userCenter));
    }

    @Test
    public void gameLogoutClosesTheUserCentreOpenNow() throws Exception {
        ContainerActivity first = openUserCenter();
        // Back closes the first user centre before a second one is opened.
        first.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isFinishing());

        ContainerActivity second = game.openUserCenter();
        KSSDK.getAccountManager().logout();
        // A logout by the game finishes the user centre that is open at that moment.
        KSTestGame.waitFor(second::isFinishing);
        assertTrue(second.isFinishing());
    }
}
