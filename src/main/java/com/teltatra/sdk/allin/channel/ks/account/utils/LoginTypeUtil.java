/*
 * Maps login-type strings and tracking values to LoginType and works out which types are switched
 * on. The panel order is read from the option JSON, cached in MMKV or defaulted. It is then
 * filtered through isTypeAllowed, whose per-type switches come from KSApiProxy and, for oppo, from
 * the union platform. Strings that are unknown map to UNKNOWN but are never allowed, because
 * isTypeAllowed answers false for them.
 */
package com.teltatra.sdk.allin.channel.ks.account.utils;

import android.text.TextUtils;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.utils.MMKVUtils;
import com.teltatra.sdk.allin.channel.ks.account.enums.LoginType;
import com.teltatra.sdk.allin.channel.ks.union.UnionPlatformManager;
import com.teltatra.sdk.allin.channel.ks.utils.KSApiProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

/**
 * 登录方式字符串（LoginType.type()）与枚举的转换，以及后台下发的登录方式开关与面板排序。
 * The panel order comes from option "login_panel_sort" (type strings, first = main entry) and is
 * cached in MMKV; a login type is supported when its option switch is on.
 */
public class LoginTypeUtil {

    private static final String TAG = "LoginTypeUtil";

    public static final String OPTION_LOGIN_PANEL_SORT = "login_panel_sort";

    /**
     * Order used when neither the option nor the cache has one.
     */
    private static final List<String> DEFAULT_PANEL_SORT = Arrays.asList(
            "phone", "visitor", "ks", "wechat", "qq", "taptap", "username", "oppo");

    /**
     * Every type a game can ask for by string, besides the panel entries.
     */
    private static final List<String> ALL_TYPES = Arrays.asList(
            "phone", "visitor", "ks", "wechat", "qq", "taptap", "username", "oppo", "qrcode");

    /**
     * 登录方式字符串转枚举；未知字符串为 UNKNOWN（不为 null）。"phone" 对应验证码登录，
     * 工厂据本机号码决定一键登录还是输入手机号。
     */
    public static LoginType typeStr2LoginType(String loginTypeStr) {
        if (TextUtils.isEmpty(loginTypeStr)) {
            return LoginType.UNKNOWN;
        }
        // Matching is case-insensitive here, so "WeChat" gives WECHAT. supportLoginType checks the
        // allowed set before mapping and that check is exact-case, so "WeChat" is unsupported
        // there.
        switch (loginTypeStr.toLowerCase()) {
            case "phone":
                return LoginType.PHONE_VERIFICATION_CODE;
            case "visitor":
                return LoginType.VISITOR;
            case "ks":
                return LoginType.APP;
            case "wechat":
                return LoginType.WECHAT;
            case "qq":
                return LoginType.QQ;
            case "taptap":
                return LoginType.TapTap;
            case "qrcode":
                return LoginType.QRCODE;
            case "username":
                return LoginType.USERNAME;
            case "oppo":
                return LoginType.OPPO;
            // auto, history and more are mapped here, but isTypeAllowed has no case for them, so
            // supportLoginType and isSupport never accept them.
            case "auto":
                return LoginType.AUTO;
            case "history":
                return LoginType.HISTORY;
            case "more":
                return LoginType.MORE;
            default:
                return LoginType.UNKNOWN;
        }
    }

    /**
     * 埋点值（LoginType.value()，如 "19"）转枚举；未知值为 UNKNOWN
     */
    public static LoginType transformLoginType(String valueCode) {
        // Linear scan in declaration order; the first constant whose value() equals valueCode is
        // returned.
        for (LoginType loginType : LoginType.values()) {
            if (loginType.value().equals(valueCode)) {
                return loginType;
            }
        }
        return LoginType.UNKNOWN;
    }

    /**
     * 支持的登录方式返回其枚举，不支持或未知返回 null
     */
    public static LoginType supportLoginType(String loginTypeStr) {
        // Support is decided by exact-case membership in the allowed set before mapping. Only the
        // nine strings isTypeAllowed knows can be in that set, and each maps to a real type, so a
        // supported string never yields UNKNOWN.
        if (TextUtils.isEmpty(loginTypeStr) || !getSupportLoginTypeStrSet().contains(loginTypeStr)) {
            return null;
        }
        return typeStr2LoginType(loginTypeStr);
    }

    public static boolean isSupport(LoginType loginType) {
        // A null loginType is false; otherwise type() must equal one of the strings isTypeAllowed
        // knows.
        return loginType != null && getSupportLoginTypeStrSet().contains(loginType.type());
    }

    /**
     * 开关打开的登录方式，先按面板顺序，再是不在面板上的（如扫码登录）
     */
    public static Set<String> getSupportLoginTypeStrSet() {
        // LinkedHashSet keeps first-seen order and drops repeats, so panel types keep the panel
        // order and the ALL_TYPES pass only appends allowed types the panel left out, e.g. qrcode.
        Set<String> result = new LinkedHashSet<>();
        for (String type : getAllLoginPanelSort()) {
            if (isTypeAllowed(type)) {
                result.add(type);
            }
        }
        for (String type : ALL_TYPES) {
            if (isTypeAllowed(type)) {
                result.add(type);
            }
        }
        return result;
    }

    /**
     * 面板上展示的登录方式：后台顺序中开关打开的那些
     */
    public static List<String> getSupportedLoginTypesSorted() {
        List<String> result = new ArrayList<>();
        for (String type : getAllLoginPanelSort()) {
            // The contains check drops repeats in the option array: [ks, phone, ks] gives [ks,
            // phone] when both are on.
            if (isTypeAllowed(type) && !result.contains(type)) {
                result.add(type);
            }
        }
        return result;
    }

    /**
     * 后台下发的面板顺序（含未开启的方式）。下发时写入缓存，未下发时读缓存，都没有时用默认顺序。
     */
    public static List<String> getAllLoginPanelSort() {
        // Each call rereads the option; when present it overwrites the cache, so the cache holds
        // the last order the option carried.
        JSONArray sort = KSApiProxy.getAllinOptionJSON().optJSONArray(OPTION_LOGIN_PANEL_SORT);
        if (sort != null) {
            MMKVUtils.saveString(KSApiProxy.GAME_CONFIG_FILE, OPTION_LOGIN_PANEL_SORT, sort.toString());
        } else {
            String cached = MMKVUtils.getString(KSApiProxy.GAME_CONFIG_FILE, OPTION_LOGIN_PANEL_SORT, "");
            if (!TextUtils.isEmpty(cached)) {
                try {
                    // A broken cached string leaves sort null after logging, so the default order
                    // is used instead.
                    sort = new JSONArray(cached);
                } catch (Exception e) {
                    Flog.e(TAG, "cached panel sort broken: " + e.getMessage());
                }
            }
        }
        // A copy is returned because Arrays.asList is fixed-size and shared; callers may change
        // the copy freely.
        if (sort == null) {
            return new ArrayList<>(DEFAULT_PANEL_SORT);
        }
        List<String> result = new ArrayList<>();
        for (int i = 0; i < sort.length(); i++) {
            // Empty entries are skipped; unknown strings are kept here and only dropped later by
            // isTypeAllowed.
            String type = sort.optString(i);
            if (!TextUtils.isEmpty(type)) {
                result.add(type);
            }
        }
        return result;
    }

    /**
     * Switching on a String throws NullPointerException for null, so callers must pass non-null
     * strings; panel entries are non-empty and ALL_TYPES holds literals.
     */
    private static boolean isTypeAllowed(String type) {
        switch (type) {
            case "phone":
                return KSApiProxy.isShowBlackTagLogin();
            case "visitor":
                return KSApiProxy.isTouristAllow();
            case "ks":
                return KSApiProxy.isKwaiAppAllow();
            case "wechat":
                return KSApiProxy.isWXAllow();
            case "qq":
                return KSApiProxy.isQQAllow();
            case "taptap":
                return KSApiProxy.isTapAllow();
            case "qrcode":
                return KSApiProxy.isQrCodeAllow();
            case "username":
                return KSApiProxy.isUsernameAllow();
            case "oppo":
                // OPPO 账号只在 OPPO 融合平台上可用
                return UnionPlatformManager.getInstance().supportUnionPlatform();
            default:
                return false;
        }
    }
}
