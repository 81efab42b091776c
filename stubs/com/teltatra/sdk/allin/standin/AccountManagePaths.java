package com.teltatra.sdk.allin.standin;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

/**
 * Stand-in of the SDK's account-management and passport servers (not the real services),
 * installed on a {@link StandInServer} next to {@link AccountPaths}, whose accounts and game
 * sessions it works on. Every answer is computed from what the request sent:
 * <ul>
 *     <li>POST /game/bind?platform&amp;app_id&amp;game_id&amp;game_token, JSON body of sign-in
 *     tokens: binds the user a token stands for (a passport token from the SMS login for
 *     game_cloud_passport, a token trusted through {@link #trustToken} for the others). Refused:
 *     an unknown platform, a platform already bound, a user bound to another account.</li>
 *     <li>POST /game/unbind?platform&amp;app_id&amp;game_id&amp;game_token: refused when the
 *     platform is not bound, or when it is the account's last way to sign in.</li>
 *     <li>GET /game/user_info: {@link AccountPaths}' answer plus passport_user_info (user name,
 *     masked phone) when the account has a passport user.</li>
 *     <li>POST /game/logoff (the logoff page's call, session in the cookies): the account is marked
 *     logged off, which the login-time check (GET /game/logoff/status) then reports.</li>
 *     <li>GET /game/game-cloud-passport/token (session in the cookies, else the session the sending
 *     device started last, as the SDK sends only its default headers): the passport uid and a new
 *     passport token of the account's passport user, empty data when it has none.</li>
 *     <li>Passport: POST /passport/api/sms/verify-code/send {countryCode, phoneNumber, type} sends
 *     a new 6-digit code (read by the player's phone: {@link #lastSmsCode});
 *     POST /passport/api/account/login/sms-code {countryCode, phoneNumber, code} signs the phone's
 *     passport user in (creating it on first use) and gives data.passportToken, which the
 *     game-centre login then accepts; POST /passport/api/account/management/bind/phone-number
 *     (headers passport-uid, passport-token; countryCode, phoneNumber, code) binds the phone to that
 *     passport user.</li>
 *     <li>Pages on the H5 host: /account/logoff (the logoff page) and /passport/account (the
 *     passport account page), small HTML pages that call the paths above and the SDK's bridges.</li>
 * </ul>
 */
public final class AccountManagePaths {

    public static final String PATH_BIND = "/game/bind";
    public static final String PATH_UNBIND = "/game/unbind";
    public static final String PATH_LOGOFF = "/game/logoff";
    public static final String PATH_PASSPORT_TOKEN = "/game/game-cloud-passport/token";
    public static final String PATH_SMS_SEND = "/passport/api/sms/verify-code/send";
    public static final String PATH_SMS_LOGIN = "/passport/api/account/login/sms-code";
    public static final String PATH_BIND_PHONE = "/passport/api/account/management/bind/phone-number";
    public static final String PAGE_LOGOFF = "/account/logoff";
    public static final String PAGE_PASSPORT_ACCOUNT = "/passport/account";

    public static final int CODE_PLATFORM_UNSUPPORTED = 100202001;
    public static final int CODE_ALREADY_BOUND = 100202002;
    public static final int CODE_NOT_BOUND = 100202003;
    public static final int CODE_LAST_WAY = 100202004;
    public static final int CODE_BOUND_ELSEWHERE = 100202005;
    public static final int CODE_PHONE_INVALID = 100301001;
    public static final int CODE_SMS_CODE_WRONG = 100301002;
    public static final int CODE_PASSPORT_TOKEN_INVALID = 100301003;

    /** Platform of passport (phone / username) accounts, as the channel names it. */
    public static final String PLATFORM_PASSPORT = "game_cloud_passport";

    private static final Set<String> BINDABLE = new HashSet<>(Arrays.asList("ks", "wechat", "qq", "taptap", PLATFORM_PASSPORT));
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final long CODE_VALID_MILLIS = 5 * 60 * 1000L;

    /** One passport (account centre) user. */
    private static final class PassportUser {
        final String uid;
        volatile String phone;
        volatile String token;

        PassportUser(String uid, String phone) {
            this.uid = uid;
            this.phone = phone;
        }
    }

    private final AccountPaths mAccounts;
    private final StandInServer.Handler mBaseUserInfo;
    private final Random mRandom = new Random();
    private final AtomicLong mNextUid = new AtomicLong(7000001);
    /** phone to the last code sent and its time. */
    private final Map<String, String[]> mSmsCodes = new ConcurrentHashMap<>();
    private final Map<String, PassportUser> mPassportByUid = new ConcurrentHashMap<>();
    /** platform + "/" + token to the user key it stands for. */
    private final Map<String, String> mTrustedTokens = new ConcurrentHashMap<>();
    /** app id + "/" + platform + "/" + user key to the game id it is bound to. */
    private final Map<String, String> mBoundGameIds = new ConcurrentHashMap<>();
    /** game id to the uid of its passport user, for passports bound after sign-in. */
    private final Map<String, String> mPassportOfGame = new ConcurrentHashMap<>();

    private AccountManagePaths(AccountPaths accounts, StandInServer.Handler baseUserInfo) {
        mAccounts = accounts;
        mBaseUserInfo = baseUserInfo;
    }

    /** Installs the paths; {@link AccountPaths} must already be installed on the server. */
    public static AccountManagePaths install(StandInServer server, AccountPaths accounts) {
        StandInServer.Handler baseUserInfo = server.handler(AccountPaths.PATH_USER_INFO);
        if (baseUserInfo == null) {
            throw new IllegalStateException("AccountPaths first");
        }
        AccountManagePaths paths = new AccountManagePaths(accounts, baseUserInfo);
        server.route(PATH_BIND, paths::bind);
        server.route(PATH_UNBIND, paths::unbind);
        server.route(AccountPaths.PATH_USER_INFO, paths::userInfo);
        server.route(PATH_LOGOFF, paths::logoff);
        server.route(PATH_PASSPORT_TOKEN, paths::passportToken);
        server.route(PATH_SMS_SEND, paths::sendSms);
        server.route(PATH_SMS_LOGIN, paths::smsLogin);
        server.route(PATH_BIND_PHONE, paths::bindPhone);
        server.route(PAGE_LOGOFF, paths::logoffPage);
        server.route(PAGE_PASSPORT_ACCOUNT, paths::passportPage);
        return paths;
    }

    /**
     * For the areas that issue third-party sign-in tokens: from now on this token stands for the
     * user userKey of the platform, for binding and for the game-centre login.
     */
    public void trustToken(String platform, String token, String userKey) {
        mTrustedTokens.put(platform + "/" + token, userKey);
        mAccounts.trustToken(platform, token, userKey);
    }

    /** The last code sent to this phone, as the player's phone shows it; null when none. */
    public String lastSmsCode(String phone) {
        String[] sent = mSmsCodes.get(phone);
        return sent == null ? null : sent[0];
    }

    private static StandInServer.Response ok(JSONObject answer) throws Exception {
        return StandInServer.Response.json(answer.put("result", 1).put("error_msg", ""));
    }

    private static StandInServer.Response refuse(int code, String message) throws Exception {
        return StandInServer.Response.json(new JSONObject().put("result", code).put("error_msg", message));
    }

    /** The passport server's own field names: result, errorMsg, data. */
    private static StandInServer.Response passport(int code, String message, JSONObject data) throws Exception {
        JSONObject answer = new JSONObject().put("result", code).put("errorMsg", message);
        return StandInServer.Response.json(data == null ? answer : answer.put("data", data));
    }

    private static String mask(String phone) {
        return phone == null || phone.length() != 11 ? "" : phone.substring(0, 3) + "****" + phone.substring(7);
    }

    /** The session's account when app_id, game_id and game_token (query, body or cookies) fit. */
    private AccountPaths.Account session(StandInServer.Request request) {
        AccountPaths.Account account = mAccounts.checkGameToken(request.get("game_id"), request.get("game_token"));
        return account != null && account.appId.equals(request.get("app_id")) ? account : null;
    }

    /** The account's passport user: bound to it, or the one it was created with. */
    private PassportUser passportOf(AccountPaths.Account account) {
        String uid = mPassportOfGame.get(account.gameId);
        if (uid == null) {
            uid = account.platformAccounts.get(PLATFORM_PASSPORT);
        }
        return uid == null ? null : mPassportByUid.get(uid);
    }

    private PassportUser passportByPhone(String phone) {
        for (PassportUser user : mPassportByUid.values()) {
            if (phone.equals(user.phone)) {
                return user;
            }
        }
        return null;
    }

    private PassportUser passportByToken(String token) {
        for (PassportUser user : mPassportByUid.values()) {
            if (token != null && token.equals(user.token)) {
                return user;
            }
        }
        return null;
    }

    /** Uses up the phone's code when it is the one last sent and still fresh. */
    private boolean takeSmsCode(String phone, String code) {
        String[] sent = phone == null ? null : mSmsCodes.get(phone);
        if (sent == null || !sent[0].equals(code)
                || System.currentTimeMillis() - Long.parseLong(sent[1]) > CODE_VALID_MILLIS) {
            return false;
        }
        mSmsCodes.remove(phone);
        return true;
    }

    private StandInServer.Response bind(StandInServer.Request request) throws Exception {
        AccountPaths.Account account = session(request);
        if (account == null) {
            return refuse(AccountPaths.CODE_GAME_TOKEN_INVALID, "登录态无效");
        }
        String platform = request.get("platform");
        if (!BINDABLE.contains(platform)) {
            return refuse(CODE_PLATFORM_UNSUPPORTED, "不支持绑定该登录方式");
        }
        if (account.platformAccounts.containsKey(platform)) {
            return refuse(CODE_ALREADY_BOUND, "该登录方式已绑定");
        }
        String userKey = null;
        String nickname = null;
        if (PLATFORM_PASSPORT.equals(platform)) {
            PassportUser user = passportByToken(request.params.get("passportToken"));
            if (user != null) {
                userKey = user.uid;
                nickname = mask(user.phone);
            }
        } else {
            for (String token : request.params.values()) {
                userKey = userKey != null ? userKey : mTrustedTokens.get(platform + "/" + token);
            }
            nickname = userKey;
        }
        if (userKey == null) {
            return refuse(AccountPaths.CODE_AUTH_TOKEN_INVALID, "授权凭证无效");
        }
        String owner = mBoundGameIds.putIfAbsent(account.appId + "/" + platform + "/" + userKey, account.gameId);
        if (owner != null && !owner.equals(account.gameId)) {
            return refuse(CODE_BOUND_ELSEWHERE, "该账号已绑定其他游戏账号");
        }
        account.platformAccounts.put(platform, nickname);
        if (PLATFORM_PASSPORT.equals(platform)) {
            mPassportOfGame.put(account.gameId, userKey);
        }
        return ok(new JSONObject());
    }

    private StandInServer.Response unbind(StandInServer.Request request) throws Exception {
        AccountPaths.Account account = session(request);
        if (account == null) {
            return refuse(AccountPaths.CODE_GAME_TOKEN_INVALID, "登录态无效");
        }
        String platform = request.get("platform");
        if (platform == null || !account.platformAccounts.containsKey(platform)) {
            return refuse(CODE_NOT_BOUND, "该登录方式未绑定");
        }
        if (account.platformAccounts.size() == 1) {
            return refuse(CODE_LAST_WAY, "这是账号唯一的登录方式，不能解除绑定");
        }
        account.platformAccounts.remove(platform);
        mBoundGameIds.entrySet().removeIf(e -> e.getValue().equals(account.gameId)
                && e.getKey().startsWith(account.appId + "/" + platform + "/"));
        if (PLATFORM_PASSPORT.equals(platform)) {
            mPassportOfGame.remove(account.gameId);
        }
        return ok(new JSONObject());
    }

    private StandInServer.Response userInfo(StandInServer.Request request) throws Exception {
        StandInServer.Response base = mBaseUserInfo.handle(request);
        JSONObject answer = new JSONObject(base.body);
        AccountPaths.Account account = answer.optInt("result") == 1 ? session(request) : null;
        PassportUser user = account == null ? null : passportOf(account);
        if (user == null) {
            return base;
        }
        answer.put("passport_user_info", new JSONObject().put("user_name", "").put("phone_number", mask(user.phone)));
        return StandInServer.Response.json(answer);
    }

    private StandInServer.Response logoff(StandInServer.Request request) throws Exception {
        AccountPaths.Account account = session(request);
        if (account == null) {
            return refuse(AccountPaths.CODE_GAME_TOKEN_INVALID, "登录态无效");
        }
        account.logoffPending = true;
        return ok(new JSONObject());
    }

    private StandInServer.Response passportToken(StandInServer.Request request) throws Exception {
        AccountPaths.Account account = session(request);
        account = account != null ? account : mAccounts.deviceSession(request);
        if (account == null) {
            return passport(AccountPaths.CODE_GAME_TOKEN_INVALID, "登录态无效", null);
        }
        PassportUser user = passportOf(account);
        JSONObject data = new JSONObject();
        if (user != null) {
            user.token = "pt_" + UUID.randomUUID().toString().replace("-", "");
            data.put("passportUid", user.uid).put("passportToken", user.token);
        }
        return passport(1, "", data);
    }

    private StandInServer.Response sendSms(StandInServer.Request request) throws Exception {
        String phone = request.get("phoneNumber");
        if (!"+86".equals(request.get("countryCode")) || phone == null || !PHONE.matcher(phone).matches()) {
            return passport(CODE_PHONE_INVALID, "手机号格式不正确", null);
        }
        String code = String.format("%06d", mRandom.nextInt(1000000));
        mSmsCodes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis())});
        return passport(1, "", null);
    }

    private StandInServer.Response smsLogin(StandInServer.Request request) throws Exception {
        String phone = request.get("phoneNumber");
        if (!takeSmsCode(phone, request.get("code"))) {
            return passport(CODE_SMS_CODE_WRONG, "验证码错误或已过期", null);
        }
        return passport(1, "", passportSignIn(phone));
    }

    /**
     * Signs the phone's passport user in (creating it on first use): a new passport token that the
     * game-centre login accepts. Also for {@link PassportPaths}' sign-ins that need no SMS code.
     */
    public JSONObject passportSignIn(String phone) throws Exception {
        PassportUser user = passportByPhone(phone);
        if (user == null) {
            user = new PassportUser("p" + mNextUid.getAndIncrement(), phone);
            mPassportByUid.put(user.uid, user);
        }
        user.token = "pt_" + UUID.randomUUID().toString().replace("-", "");
        mAccounts.trustToken(PLATFORM_PASSPORT, user.token, user.uid);
        return new JSONObject().put("passportToken", user.token).put("passportUid", user.uid);
    }

    private StandInServer.Response bindPhone(StandInServer.Request request) throws Exception {
        PassportUser user = mPassportByUid.get(String.valueOf(request.headers.get("passport-uid")));
        if (user == null || user.token == null || !user.token.equals(request.headers.get("passport-token"))) {
            return refuse(CODE_PASSPORT_TOKEN_INVALID, "通行证登录态无效");
        }
        String phone = request.get("phoneNumber");
        PassportUser owner = phone == null ? null : passportByPhone(phone);
        if (owner != null && owner != user) {
            return refuse(CODE_BOUND_ELSEWHERE, "该手机号已绑定其他通行证");
        }
        if (!takeSmsCode(phone, request.get("code"))) {
            return refuse(CODE_SMS_CODE_WRONG, "验证码错误或已过期");
        }
        user.phone = phone;
        return ok(new JSONObject());
    }

    private static StandInServer.Response html(String title, String body) {
        return new StandInServer.Response(200, "<!doctype html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body>" + body + "</body></html>", "text/html; charset=utf-8");
    }

    /** The logoff page: confirming logs the account off here, then tells the SDK. */
    private StandInServer.Response logoffPage(StandInServer.Request request) throws Exception {
        AccountPaths.Account account = session(request);
        if (account == null) {
            return html("账号注销", "<p>登录态无效，请重新登录后再注销。</p>");
        }
        return html("账号注销", "<p>注销游戏账号 " + account.gameId + "（" + request.get("platform")
                + "）后，账号数据将被删除且不可恢复。</p>"
                + "<button onclick=\"fetch('" + PATH_LOGOFF + "',{method:'POST',credentials:'include'})"
                + ".then(r=>r.json()).then(j=>{if(j.result==1){location.href='jsbridge://logoutAccountResult';}"
                + "else{alert(j.error_msg);}})\">确认注销</button>"
                + "<a href=\"jsbridge://finish\">取消</a>");
    }

    private static final String BIND_PHONE_SCRIPT = "<script>function bindPhoneCallback(){location.reload();}</script>";

    /** The passport account page: the bound phone, and a button that asks the SDK to bind one. */
    private StandInServer.Response passportPage(StandInServer.Request request) throws Exception {
        AccountPaths.Account account = session(request);
        PassportUser user = account == null ? null : passportOf(account);
        if (user != null && user.phone != null) {
            return html("星帆通行证", "<p>已绑定手机号 " + mask(user.phone) + "</p>" + BIND_PHONE_SCRIPT
                    + "<button onclick=\"location.href='jsbridge://showBindPhoneDialog'\">更换手机号</button>");
        }
        return html("星帆通行证", "<p>未绑定手机号</p>" + BIND_PHONE_SCRIPT
                + "<button onclick=\"location.href='jsbridge://showBindPhoneDialog'\">绑定手机号</button>");
    }
}
