/*
 * Runs the post-login logoff check and opens the logoff page. checkHaveLogoffAccount asks the
 * server for the account's logoff status. A failed or non-pending answer lets login continue with
 * code 1. A pending answer shows a dialog whose buttons either give up with 10001 or send the
 * revoke request and pass its answer on. A static trace id is created on the logoff click, or
 * lazily on first use, and is put into the page URL and every logoff report.
 */
package com.teltatra.sdk.allin.channel.ks.logoff;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp;
import com.teltatra.sdk.allin.base.allinbase.net.KwaiNetException;
import com.teltatra.sdk.allin.base.allinbase.utils.NoneUtil;
import com.teltatra.sdk.allin.base.allinbase.utils.res.LanguageUtil;
import com.teltatra.sdk.allin.base.allinbase.views.KwaiFrameViewManager;
import com.teltatra.sdk.allin.base.allinbase.views.view.AllinCommonDialog;
import com.teltatra.sdk.allin.channel.ks.account.beans.LoginResult;
import com.teltatra.sdk.allin.channel.ks.constants.ConstantHOST;
import com.teltatra.sdk.allin.channel.ks.logoff.request.LogoffRequest;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;
import com.teltatra.sdk.allin.channel.ks.utils.KSReport;
import com.teltatra.sdk.allin.channel.ks.webview.KSWebViewActivity;
import com.teltatra.sdk.allin.channel.ks.webview.WebCookieManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 账号注销：注销页面、注销埋点，以及每次登录后的注销状态检查。
 */
public class LogoffAccountManager {

    private static final String TAG = "LogoffAccountManager";

    /**
     * 用户放弃撤销注销
     */
    public static final int CODE_LOGOFF_REVOKE_CANCEL = 10001;
    /**
     * 账号注销中，且没有页面可以询问用户
     */
    public static final int CODE_ACTIVITY_INVALID = 10003;

    /**
     * One trace id ties the events of one logoff session together.
     */
    private static String sTraceId = "";

    /**
     * 登录成功后检查账号是否在注销冷静期：不在则 onNext(1)；在则询问用户，撤销注销成功后 onNext(1)，
     * 放弃则 onNext(10001)。检查请求本身失败时不阻拦登录。
     */
    public static void checkHaveLogoffAccount(LoginResult loginResult, LoginLogoffAccountCallback callback) {
        // The ids are captured here and carried through the dialog into the revoke request, so the
        // revoke uses this login's token.
        String appId = KSApiProxy.getAppID();
        String gameId = loginResult.getGameID();
        String gameToken = loginResult.getGameToken();
        KwaiHttp.ins().create(LogoffRequest.class)
                .logoffStatus(ConstantHOST.getHostGame(), appId, gameId, gameToken)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        int result = jsonObject.optInt("result");
                        // A server-side failure is only logged and reported as code 1, so a broken
                        // check does not block login.
                        if (result != 1) {
                            Flog.e(TAG, "logoff status failed: " + jsonObject.optString("error_msg") + "[" + result + "]");
                            callback.onNext(1, "");
                            return;
                        }
                        // optInt reads a missing logoff_status as 0, so only an explicit 1 counts
                        // as pending.
                        if (jsonObject.optInt("logoff_status") != 1) {
                            callback.onNext(1, "");
                            return;
                        }
                        askRevokeLogoff(appId, gameId, gameToken, callback);
                    }

                    @Override
                    public void onFailure(KwaiNetException e) {
                        Flog.e(TAG, "logoff status failed: " + e.getMessage());
                        // A network failure follows the same rule and lets login continue.
                        callback.onNext(1, "");
                    }
                });
    }

    private static void askRevokeLogoff(String appId, String gameId, String gameToken, LoginLogoffAccountCallback callback) {
        Activity activity = KSApiProxy.getLastActivity();
        // With no usable Activity the dialog cannot be shown, so login is stopped with 10003
        // instead of letting a pending account in.
        if (!NoneUtil.isValidActivity(activity)) {
            callback.onNext(CODE_ACTIVITY_INVALID, "account is being logged off");
            return;
        }
        AllinCommonDialog dialog = new AllinCommonDialog.Builder()
                .setTitle(LanguageUtil.getString(activity, "allin_teltatra_kssdk_hint_title"))
                .setMessage(LanguageUtil.getString(activity, "allin_teltatra_kssdk_logoff_revoke_message"))
                .setCancelable(false)
                .setNegativeButton(LanguageUtil.getString(activity, "allin_teltatra_kssdk_logoff_revoke_negative"), view -> {
                    // Each button calls finish on the dialog before acting on the choice.
                    view.finish();
                    callback.onNext(CODE_LOGOFF_REVOKE_CANCEL, "logoff account login cancel");
                })
                .setPositiveButton(LanguageUtil.getString(activity, "allin_teltatra_kssdk_logoff_revoke_positive"), view -> {
                    view.finish();
                    revokeLogoff(appId, gameId, gameToken, callback);
                })
                .create();
        KwaiFrameViewManager.getInstance().add(activity, dialog);
    }

    private static void revokeLogoff(String appId, String gameId, String gameToken, LoginLogoffAccountCallback callback) {
        KwaiHttp.ins().create(LogoffRequest.class)
                .cancelLogoff(ConstantHOST.getHostGame(), appId, gameId, gameToken)
                .subscribe(new KwaiHttp.KwaiHttpSubscriber<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // The server's result is passed on as the code unchanged. A successful
                        // revoke therefore sends 1, like the non-pending path, and any other
                        // result stops login with error_msg, or "" when that field is absent.
                        callback.onNext(jsonObject.optInt("result"), jsonObject.optString("error_msg", ""));
                    }

                    @Override
                    public void onFailure(KwaiNetException e) {
                        // Unlike the status check, a failed revoke request does not fall back to
                        // 1; it passes the exception's own code and message.
                        callback.onNext(e.getErrorCode(), e.getMessage());
                    }
                });
    }

    /**
     * 注销入口点击，开始新的注销会话
     */
    public static void reportLogoffClick() {
        // Every click replaces any earlier id, so the click event and all later reports share a
        // new session id.
        sTraceId = UUID.randomUUID().toString();
        logoffReport("allin_sdk_account_logoff_click", null);
    }

    /**
     * 打开注销页面
     */
    public static void showLogoffAccountH5(Activity activity, String platform) {
        // Uri.Builder query-encodes both values. Example: platform "p" gives the logoff URL
        // followed by ?platform=p&traceId= and the current id.
        String url = Uri.parse(ConstantHOST.getLogoffAccountUrl()).buildUpon()
                .appendQueryParameter("platform", platform)
                .appendQueryParameter("traceId", generateLogoffAccountTraceId())
                .build().toString();
        Bundle bundle = new Bundle();
        bundle.putString(KSWebViewActivity.EXTRA_URL, url);
        bundle.putString(KSWebViewActivity.EXTRA_WEBVIEW_PROXY_IMPL, LogoffWebViewProxyImpl.CLASSPATH);
        HashMap<String, String> cookies = WebCookieManager.getDefaultWebCookie();
        // The cookie extra is added only when WebCookieManager returns a map.
        if (cookies != null) {
            bundle.putSerializable(KSWebViewActivity.EXTRA_COOKIES, cookies);
        }
        KSWebViewActivity.start(activity, bundle);
    }

    /**
     * 当前注销会话的 traceId，没有时新建
     */
    public static String generateLogoffAccountTraceId() {
        // isEmpty catches both null and "", so the id is created on first use and reused until
        // reportLogoffClick replaces it.
        if (TextUtils.isEmpty(sTraceId)) {
            sTraceId = UUID.randomUUID().toString();
        }
        return sTraceId;
    }

    /**
     * 注销页面埋点，带上 traceId
     */
    public static void logoffReport(String action, Map<String, Object> params) {
        // A caller's map is written to directly, so traceId is added to that same map. Example:
        // logoffReport("a", null) reports a new map holding only traceId.
        Map<String, Object> reportParams = params == null ? new HashMap<>() : params;
        reportParams.put("traceId", generateLogoffAccountTraceId());
        KSReport.report(action, reportParams);
    }
}
