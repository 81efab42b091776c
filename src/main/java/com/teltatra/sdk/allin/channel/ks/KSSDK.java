/*
 * Acts as the single entry point of the channel SDK. A lazily created singleton holds one account
 * manager and offers setup, login-type queries and review access. The host calls attachBaseContext
 * and then init. init stores the application context and config in KSApiProxy and in static
 * ConstantHOST fields, starts the union platform, operator, login display and review managers, and
 * on first launch warms the login-option caches. Later calls read that shared state: getChannel
 * reads the stored config, and showGuestPayTipsDialog checks switches and a saved flag before an
 * asynchronous user-info query that may show a one-time bind prompt.
 */
package com.teltatra.sdk.allin.channel.ks;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.utils.MMKVUtils;
import com.teltatra.sdk.allin.base.allinbase.utils.res.LanguageUtil;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameViewManager;
import com.teltatra.sdk.allin.base.allinbase.views.view.AllinCommonDialog;
import com.teltatra.sdk.allin.channel.ks.account.KSOAuthLoginManager;
import com.teltatra.sdk.allin.channel.ks.account.auth.auto.AutoLoginHelper;
import com.teltatra.sdk.allin.channel.ks.account.auth.phone.operator.OperatorManager;
import com.teltatra.sdk.allin.channel.ks.account.bind.views.AccountManagerView;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.account.helpers.LoginTypeDisplayManager;
import com.teltatra.sdk.allin.channel.ks.account.utils.BrandLogoUtil;
import com.teltatra.sdk.allin.channel.ks.account.utils.LoginTypeUtil;
import com.teltatra.sdk.allin.channel.ks.configs.KSConfig;
import com.teltatra.sdk.allin.channel.ks.constants.ConstantHOST;
import com.teltatra.sdk.allin.channel.ks.interfaces.IKSAccountManager;
import com.teltatra.sdk.allin.channel.ks.interfaces.OnAttachBaseContextListener;
import com.teltatra.sdk.allin.channel.ks.interfaces.OnOpenReviewListener;
import com.teltatra.sdk.allin.channel.ks.union.UnionPlatformManager;
import com.teltatra.sdk.allin.channel.ks.union.base.UnionPlatformTemplate;
import com.teltatra.sdk.allin.channel.ks.union.interfaces.OnUnionAttachBaseContextListener;
import com.teltatra.sdk.allin.channel.ks.user.KSUserInfoManager;
import com.teltatra.sdk.allin.channel.ks.user.infos.AllinUserInfo;
import com.teltatra.sdk.allin.channel.ks.user.interfaces.QueryUserInfoListener;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;
import com.teltatra.sdk.allin.channel.ks.utils.KSReport;

import java.util.List;

import org.json.JSONArray;

public class KSSDK {

    private static final String TAG = "KSSDK";

    /**
     * Created once in the private constructor and shared by every caller of getAccountManager, so
     * all account operations go through one instance.
     */
    private final IKSAccountManager mIKSAccountManagerImpl;

    private KSSDK() {
        this.mIKSAccountManagerImpl = new KSAccountManager();
    }

    /**
     * The Holder class is loaded only when INS is first accessed, so the singleton is built
     * lazily, and JVM class initialization ensures it is created once even across threads.
     */
    private static final class Holder {
        private static final KSSDK INS = new KSSDK();
    }

    public static KSSDK getIns() {
        return Holder.INS;
    }

    public static IKSAccountManager getAccountManager() {
        return Holder.INS.mIKSAccountManagerImpl;
    }

    /**
     * 渠道名（KSConfig.getChannel()），自动登录缓存文件以它为前缀
     */
    public String getChannel() {
        // Reads the config that initKSConfig stored, so this must be called only after init.
        return KSApiProxy.getKSConfig().getChannel();
    }

    public static UnionPlatformTemplate getUnionPlatformImpl() {
        return UnionPlatformManager.getInstance().getUnionPlatformTemplate();
    }

    public void attachBaseContext(Context base, OnAttachBaseContextListener attachBaseContextListener) {
        // 分发融合平台初始化
        UnionPlatformManager.getInstance().attach(base, new OnUnionAttachBaseContextListener() {
            @Override
            public void onResult(String result) {
                // Relays the union platform's result string unchanged; the caller's listener must
                // be non-null, because it is dereferenced when the result arrives.
                attachBaseContextListener.onResult(result);
            }
        });
    }

    public void init(Context app, KSConfig ksConfig) {

        // The context and config are stored before any manager starts, and initCache runs last,
        // after the login display and review managers are set up.
        Flog.d(TAG, "init");
        // 设置全局 Application 对象
        KSApiProxy.setContext(app);

        // 初始化 KS 相关接口请求的 Host
        initKSConfig(ksConfig);

        // 初始化融合平台
        UnionPlatformManager.getInstance().init(app);

        // 初始化运营商 SDK
        initOperatorSDK(app);

        // 初始化登录方式展示
        LoginTypeDisplayManager.getInstance().init();

        // 初始化评价系统
        KSOpenReviewManager.getInstance().init(app);

        // 初始化 信息缓存
        initCache();
    }

    private void initKSConfig(KSConfig ksConfig) {
        // Copies every host from the config into static ConstantHOST fields and overwrites any
        // earlier values; ksConfig must be non-null or the first getter throws.
        ConstantHOST.HOST = ksConfig.getHost();
        ConstantHOST.HOST_H5 = ksConfig.getHostH5();
        ConstantHOST.HOST_PAY = ksConfig.getHostPay();
        ConstantHOST.HOST_PRIVACY = ksConfig.getHostPrivacy();
        ConstantHOST.HOST_BLACK_TAG_QUICK_LOGIN = ksConfig.getHostBlackTagQuickLogin();
        ConstantHOST.HOST_KWAI_QUICK_LOGIN = ksConfig.getHostKwaiQuickLogin();
        ConstantHOST.HOST_OAUTH = ksConfig.getHostOauth();
        ConstantHOST.HOST_PASSPORT = ksConfig.getHostPassport();

        // Kept so getChannel and other KSApiProxy readers can reach the full config later.
        KSApiProxy.setKSConfig(ksConfig);
    }

    /**
     * 初始化运营商SDK
     *
     * @param context Context
     */
    private void initOperatorSDK(Context context) {

        // A null context skips both operator initialization and the phone-number preload, and is
        // only logged.
        if (context == null) {
            Flog.d(TAG, "initOperatorSDK context is null");
            return;
        }

        // 1. 初始化
        OperatorManager.getInstance().init(context);
        // 2. 未登录，刷新缓存 手机号
        if (TextUtils.isEmpty(AutoLoginHelper.getInstance().getCacheToken())) {
            // Preloads the phone number only when no auto-login token is cached (null or empty),
            // and passes no callback; the login factory reads OperatorManager.getPhoneNumber to
            // choose the phone login flow.
            OperatorManager.getInstance().loadPhoneNumber(null);
        }
    }

    private void initCache() {
        // 非第一次进入应用
        if (MMKVUtils.getInt(KSApiProxy.GAME_CONFIG_FILE, "kwai_brand_logo_status", -1) != -1) {
            return;
        }

        // 第一次进入应用 初始化触发 KS 登录方式缓存
        Flog.d(TAG, "第一次进入应用 初始化触发 KS 登录方式缓存");
        // 缓存快捷登录
        KSApiProxy.isShowBlackTagLogin();
        // 缓存入口
        KSApiProxy.isQQAllow();
        // Return values are discarded; only the side effect of each call matters here.
        KSApiProxy.isQrCodeAllow();
        KSApiProxy.isKwaiAppAllow();
        KSApiProxy.isTouristAllow();
        KSApiProxy.isWXAllow();
        KSApiProxy.isTapAllow();

        // 登录方式排序
        LoginTypeUtil.getAllLoginPanelSort();

        // 触发快手 品牌 logo 加载，缓存 logo 状态
        Bitmap bitmap = BrandLogoUtil.loadImage();
        // The bitmap is loaded only to trigger logo-status caching, so it is recycled at once to
        // free its pixel memory; null means nothing was loaded.
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * Option 接口，判断该渠道是否支持哪些登录方式
     *
     * @return JSONArray
     */
    public JSONArray getSupportLoginTypes() {
        // Order follows the iteration order of the set from LoginTypeUtil; an empty set yields an
        // empty array, not null.
        JSONArray jsonArray = new JSONArray();
        for (String loginTypeStr : LoginTypeUtil.getSupportLoginTypeStrSet()) {
            jsonArray.put(loginTypeStr);
        }
        return jsonArray;
    }

    /**
     * 接口判断是否输出这个登录方式
     *
     * @param loginTypeStr 输入登录类型
     * @return boolean 是否支持
     */
    public boolean isSupportLoginType(String loginTypeStr) {
        // Null or empty strings are rejected before lookup, and a string that maps to null or to
        // LoginType.UNKNOWN also returns false.
        if (TextUtils.isEmpty(loginTypeStr)) {
            return false;
        }
        LoginType loginType = LoginTypeUtil.supportLoginType(loginTypeStr);
        return loginType != null && loginType != LoginType.UNKNOWN;
    }

    /**
     * 上报 游客支付提示事件
     */
    public void showGuestPayTipsDialog() {
        // 检测游客支付提示是否打开提示
        if (!KSApiProxy.getGuestPayTipsEnabled()) {
            Flog.d(TAG, "option接口游客支付提示开关关闭");
            return;
        }

        // 非游客登录，直接返回
        if (KSOAuthLoginManager.getInstance().getLoginSuccessResult().getLoginType() != LoginType.VISITOR) {
            Flog.d(TAG, "登录类型不是游客");
            return;
        }

        // 提示框展示过，直接返回
        if (MMKVUtils.getBoolean(KSApiProxy.GAME_CONFIG_FILE, "allin_guest_pay_tips_displayed", false)) {
            Flog.d(TAG, "游客支付提示已经展示过了");
            return;
        }

        // The checks above allow the request only for visitor logins whose tip has never been
        // shown; getLoginSuccessResult must be non-null. The query is asynchronous, so this method
        // returns before any dialog appears.
        String appId = KSApiProxy.getAppID();
        String gameId = KSOAuthLoginManager.getInstance().getGameId();
        String gameToken = KSOAuthLoginManager.getInstance().getGameToken();

        QueryUserInfoListener listener = new QueryUserInfoListener() {
            @Override
            public void onSuccess(AllinUserInfo allinUserInfo) {
                List<String> bindChannelList = allinUserInfo.getBindChannelList();
                Flog.d(TAG, "requestUserInfo allinUserInfo bindChannelList=" + bindChannelList.toString());
                // Removes only the first entry equal to the visitor platform, and changes the list
                // held by allinUserInfo. Example: the visitor platform plus one other channel
                // leaves one entry, so no tip is shown; a list holding only the visitor platform
                // becomes empty and the tip is shown.
                bindChannelList.remove(LoginType.VISITOR.platform());
                if (bindChannelList.isEmpty()) {
                    // 展示游客支付提示
                    showGuestPayTips();
                }
            }

            @Override
            public void onFailed(int errorCode, String message) {
                // Failure is only logged and the displayed flag stays unset, so a later call will
                // query again.
                Flog.e(TAG, "requestUserInfo failed " + message + "[" + errorCode + "]");
            }
        };

        KSUserInfoManager.getInstance().requestUserInfo(appId, gameId, gameToken, listener);
    }

    /**
     * 展示游客支付提示弹窗
     */
    private void showGuestPayTips() {
        Activity lastActivity = KSApiProxy.getLastActivity();
        // Without a live activity the method returns before reporting or saving the flag, so the
        // tip can be tried again on a later call.
        if (lastActivity == null || lastActivity.isFinishing()) {
            return;
        }

        KSReport.report("allin_sdk_pay_guest_notice_show", null);

        // 标题
        String titleText = LanguageUtil.getString(KSApiProxy.getContext(), "allin_teltatra_kssdk_hint_title");
        // 内容
        String messageStr = LanguageUtil.getString(KSApiProxy.getContext(), "allin_teltatra_kssdk_guest_pay_tips_dialog_message");
        // 左按钮
        String leftButtonText = LanguageUtil.getString(KSApiProxy.getContext(), "allin_teltatra_kssdk_guest_pay_tips_dialog_negative");
        // 右按钮部分
        String rightButtonText = LanguageUtil.getString(KSApiProxy.getContext(), "allin_teltatra_kssdk_guest_pay_tips_dialog_positive");

        AllinCommonDialog dialogView = new AllinCommonDialog.Builder()
                .setCancelable(true)
                .setTitle(titleText)
                .setMessage(messageStr)
                .setNegativeButton(leftButtonText, v -> {
                    KSReport.reportGuestPayTips(1);
                    // Value 1 is reported for the negative button, which only closes the dialog.
                    v.finish();
                })
                .setPositiveButton(rightButtonText, v -> {
                    // Value 2 is reported for the positive button, which opens the account manager
                    // view over the same activity and keeps the dialog open beneath it.
                    KSReport.reportGuestPayTips(2);
                    AccountManagerView accountManagerView = new AccountManagerView(null);
                    accountManagerView.setOnBinderAccountListener((loginType, success, code, message) -> {

                        KSReport.reportBindOrUnbindResult(success, code, loginType.value());

                        // 当前结果有效，且绑定成功，关闭页面
                        if (code == 1 && success) {
                            // The account view and the dialog close only when code is 1 and
                            // binding succeeded; any other result leaves both open for another
                            // try.
                            accountManagerView.finish();
                            v.finish();
                        }
                    });
                    KwaiFrameViewManager.getInstance().add(lastActivity, accountManagerView);
                })
                .create();
        KwaiFrameViewManager.getInstance().add(lastActivity, dialogView);

        // Saved as soon as the dialog is added, whichever button is pressed, so later calls stop
        // at the displayed check.
        MMKVUtils.saveBoolean(KSApiProxy.GAME_CONFIG_FILE, "allin_guest_pay_tips_displayed", true);

    }

    /**
     * 独立接口，主动设置展示评价弹窗
     */
    public void openReview(OnOpenReviewListener openReviewListener) {
        // Delegates to the review manager that init prepared with the application context.
        KSOpenReviewManager.getInstance().openReview(openReviewListener);
    }

}
