/*
 * Static hub that holds the channel's process-wide state, the application Context and the
 * KSConfig, and answers other modules' questions from it. setContext starts the key-value store
 * and lifecycle tracking, and setKSConfig installs default request headers. The getters then read
 * the config, the option JSON inside it, or the current activity. Login entry switches pass
 * through optionSwitch, which writes each value it sees into the store. The remaining helpers use
 * the stored context and last activity to open the privacy, customer-service and feedback pages or
 * to show toasts.
 */
package com.teltatra.sdk.allin.channel.ks.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.teltatra.sdk.allin.base.allinbase.lifecycle.ActivityLifeCycleManager;
import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.utils.ApkUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.MMKVUtils;
import com.teltatra.sdk.allin.base.allinbase.utils.NoneUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.ToastManager;
import com.teltatra.sdk.allin.base.allinbase.utils.res.LanguageUtil;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebViewManager;
import com.teltatra.sdk.allin.base.allinbase.views.webview.configs.AllinWebViewConfig;
import com.teltatra.sdk.allin.channel.ks.account.KSOAuthLoginManager;
import com.teltatra.sdk.allin.channel.ks.configs.KSConfig;
import com.teltatra.sdk.allin.channel.ks.constants.ConstantHOST;
import com.teltatra.sdk.allin.plugin.kscustomerservice.KWCustomerService;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

/**
 * 渠道内各模块读取全局信息的入口。
 * Values come from three places: the KSConfig the game passed to KSSDK.init (app id, device id,
 * versions, env), the Allin option answer it carries (login switches and sort, tips, page
 * switches), and the activity lifecycle. Login switches read from the option are also cached in
 * MMKV, so a later start without an option answer keeps the last known entries.
 */
public class KSApiProxy {

    private static final String TAG = "KSApiProxy";

    /**
     * 登录入口开关缓存文件
     */
    public static final String GAME_CONFIG_FILE = "allin_sdk_game_config";

    /**
     * Each name below is used twice: as the key read from the option JSON and as the key of its
     * cached copy in GAME_CONFIG_FILE.
     */
    public static final String OPTION_PHONE_LOGIN_ALLOW = "phone_login_allow";
    public static final String OPTION_QQ_LOGIN_ALLOW = "qq_login_allow";
    public static final String OPTION_QRCODE_LOGIN_ALLOW = "qrcode_login_allow";
    public static final String OPTION_KWAI_APP_LOGIN_ALLOW = "kwai_app_login_allow";
    public static final String OPTION_VISITOR_LOGIN_ALLOW = "visitor_login_allow";
    public static final String OPTION_WECHAT_LOGIN_ALLOW = "wechat_login_allow";
    public static final String OPTION_TAPTAP_LOGIN_ALLOW = "taptap_login_allow";
    public static final String OPTION_USERNAME_LOGIN_ALLOW = "username_login_allow";

    /**
     * This field is public, so other code can read it directly. setKSConfig is the path that also
     * installs the request headers. getKSConfig may fill the field with an empty config.
     */
    public static KSConfig sKSConfig;

    private static Context sContext;

    /**
     * Also starts the base library's process-wide state: the key-value store and the activity
     * lifecycle tracking.
     */
    public static void setContext(Context context) {
        // Only the application context is kept, so the static field does not hold on to an
        // activity. A null context, or one without an application context, clears the field and
        // skips the initialisation below.
        sContext = context == null ? null : context.getApplicationContext();
        if (sContext == null) {
            return;
        }
        MMKVUtils.init(sContext);
        // Activity tracking, and with it getLastActivity, is set up only when the application
        // context is an Application.
        if (sContext instanceof Application) {
            ActivityLifeCycleManager.ins().init((Application) sContext);
        }
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Also makes every KwaiHttp request carry the app and device of this config as default headers
     * (app-id, device-id, channel-version); the game centre tells visitors apart by device-id.
     */
    public static void setKSConfig(KSConfig ksConfig) {
        sKSConfig = ksConfig;
        // A method reference is installed, so the headers are built from whatever config is
        // current when defaultHeaders runs, not from values copied now.
        KwaiHttp.ins().getKwaiHttpConfig().setKwaiHttpProxy(KSApiProxy::defaultHeaders);
    }

    private static Map<String, String> defaultHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("app-id", getAppID());
        headers.put("device-id", getDeviceId());
        headers.put("channel-version", getChannelVersion());
        return headers;
    }

    /**
     * Never null: before init an empty config stands in.
     */
    public static KSConfig getKSConfig() {
        if (sKSConfig == null) {
            sKSConfig = new KSConfig();
        }
        return sKSConfig;
    }

    public static String getAppID() {
        return getKSConfig().getAppId();
    }

    public static String getDeviceId() {
        return getKSConfig().getDeviceId();
    }

    public static String getChannelVersion() {
        return getKSConfig().getChannelVersion();
    }

    public static String getPublishAppMarketChannel() {
        return getKSConfig().getPublishAppMarketChannel();
    }

    public static String getPassportSID() {
        return getKSConfig().getPassportSid();
    }

    public static String getSMSType() {
        return getKSConfig().getSmsType();
    }

    /**
     * "online" when the game set nothing.
     */
    public static String getCurrentEnv() {
        // A null or empty env gives "online"; any non-empty value is returned unchanged.
        String env = getKSConfig().getEnv();
        return TextUtils.isEmpty(env) ? "online" : env;
    }

    public static Properties getAllinProperties() {
        return getKSConfig().getAllinProperties();
    }

    /**
     * Allin option 接口应答，不为 null
     */
    public static JSONObject getAllinOptionJSON() {
        return getKSConfig().getAllinOption();
    }

    /**
     * 运营商一键登录参数，按运营商类型值 "1"/"2"/"3" 取 {app_id, app_key, passport_app_id}；可为 null
     */
    public static JSONObject getCommunicationOperator() {
        // optJSONObject returns null when the key is missing or holds something other than an
        // object.
        return getAllinOptionJSON().optJSONObject("communication_operator");
    }

    public static Activity getLastActivity() {
        return ActivityLifeCycleManager.ins().getLastActivity();
    }

    /**
     * 是否走账号中心（passport）新流程
     */
    public static boolean isServerSet() {
        // The defaults differ. server_set and create_account_for_visitor count as true when
        // absent, while the plain optBoolean getters below count as false. optBoolean also accepts
        // the strings "true" and "false"; any other value gives the default.
        return getAllinOptionJSON().optBoolean("server_set", true);
    }

    /**
     * 游客登录时是否为游客创建账号
     */
    public static boolean isCreateAccountForVisitor() {
        return getAllinOptionJSON().optBoolean("create_account_for_visitor", true);
    }

    public static boolean isPhonePasswordLoginEnable() {
        return getAllinOptionJSON().optBoolean("phone_password_login_enable");
    }

    /**
     * 手机号登录界面是否展示扫码登录入口
     */
    public static boolean qrcodeLoginEntranceEnable() {
        return getAllinOptionJSON().optBoolean("qrcode_login_entrance_enable");
    }

    /**
     * option接口游客支付提示开关
     */
    public static boolean getGuestPayTipsEnabled() {
        return getAllinOptionJSON().optBoolean("guest_pay_tips_enable");
    }

    /**
     * 用户中心注销入口开关，原样交给页面
     */
    public static Object getAccountDeleteSwitch() {
        // opt returns the raw value, or null when the key is absent.
        return getAllinOptionJSON().opt("account_delete_switch");
    }

    /**
     * 多账号管理开关，原样交给页面
     */
    public static Object getMultiLoginSwitch() {
        return getAllinOptionJSON().opt("multi_login_switch");
    }

    public static boolean isFeedBackEnable() {
        return getAllinOptionJSON().optBoolean("feedback_enable");
    }

    public static boolean isScanQrcodeEnable() {
        return getAllinOptionJSON().optBoolean("scan_qrcode_enable");
    }

    /**
     * 客服页面是否可用：由客服插件按其配置判断
     */
    public static boolean isCustomServiceEnable() {
        // Unlike the surrounding switches, this one ignores the option answer entirely.
        return KWCustomerService.getInstance().isSupportCustomServicePage();
    }

    /**
     * 手机号登录（一键登录、验证码）
     */
    public static boolean isShowBlackTagLogin() {
        return optionSwitch(OPTION_PHONE_LOGIN_ALLOW);
    }

    public static boolean isQQAllow() {
        return optionSwitch(OPTION_QQ_LOGIN_ALLOW);
    }

    public static boolean isQrCodeAllow() {
        return optionSwitch(OPTION_QRCODE_LOGIN_ALLOW);
    }

    public static boolean isKwaiAppAllow() {
        return optionSwitch(OPTION_KWAI_APP_LOGIN_ALLOW);
    }

    public static boolean isTouristAllow() {
        return optionSwitch(OPTION_VISITOR_LOGIN_ALLOW);
    }

    public static boolean isWXAllow() {
        return optionSwitch(OPTION_WECHAT_LOGIN_ALLOW);
    }

    public static boolean isTapAllow() {
        return optionSwitch(OPTION_TAPTAP_LOGIN_ALLOW);
    }

    public static boolean isUsernameAllow() {
        return optionSwitch(OPTION_USERNAME_LOGIN_ALLOW);
    }

    /**
     * A switch present in the option answer is cached and returned; an absent one falls back to the
     * cached value, and to off when nothing was ever cached.
     */
    private static boolean optionSwitch(String key) {
        JSONObject option = getAllinOptionJSON();
        // Example: an answer with qq_login_allow true caches true and returns it. A later start
        // whose answer lacks the key returns that cached true, and a key never seen returns false.
        // A present key holding a non-boolean value is read as false, and that false is cached.
        // The store used here is the one setContext initialises.
        if (option.has(key)) {
            boolean value = option.optBoolean(key);
            MMKVUtils.saveBoolean(GAME_CONFIG_FILE, key, value);
            return value;
        }
        return MMKVUtils.getBoolean(GAME_CONFIG_FILE, key, false);
    }

    /**
     * 快手或快手极速版是否安装
     */
    public static boolean isKwaiAppInstall() {
        Context context = getContext();
        if (context == null) {
            return false;
        }
        // Either of the two package names counts. Without a context, that is before setContext,
        // the answer is false.
        return ApkUtil.appInstalled(context, "com.smile.gifmaker")
                || ApkUtil.appInstalled(context, "com.kuaishou.nebula");
    }

    /**
     * 打开隐私协议页面（HOST_PRIVACY），展示在当前页面之上
     */
    public static void showPrivacyProtocolDialog() {
        Activity activity = getLastActivity();
        // Needs a usable last activity and a non-empty privacy host. Otherwise the page is not
        // opened and only a log line remains.
        if (!NoneUtil.isValidActivity(activity) || TextUtils.isEmpty(ConstantHOST.HOST_PRIVACY)) {
            Flog.e(TAG, "showPrivacyProtocolDialog: no activity or privacy host");
            return;
        }
        AllinWebViewConfig config = new AllinWebViewConfig.Builder()
                .setUrl(ConstantHOST.HOST_PRIVACY)
                .setTitle(LanguageUtil.getString(activity, "allin_teltatra_kssdk_privacy_title"))
                .setFixedTitleBarEnabled(true)
                .setFixedTitleBackBtnEnabled(true)
                .build();
        AllinWebViewManager.getInstance().openWebView(activity, config);
    }

    /**
     * 登录成功后的欢迎提示
     */
    public static void showWelcomeToast() {
        // Before setContext there is no context, and the toast is silently skipped.
        Context context = getContext();
        if (context == null) {
            return;
        }
        ToastManager.showToast(context, LanguageUtil.getString(context, "allin_teltatra_kssdk_login_welcome"));
    }

    /**
     * 打开客服页面，带上当前登录态
     */
    public static void openCustomService() {
        // The cookies are built at call time, so they reflect the login state at the moment the
        // page opens.
        KWCustomerService.getInstance().showCustomServicePage(loginCookies());
    }

    /**
     * 打开反馈页面，带上当前登录态
     */
    public static void openFeedback() {
        KWCustomerService.getInstance().showCustomerFeedbackPage(loginCookies());
    }

    /**
     * {"cookies": {app_id, game_id, game_token}}, the form the customer-service pages read.
     */
    private static JSONObject loginCookies() {
        JSONObject result = new JSONObject();
        try {
            // org.json's put with a null value drops the key, so a missing game id or token leaves
            // that cookie out. If a put throws, the error is logged and the result may come back
            // without the cookies object.
            JSONObject cookies = new JSONObject();
            cookies.put("app_id", getAppID());
            cookies.put("game_id", KSOAuthLoginManager.getInstance().getGameId());
            cookies.put("game_token", KSOAuthLoginManager.getInstance().getGameToken());
            result.put("cookies", cookies);
        } catch (Exception e) {
            Flog.e(TAG, e.getMessage());
        }
        return result;
    }
}
