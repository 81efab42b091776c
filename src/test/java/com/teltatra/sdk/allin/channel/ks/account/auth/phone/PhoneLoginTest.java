/*
 * Robolectric tests that use the phone login ways on the KS login panel as a player would, against
 * a StandInServer with account, account-manage and passport paths. setUp clears the singletons'
 * view, session, login-list and cached-code state for PHONE, starts the server, and grants
 * phone-state permissions. init then sets the SIM number, starts the SDK with the phone and
 * visitor ways, and begins login on a new activity, collecting every result. Helpers find views by
 * id name in the activity window, click and advance the looper, enter a number, type a code, and
 * take results in arrival order. The last test builds the two code views on their own.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.teltatra.sdk.allin.channel.ks.KSTestGame.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameViewManager;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebViewManager;
import com.teltatra.sdk.allin.base.allinbase.views.webview.container.ContainerActivity;
import com.teltatra.sdk.allin.channel.ks.KSSDK;
import com.teltatra.sdk.allin.channel.ks.R;
import com.teltatra.sdk.allin.channel.ks.account.KSOAuthLoginManager;
import com.teltatra.sdk.allin.channel.ks.account.beans.LoginResult;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.account.helpers.LoginTypeDisplayManager;
import com.teltatra.sdk.allin.channel.ks.account.helpers.VerifyCodeHelper;
import com.teltatra.sdk.allin.channel.ks.account.views.KSPrivacyAgreementView;
import com.teltatra.sdk.allin.channel.ks.account.views.SecurityCodeView;
import com.teltatra.sdk.allin.channel.ks.account.views.VerificationCodeView;
import com.teltatra.sdk.allin.channel.ks.configs.KSConfig;
import com.teltatra.sdk.allin.standin.AccountManagePaths;
import com.teltatra.sdk.allin.standin.AccountPaths;
import com.teltatra.sdk.allin.standin.PassportPaths;
import com.teltatra.sdk.allin.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone login ways on the login panel, as a player uses them, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {

    /**
     * Eleven digits. phoneNumberIsCheckedBeforeAnyCodeIsSent varies this form to get refusals.
     */
    private static final String PHONE = "13800000000";

    private StandInServer server;
    private AccountPaths accounts;
    private AccountManagePaths manage;
    private PassportPaths passport;
    private Activity activity;
    /**
     * Login callbacks append here and result() removes from the front, so results are read in
     * arrival order.
     */
    private final List<LoginResult> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // These singletons outlive each test, so their views, session, game login list and the
        // code cached for PHONE are reset before every run.
        KwaiFrameViewManager.getInstance().removeAllViews();
        KSOAuthLoginManager.getInstance().logout(false);
        LoginTypeDisplayManager.getInstance().setGameSpecifiedLoginList(null);
        VerifyCodeHelper.getInstance().remove(PHONE);
        server = StandInServer.start();
        accounts = AccountPaths.install(server);
        manage = AccountManagePaths.install(server, accounts);
        // Each path set builds on the one before it: manage needs accounts, and passport needs
        // manage.
        passport = PassportPaths.install(server, manage);
        Application app = RuntimeEnvironment.getApplication();
        // These permissions let the SDK read the SIM's line number for one-tap login.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46000");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A China Mobile SIM with this number ("" when the SIM tells none); password login as given. */
    private void init(String simNumber, boolean passwordLogin) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With an empty number the SIM gives no line number, and the tests then begin at the SMS
        // number entry.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(simNumber);
        JSONObject option = new JSONObject()
                .put("login_panel_sort", new JSONArray("[\"phone\",\"visitor\"]"))
                .put("phone_login_allow", true).put("visitor_login_allow", true)
                .put("phone_password_login_enable", passwordLogin)
                .put("communication_operator", new JSONObject("{\"1\":{\"app_id\":\"cm1\",\"app_key\":\"k1\"}}"));
        // Every host points at the one local server; the privacy host uses its own path under it.
        String host = server.baseUrl();
        KSSDK.getIns().init(app, new KSConfig().setHost(host).setHostH5(host).setHostPassport(host)
                .setHostPrivacy(host + "/privacy").setAppId("demo_app").setDeviceId("device-1").setAllinOption(option));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A null type leaves the choice to login_panel_sort, which puts phone first.
        KSSDK.getAccountManager().login(activity, null, results::add);
    }


    @SuppressWarnings("unchecked")
    private <T extends View> T find(String idName) {
        // find returns null when no view in the window has that id, and the assertNull checks
        // depend on this.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        return (T) activity.getWindow().getDecorView().findViewById(id);
    }

    private boolean shown(String idName) {
        View view = find(idName);
        // The view must exist and be visible together with all its parents; a view that is found
        // but hidden counts as not shown.
        return view != null && view.isShown();
    }

    private void click(String idName) {
        find(idName).performClick();
        // Advancing the main looper 300 ms lets posts delayed by the click run before the next
        // step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Types the number on the phone view and taps next, with the agreement ticked. */
    private void enterPhone(String phone) throws InterruptedException {
        waitFor(() -> shown("phone_num_input_edt"));
        // The box is clicked only when unticked, since clicking a ticked box would untick it.
        if (!((KSPrivacyAgreementView) find("privacy_agreement_view")).isChecked()) {
            click("iv_check");
        }
        ((TextView) find("phone_num_input_edt")).setText(phone);
        click("phone_num_next_btn");
    }

    /** Types into the code boxes as the keyboard does. */
    private void typeCode(String code) throws InterruptedException {
        // Child 1 of the code view is the text input, and setting its text enters the whole code
        // at once as typing would.
        waitFor(() -> shown("security_code_view"));
        ((TextView) ((ViewGroup) find("security_code_view")).getChildAt(1)).setText(code);
    }

    private LoginResult result() throws InterruptedException {
        waitFor(() -> !results.isEmpty());
        // Removing the result lets the next call wait for the result after it.
        return results.remove(0);
    }

    private void assertLoggedIn(LoginResult result, LoginType type) {
        assertEquals(1, result.getCode());
        assertEquals(type, result.getLoginType());
        // The server must accept the returned pair of game ID and game token.
        assertNotNull(accounts.checkGameToken(result.getGameID(), result.getGameToken()));
    }

    @Test
    public void oneTapLoginAfterConfirmingThePrivacyDialog() throws Exception {
        init(PHONE, false);
        waitFor(() -> shown("phone_quick_login_btn"));
        // The SIM number is shown masked, keeping the first three and last four digits.
        assertEquals("138****0000", ((TextView) find("phone_num_tv")).getText().toString());

        click("phone_quick_login_btn");
        // One-tap login first asks for privacy consent in a dialog, and OK continues the login.
        assertTrue(shown("tv_dialog_ok"));
        click("tv_dialog_ok");
        assertLoggedIn(result(), LoginType.PHONE_QUICK_CLICK);
        // After the login the panel is gone, so the quick login button no longer exists.
        assertNull(find("phone_quick_login_btn"));
    }

    @Test
    public void privacyCancelStopsAndOperatorLinkOpensItsPage() throws Exception {
        init(PHONE, false);
        waitFor(() -> shown("phone_quick_login_btn"));
        click("phone_quick_login_btn");
        // The dialog box keeps its 280dp width, so the whole message shows.
        assertEquals(Math.round(280 * activity.getResources().getDisplayMetrics().density),
                ((View) find("tv_dialog_message").getParent()).getWidth());
        // The span taken runs from the last 《 to the end of the message.
        Spanned text = (Spanned) ((TextView) find("tv_dialog_message")).getText();
        ClickableSpan operatorLink = text.getSpans(text.toString().lastIndexOf('《'), text.length(), ClickableSpan.class)[0];
        operatorLink.onClick(find("tv_dialog_message"));
        shadowOf(Looper.getMainLooper()).idle();
        // The link opens ContainerActivity with a styled-webview id, and AllinWebViewManager
        // resolves that id to the config holding the page URL.
        String id = shadowOf(activity).getNextStartedActivity().getStringExtra(ContainerActivity.STYLED_WEBVIEW_ID);
        assertEquals("https://wap.cmpassport.com/resources/html/contract.html",
                AllinWebViewManager.getInstance().getStyleableWebView(id).getWebViewConfig().getUrl());

        // Cancelling refuses consent: a toast appears, the dialog closes, the agreement is left
        // unticked and no result arrives.
        click("tv_dialog_cancel");
        assertEquals("需同意用户协议与隐私政策后才能登录", ShadowToast.getTextOfLatestToast());
        assertFalse(shown("tv_dialog_ok"));
        assertFalse(((KSPrivacyAgreementView) find("privacy_agreement_view")).isChecked());
        assertTrue(results.isEmpty());
    }

    @Test
    public void operatorErrorFallsBackToTheSmsView() throws Exception {
        init(PHONE, false);
        waitFor(() -> shown("phone_quick_login_btn"));
        // The agreement is ticked beforehand, and no consent dialog is clicked in this test.
        click("iv_check");
        // Clearing the SIM number after the panel is up makes the one-tap login fail; it must fall
        // back to number entry with a toast.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("");

        click("phone_quick_login_btn");
        waitFor(() -> shown("phone_num_input_edt"));
        assertTrue(shown("phone_num_input_edt"));
        assertFalse(shown("phone_quick_login_btn"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("本机号码一键登录失败，请使用手机号验证码登录"));
        assertTrue(results.isEmpty());
    }

    @Test
    public void smsCodeLoginRefusesAWrongCode() throws Exception {
        init("", false);
        enterPhone(PHONE);
        waitFor(() -> shown("security_code_view"));
        // lastSmsCode reads the code the server issued for PHONE.
        String code = manage.lastSmsCode(PHONE);
        assertNotNull(code);

        // The wrong code can never equal the real one: 111111 when the real code is 000000,
        // otherwise 000000.
        typeCode(code.equals("000000") ? "111111" : "000000");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast shows the message followed by the server's error code in brackets.
        assertEquals("验证码错误或已过期[" + AccountManagePaths.CODE_SMS_CODE_WRONG + "]", ShadowToast.getTextOfLatestToast());
        assertTrue(results.isEmpty());

        // The right code still logs in after a wrong attempt.
        typeCode(code);
        assertLoggedIn(result(), LoginType.PHONE_VERIFICATION_CODE);
    }

    @Test
    public void phonePasswordLoginAfterTheNewDeviceCode() throws Exception {
        // The server holds a password for PHONE before the SDK starts.
        passport.setPasswordForTest(PHONE, "secret1");
        init("", true);
        enterPhone(PHONE);
        waitFor(() -> shown("security_code_view"));
        // The first login on this device asks for a new-device code, even with password login on.
        assertEquals("新设备验证", ((TextView) find("tv_title")).getText().toString());
        typeCode(manage.lastSmsCode(PHONE));
        assertLoggedIn(result(), LoginType.PHONE_VERIFICATION_CODE);

        KSSDK.getAccountManager().logout();
        // Passing phone as the type opens that way directly. This time the password field shows
        // instead of the code view.
        KSSDK.getAccountManager().login(activity, "phone", results::add);
        enterPhone(PHONE);
        waitFor(() -> shown("et_input"));
        assertFalse(shown("security_code_view"));
        ((TextView) find("et_input")).setText("secret1");
        click("btn_confirm");
        assertLoggedIn(result(), LoginType.PHONE_PASSWORD);
    }

    @Test
    public void phoneNumberIsCheckedBeforeAnyCodeIsSent() throws Exception {
        init("", false);
        // Ten digits: the toast asks for a phone number.
        enterPhone("1380000000");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // Eleven digits starting with 2: the refusal code is appended in brackets, so the wait is
        // for a toast ending in ].
        enterPhone("23800000000");
        waitFor(() -> ShadowToast.getTextOfLatestToast().endsWith("]"));
        assertEquals("手机号格式不正确[" + AccountManagePaths.CODE_PHONE_INVALID + "]", ShadowToast.getTextOfLatestToast());
        assertFalse(shown("security_code_view"));
    }

    @Test
    public void passwordOffSendsACodeEvenToAPhoneWithAPassword() throws Exception {
        // Although a password exists, with phone_password_login_enable false the plain code view
        // shows and a code is sent.
        passport.setPasswordForTest(PHONE, "secret1");
        init("", false);
        enterPhone(PHONE);
        waitFor(() -> shown("security_code_view"));
        assertEquals("输入验证码", ((TextView) find("tv_title")).getText().toString());
        assertNotNull(manage.lastSmsCode(PHONE));
    }

    @Test
    public void resendWaitsUntilTheLastCodeIsOld() throws Exception {
        init("", false);
        enterPhone(PHONE);
        waitFor(() -> shown("tv_resend"));
        TextView resend = find("tv_resend");
        // Right after the code is sent, resend is disabled and shows a countdown.
        assertFalse(resend.isEnabled());
        assertTrue(resend.getText().toString().endsWith("秒后重新发送"));

        // Back to the number within the wait: the code view opens again without a new code.
        String first = manage.lastSmsCode(PHONE);
        click("back_btn");
        enterPhone(PHONE);
        waitFor(() -> shown("security_code_view"));
        assertEquals(first, manage.lastSmsCode(PHONE));

        // Removing the cached code lets resend become enabled without waiting out the countdown.
        VerifyCodeHelper.getInstance().remove(PHONE);
        waitFor(() -> find("tv_resend") != null && ((View) find("tv_resend")).isEnabled());
        resend = find("tv_resend");
        assertEquals("重新发送", resend.getText().toString());
        click("tv_resend");
        waitFor(() -> !((View) find("tv_resend")).isEnabled());
        // The new send puts a valid code back into VerifyCodeHelper and disables resend again.
        assertTrue(VerifyCodeHelper.getInstance().hasValidCode(PHONE));
        typeCode(manage.lastSmsCode(PHONE));
        assertLoggedIn(result(), LoginType.PHONE_VERIFICATION_CODE);
    }

    /** Pastes into a four-box code view, deletes a digit, clears the view, then types. */
    @Test
    public void codeViewsTakeAPasteOfTheirBoxCountAsTypedInput() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both views are built with box_number 4, so a four-digit paste fills every box.
        AttributeSet fourBoxes = Robolectric.buildAttributeSet().addAttribute(R.attr.box_number, "4").build();
        List<String> events = new ArrayList<>();
        // One recorder type serves both views' listener interfaces and logs events in the order
        // they fire.
        class Recorder implements SecurityCodeView.OnVerificationCodeChangeListener,
                VerificationCodeView.OnVerificationCodeChangeListener {
            public void onStartInput() {
                events.add("start");
            }

            public void onComplete(String code) {
                events.add("complete " + code);
            }

            public void onTextChange(String code) {
                events.add(code);
            }
        }
        SecurityCodeView security = new SecurityCodeView(activity, fourBoxes);
        security.setOnVerificationCodeChangeListener(new Recorder());
        VerificationCodeView verification = new VerificationCodeView(activity, fourBoxes);
        verification.setOnVerificationCodeChangeListener(new Recorder());
        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "1234"));
        for (ViewGroup view : new ViewGroup[]{security, verification}) {
            activity.setContentView(view);
            TextView input = (TextView) view.getChildAt(1);
            (view == security ? view : input).performLongClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
            // DEL after the full paste removes the last digit, which is reported as a text change
            // to 123.
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            // The paste is reported like typing: start, then complete with 1234, then 123 after
            // DEL.
            assertEquals(List.of("start", "complete 1234", "123"), events);
            events.clear();
            if (view == security) {
                security.clear();
            } else {
                verification.clear();
            }
            // Events from clear are discarded, so only what typing after the clear reports is
            // checked.
            events.clear();
            input.setText("5");
            // Typing after a clear begins a new input, so start fires again.
            assertEquals("start", events.get(0));
            events.clear();
        }
    }
}
