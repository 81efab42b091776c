/*
 * Exercises each login way on the panel from the player's side, with one flow per test. Each test
 * calls init with a panel order that switches every way on, opens the panel through the game with
 * openPanel, and taps views found by their resource id name. It then reads the LoginResult the
 * game receives through nextResult. setUp adds the paths of LoginWaysPaths and AccountManagePaths
 * to the same server and account store, so results are checked against those records. Outside apps
 * are faked by installing packages into Robolectric's package manager, and pause advances the main
 * looper so posted work and spaced taps run.
 */
package com.teltatra.sdk.allin.channel.ks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltatra.sdk.allin.base.allinbase.utils.res.LanguageUtil;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebViewManager;
import com.teltatra.sdk.allin.base.allinbase.views.webview.container.ContainerActivity;
import com.teltatra.sdk.allin.channel.ks.account.auth.history.HistoryAccountAuthLoginImpl;
import com.teltatra.sdk.allin.channel.ks.account.auth.history.HistoryLoginPresenter;
import com.teltatra.sdk.allin.channel.ks.account.beans.LoginResult;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.account.helpers.AppInstallHelper;
import com.teltatra.sdk.allin.channel.ks.account.helpers.LoginTypeDisplayManager;
import com.teltatra.sdk.allin.channel.ks.account.views.KSEditText;
import com.teltatra.sdk.allin.channel.ks.qrcode.QrCodeLoginImpl;
import com.teltatra.sdk.allin.standin.AccountManagePaths;
import com.teltatra.sdk.allin.standin.AccountPaths;
import com.teltatra.sdk.allin.standin.LoginWaysPaths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

/**
 * The other login ways on the panel (username, history, QQ, WeChat, Kwai, TapTap, QR code,
 * "more"), as a player uses them, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class KSLoginWaysTest {

    private KSTestGame game;

    @Before
    public void setUp() throws Exception {
        game = new KSTestGame();
        // The result of AccountManagePaths.install is passed to LoginWaysPaths.install, so the
        // account-manage paths must be installed first; both use the server and accounts that
        // KSTestGame already set up.
        LoginWaysPaths.install(game.server, game.accounts, AccountManagePaths.install(game.server, game.accounts));
    }

    @After
    public void tearDown() throws Exception {
        // The game-specified login list is held by a singleton that outlives the test, so it is
        // reset here before the server stops.
        LoginTypeDisplayManager.getInstance().setGameSpecifiedLoginList(null);
        game.stop();
    }

    /** Starts the SDK with every way on, in this panel order. */
    private void init(String... sort) throws Exception {
        // Only the order comes from the test, and every way in the loop below is allowed. For
        // example, init("qq") gives login_panel_sort ["qq"] with all eight *_login_allow flags
        // true.
        JSONObject option = new JSONObject().put("login_panel_sort", new JSONArray(Arrays.asList(sort)));
        for (String way : new String[]{"visitor", "phone", "username", "wechat", "qq", "taptap", "kwai_app", "qrcode"}) {
            option.put(way + "_login_allow", true);
        }
        // This option is applied after config has set its own default option, so the SDK starts
        // with these flags and this order.
        KSSDK.getIns().init(RuntimeEnvironment.getApplication(), game.config("demo_app").setAllinOption(option));
    }

    /** The game opens the panel with these ways (the first one main); the player ticks the agreement. */
    private void openPanel(String... ways) throws Exception {
        // The game passes the way list to login; the agreement box is ticked only once login_area
        // exists, because before that find would return nothing to click.
        game.login(Arrays.asList(ways));
        KSTestGame.waitFor(() -> game.find("login_area") != null);
        click("iv_check");
    }

    private void click(String id) {
        game.find(id).performClick();
    }

    /** Runs what the last tap posted; also lets a listener take its next tap (500 ms apart). */
    private static void pause() {
        // 600 ms is more than the 500 ms a listener keeps between taps, so a click right after
        // pause is taken and not dropped as a repeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** A view by id name under the view. */
    private <T extends View> T find(View in, String id) {
        // The id name is resolved at run time through getIdentifier, so tests can use layout id
        // names without the R class; an unknown name gives id 0.
        return in.findViewById(game.activity.getResources().getIdentifier(id, "id", game.activity.getPackageName()));
    }

    /** The field the player types into: the view itself, or a KSEditText's inner field. */
    private EditText inner(String id) {
        View view = game.find(id);
        // A KSEditText is not itself the typed field, so its inner et_input_content is used; any
        // other id is cast directly and throws ClassCastException if it is not an EditText.
        return view instanceof KSEditText ? find(view, "et_input_content") : (EditText) view;
    }

    private void type(String id, String text) {
        inner(id).setText(text);
    }

    private void install(String packageName, String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = version;
        // A registered PackageInfo with a versionName lets the SDK's installed-app checks see the
        // app at that version; the QQ test varies this string.
        shadowOf(game.activity.getPackageManager()).installPackage(info);
    }

    private AccountPaths.Account assertSignedIn(LoginResult result, LoginType type) {
        // The server's message is the assertion text, so a failed sign-in reports why; 1 is the
        // code every successful result in these tests carries.
        assertEquals(result.getMsg(), 1, result.getCode());
        assertEquals(type, result.getLoginType());
        // checkGameToken returns null for an id and token the server no longer holds, so a
        // non-null account proves the result matches a server session.
        AccountPaths.Account account = game.accounts.checkGameToken(result.getGameID(), result.getGameToken());
        assertNotNull(account);
        return account;
    }

    /** Taps the panel's main entry of an outside app's way and returns what the game got. */
    private LoginResult loginWith(String way) throws Exception {
        // The way is both the only entry in the order and the one opened as main, so ll_content is
        // its button.
        init(way);
        openPanel(way);
        click("ll_content");
        return game.nextResult();
    }

    @Test
    public void usernameRegistersThenLogsInAndOpensThePasswordReset() throws Exception {
        init("username");
        openPanel("username");
        click("ll_content");
        // The username form replaces the panel content only after looper work runs, so the test
        // waits for the reset link before tapping it.
        KSTestGame.waitFor(() -> game.find("tv_forgot_password") != null);
        click("tv_forgot_password");
        pause();
        // The reset page opens in ContainerActivity, whose intent carries only a webview id; the
        // URL is read back through AllinWebViewManager from that id.
        String page = shadowOf(game.activity).getNextStartedActivity().getStringExtra(ContainerActivity.STYLED_WEBVIEW_ID);
        assertEquals(game.server.baseUrl() + "/username/reset-password",
                AllinWebViewManager.getInstance().getStyleableWebView(page).getWebViewConfig().getUrl());

        click("tv_register_account");
        type("et_register_username", "player01");
        type("et_register_password", "secret1");
        type("et_register_password_again", "secret1");
        // tv_username_login also acts as the submit button on the register form.
        click("tv_username_login");
        KSTestGame.waitFor(() -> game.find("btn_enter_game") != null);
        assertEquals("player01", ((TextView) game.find("tv_register_username")).getText().toString());
        click("btn_enter_game");
        LoginResult registered = game.nextResult();
        assertSignedIn(registered, LoginType.USERNAME);

        // After logout the panel reopens on the history entry showing the last name, and
        // tv_login_other leaves it for the normal way buttons.
        KSSDK.getAccountManager().logout();
        openPanel("username");
        assertEquals("player01", ((TextView) game.find("tv_name")).getText().toString());
        click("tv_login_other");
        click("ll_content");
        KSTestGame.waitFor(() -> game.find("et_username") != null);
        type("et_username", "player01");
        type("et_password", "wrong12");
        click("tv_username_login");
        KSTestGame.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast adds the server's error code in brackets after the message.
        assertEquals("账号或密码错误 [" + LoginWaysPaths.CODE_USERNAME_OR_PASSWORD_WRONG + "]", ShadowToast.getTextOfLatestToast());
        type("et_password", "secret1");
        // This pause lets the gap after the first submit pass, so the second submit is not
        // ignored.
        pause();
        click("tv_username_login");
        // Logging in with the registered name and password gives back the gameId created at
        // registration.
        assertEquals(registered.getGameID(), assertSignedIn(game.nextResult(), LoginType.USERNAME).gameId);
    }

    @Test
    public void registerChecksNameAndPasswordBeforeAskingTheServer() throws Exception {
        init("username");
        openPanel("username");
        click("ll_content");
        KSTestGame.waitFor(() -> game.find("tv_register_account") != null);
        click("tv_register_account");
        // "1player" is refused by the name check while "player1" below passes it; toasts are
        // compared with the localised string, so the test does not depend on the display language.
        type("et_register_username", "1player");
        type("et_register_password", "secret1");
        type("et_register_password_again", "secret1");
        click("tv_username_login");
        pause();
        assertEquals(LanguageUtil.getString(game.activity, "allin_teltatra_login_username_register_username_error_tips"),
                ShadowToast.getTextOfLatestToast());

        type("et_register_username", "player1");
        // "sec_1!" gets past the name check but fails the password rule, which "secret1"
        // satisfies.
        type("et_register_password", "sec_1!");
        type("et_register_password_again", "sec_1!");
        pause();
        click("tv_username_login");
        pause();
        assertEquals(LanguageUtil.getString(game.activity, "allin_teltatra_login_username_register_password_error_tips"),
                ShadowToast.getTextOfLatestToast());
        // Neither refusal reached the server: there is no enter-game screen and the game got no
        // result.
        assertNull(game.find("btn_enter_game"));
        assertTrue(game.results.isEmpty());
    }

    @Test
    public void aPhoneNumberAsNewUserNameSwitchesToPhoneLogin() throws Exception {
        init("username", "phone");
        openPanel("username", "phone");
        click("ll_content");
        KSTestGame.waitFor(() -> game.find("tv_register_account") != null);
        click("tv_register_account");
        type("et_register_username", "13800138000");
        View input = inner("et_register_username");
        // Gaining and then losing focus is what makes the form check the name and offer the switch
        // to phone login for a phone number.
        input.requestFocus();
        input.clearFocus();
        pause();
        // The prompt's confirm button is found by its exact text anywhere under the activity's
        // decor view.
        findText(game.activity.getWindow().getDecorView(), "确定").performClick();
        KSTestGame.waitFor(() -> game.find("phone_num_input_edt") != null);

        // The typed number carries over into the phone login form, and nothing has been sent to
        // the game yet.
        assertEquals("13800138000", ((EditText) game.find("phone_num_input_edt")).getText().toString());
        assertTrue(game.results.isEmpty());
    }

    private static View findText(View view, String text) {
        // Depth-first search for a TextView whose text matches exactly; the loop condition doubles
        // as the ViewGroup check, so a leaf ends the loop at once, and null comes back when
        // nothing matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void qqLogsInThroughTheQQApp() throws Exception {
        // The QQ package is installed before the tap at a version above the minimum the QQ test
        // checks.
        install("com.tencent.mobileqq", "8.9.0");
        assertEquals("qq_player", assertSignedIn(loginWith("qq"), LoginType.QQ).userName);
    }

    @Test
    public void wechatLogsInThroughTheWechatApp() throws Exception {
        install("com.tencent.mm", "8.0.0");
        assertEquals("wechat_player", assertSignedIn(loginWith("wechat"), LoginType.WECHAT).userName);
    }

    @Test
    public void kwaiAppLogsInThroughTheKwaiApp() throws Exception {
        install("com.smile.gifmaker", "11.0.0");
        // The way name "ks" is the one that yields LoginType.APP, and it needs the
        // com.smile.gifmaker package installed.
        assertEquals("kwai_player", assertSignedIn(loginWith("ks"), LoginType.APP).userName);
    }

    @Test
    public void tapTapLogsInThroughTapTap() throws Exception {
        // TapTap needs no installed package in this test.
        assertEquals("taptap_player", assertSignedIn(loginWith("taptap"), LoginType.TapTap).userName);
    }

    @Test
    public void qqMissingOrOlderThan41OnlyTellsThePlayer() throws Exception {
        // 4.0.9 is below 4.1, so the tap only shows the error toast and no result goes to the
        // game.
        install("com.tencent.mobileqq", "4.0.9");
        init("qq");
        openPanel("qq");
        click("ll_content");
        pause();

        assertEquals(LanguageUtil.getString(game.activity, "allin_teltatra_kssdk_qq_login_error"), ShadowToast.getTextOfLatestToast());
        assertTrue(game.results.isEmpty());
        // Exactly 4.1 makes qqInstalled true and deleting the package makes it false, covering
        // both edges of the check.
        install("com.tencent.mobileqq", "4.1");
        assertTrue(AppInstallHelper.qqInstalled(game.activity));
        shadowOf(game.activity.getPackageManager()).deletePackage("com.tencent.mobileqq");
        assertFalse(AppInstallHelper.qqInstalled(game.activity));
    }

    /** A form POST to the stand-in server, as the scanning device sends it. */
    private JSONObject post(String path, String form, String deviceId) throws Exception {
        // setDoOutput together with getOutputStream makes this a POST; the device-id header names
        // the scanning device to the server.
        HttpURLConnection connection = (HttpURLConnection) new URL(game.server.baseUrl() + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("device-id", deviceId);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // getInputStream throws for an error status, so a refused request fails the test here
        // instead of returning JSON.
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void qrCodeLoginTakesTheAccountOfTheDeviceThatConfirms() throws Exception {
        init("visitor");
        // Logging in with "qrcode" shows the code directly, and the test waits until
        // QrCodeLoginImpl exposes the token it displays.
        game.login("qrcode");
        KSTestGame.waitFor(() -> QrCodeLoginImpl.shownQrToken() != null);
        // A second device signs in as a visitor to get its own game_id and game_token, then
        // confirms the shown token with them; the game's login must end up on that device's
        // account.
        JSONObject scanner = post("/game/anonymous", "app_id=demo_app", "phone-2");
        JSONObject confirmed = post(LoginWaysPaths.PATH_QRCODE_CONFIRM, "app_id=demo_app&qr_token=" + QrCodeLoginImpl.shownQrToken()
                + "&game_id=" + scanner.getString("game_id") + "&game_token=" + scanner.getString("game_token"), "phone-2");
        assertEquals(1, confirmed.getInt("result"));

        LoginResult result = game.nextResult();
        assertSignedIn(result, LoginType.QRCODE);
        assertEquals(scanner.getString("game_id"), result.getGameID());
    }

    @Test
    public void historyLogsInWithAnEarlierAccountAndDeletesIt() throws Exception {
        init("visitor");
        openPanel("visitor");
        click("ll_content");
        LoginResult first = game.nextResult();
        KSSDK.getAccountManager().logout();

        openPanel("visitor");
        // The history entry shows the user_name from the server's raw data of the first login.
        assertEquals(first.getServerRawData().optString("user_name"), ((TextView) game.find("tv_name")).getText().toString());
        click("tv_login");
        assertEquals(first.getGameID(), assertSignedIn(game.nextResult(), LoginType.VISITOR).gameId);
        KSSDK.getAccountManager().logout();

        openPanel("visitor");
        click("iv_arrow");
        // After iv_arrow the history login view is on top of the main view stack, and it owns the
        // popup that lists the saved accounts.
        HistoryAccountAuthLoginImpl history = (HistoryAccountAuthLoginImpl) LoginTypeDisplayManager.getInstance().getMainLoginViewTypeStack().peek();
        View list = history.getHistoryPop().getHistoryView();
        // delete_container is tapped before row 0's iv_delete, and the entry is removed only after
        // the dialog's tv_dialog_ok and a pause.
        find(list, "delete_container").performClick();
        ListView rows = find(list, "lv_history");
        find(rows.getAdapter().getView(0, null, rows), "iv_delete").performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "tv_dialog_ok").performClick();
        pause();

        // With the only saved account gone, the panel falls back to the visitor button.
        assertTrue(HistoryLoginPresenter.getInstance().getLoginAccountInfo().isEmpty());
        assertEquals("游客登录", KSTestGame.text(game.find("login_area")));
    }

    @Test
    public void moreListsTheWaysAfterTheFirstThreeAndLogsInWithOne() throws Exception {
        install("com.tencent.mobileqq", "8.9.0");
        String[] ways = {"visitor", "phone", "username", "wechat", "taptap", "qq"};
        init(ways);
        openPanel(ways);
        ViewGroup subs = game.find("sub_login_type_area");
        // Six ways give the main button plus four sub entries; child 3 is the one that opens the
        // list of the remaining ways.
        assertEquals(4, subs.getChildCount());
        subs.getChildAt(3).performClick();
        pause();

        // The list holds the ways after the first three in panel order, so slot lay_1 shows
        // TapTap; the unused lay_3 is INVISIBLE and keeps its space.
        assertEquals("TapTap", KSTestGame.text(game.find("lay_1")));
        // The list is 268 dp wide, converted with the display density and rounded; at density 1
        // that is 268 px.
        assertEquals(Math.round(268 * game.activity.getResources().getDisplayMetrics().density),
                ((View) game.find("lay_1").getParent()).getWidth());
        assertEquals(View.INVISIBLE, game.find("lay_3").getVisibility());
        ((ViewGroup) game.find("lay_2")).getChildAt(0).performClick();
        assertSignedIn(game.nextResult(), LoginType.QQ);
    }
}
