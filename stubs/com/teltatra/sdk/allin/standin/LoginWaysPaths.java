package com.teltatra.sdk.allin.standin;

import org.json.JSONObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

/**
 * Stand-in of the servers behind the other login ways (not the real services), installed on a
 * {@link StandInServer} after {@link AccountManagePaths}. Every answer is computed from what the
 * request sent and the users made here:
 * <ul>
 *     <li>Passport username users (answers {result, errorMsg, data}): POST
 *     /passport/api/account/register/username-password {username, password} refuses a user name or
 *     password outside the rules and a taken name, else creates the user; POST
 *     /passport/api/account/login/username-password {username, password} refuses an unknown name
 *     or a wrong password. Both sign the user in: data{passportToken, passportUid, type 0}; the
 *     game-centre login (game_cloud_passport) then accepts the token, and a new game-centre account
 *     of the user is named by the registered user name. These users have no bound
 *     phone, so the new-device check (type 1) never comes up.</li>
 *     <li>Outside sign-in servers (QQ, WeChat, Kwai, TapTap, OPPO) for the plug-in stand-ins: POST
 *     /standin/oauth/authorize {provider, user} gives a new token that the game centre's login and
 *     bind of the provider's platform then accept for that user.</li>
 *     <li>QR-code login: POST /game/qrcode/create {app_id} gives a qr_token that lives
 *     {@link #QR_LIFETIME_MILLIS}; POST /game/qrcode/confirm {app_id, qr_token, game_id,
 *     game_token} (the scanning device, signed in) hands its account to the code; POST
 *     /game/qrcode/status {app_id, qr_token} answers status 0 (waiting) or, once, status 1 with
 *     login: the account's new game session on the device that shows the code; the scanning
 *     device stays signed in. Unknown, expired or used codes are refused.</li>
 * </ul>
 */
public final class LoginWaysPaths {

    public static final String PATH_USERNAME_REGISTER = "/passport/api/account/register/username-password";
    public static final String PATH_USERNAME_LOGIN = "/passport/api/account/login/username-password";
    public static final String PATH_OAUTH_AUTHORIZE = "/standin/oauth/authorize";
    public static final String PATH_QRCODE_CREATE = "/game/qrcode/create";
    public static final String PATH_QRCODE_CONFIRM = "/game/qrcode/confirm";
    public static final String PATH_QRCODE_STATUS = "/game/qrcode/status";

    public static final int CODE_USERNAME_INVALID = 100301101;
    public static final int CODE_PASSWORD_INVALID = 100301102;
    public static final int CODE_USERNAME_TAKEN = 100301103;
    public static final int CODE_USERNAME_OR_PASSWORD_WRONG = 100301104;
    public static final int CODE_PROVIDER_UNKNOWN = 100301105;
    public static final int CODE_QRCODE_INVALID = 100201150;

    public static final int QR_WAITING = 0;
    public static final int QR_CONFIRMED = 1;
    public static final long QR_LIFETIME_MILLIS = 120_000;

    private static final Pattern USER_NAME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9]{5,15}$");
    private static final Pattern PASSWORD = Pattern.compile("^[a-zA-Z0-9]{6,16}$");
    /** Outside provider to the game-centre platform its tokens sign in to. */
    private static final Map<String, String> PLATFORMS = new ConcurrentHashMap<>();

    static {
        PLATFORMS.put("qq", "qq");
        PLATFORMS.put("wechat", "wechat");
        PLATFORMS.put("kwai", "ks");
        PLATFORMS.put("taptap", "taptap");
        PLATFORMS.put("oppo", AccountManagePaths.PLATFORM_PASSPORT);
    }

    /** One QR code: its app, when it was made, and the account a device confirmed for it. */
    private static final class QrCode {
        final String appId;
        final long created = System.currentTimeMillis();
        volatile AccountPaths.Account login;

        QrCode(String appId) {
            this.appId = appId;
        }
    }

    private final AccountPaths mAccounts;
    private final AccountManagePaths mManage;
    private final AtomicLong mNextUid = new AtomicLong(8000001);
    /** user name to {password, passport uid}. */
    private final Map<String, String[]> mUsers = new ConcurrentHashMap<>();
    private final Map<String, QrCode> mQrCodes = new ConcurrentHashMap<>();

    private LoginWaysPaths(AccountPaths accounts, AccountManagePaths manage) {
        mAccounts = accounts;
        mManage = manage;
    }

    public static LoginWaysPaths install(StandInServer server, AccountPaths accounts, AccountManagePaths manage) {
        LoginWaysPaths paths = new LoginWaysPaths(accounts, manage);
        server.route(PATH_USERNAME_REGISTER, paths::register);
        server.route(PATH_USERNAME_LOGIN, paths::login);
        server.route(PATH_OAUTH_AUTHORIZE, paths::authorize);
        server.route(PATH_QRCODE_CREATE, paths::createQrCode);
        server.route(PATH_QRCODE_CONFIRM, paths::confirmQrCode);
        server.route(PATH_QRCODE_STATUS, paths::qrCodeStatus);
        return paths;
    }

    private static String newToken(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "");
    }

    /** The passport server's own field names: result, errorMsg, data. */
    private static StandInServer.Response passport(int code, String message, JSONObject data) throws Exception {
        JSONObject answer = new JSONObject().put("result", code).put("errorMsg", message);
        return StandInServer.Response.json(data == null ? answer : answer.put("data", data));
    }

    private static StandInServer.Response refuse(int code, String message) throws Exception {
        return StandInServer.Response.json(new JSONObject().put("result", code).put("error_msg", message));
    }

    private StandInServer.Response register(StandInServer.Request request) throws Exception {
        String username = request.get("username");
        String password = request.get("password");
        if (username == null || !USER_NAME.matcher(username).matches()) {
            return passport(CODE_USERNAME_INVALID, "账号需以字母开头，由 6-16 位字母或数字组成", null);
        }
        if (password == null || !PASSWORD.matcher(password).matches()) {
            return passport(CODE_PASSWORD_INVALID, "密码需由 6-16 位字母或数字组成", null);
        }
        // putIfAbsent makes the name check and the insert one step, so two registrations of one
        // name cannot both succeed; the uid counter still advances for a refused name.
        if (mUsers.putIfAbsent(username, new String[]{password, "n" + mNextUid.getAndIncrement()}) != null) {
            return passport(CODE_USERNAME_TAKEN, "该账号已被注册", null);
        }
        return passport(1, "", signIn(username));
    }

    private StandInServer.Response login(StandInServer.Request request) throws Exception {
        String[] user = mUsers.get(String.valueOf(request.get("username")));
        if (user == null || !user[0].equals(request.get("password"))) {
            return passport(CODE_USERNAME_OR_PASSWORD_WRONG, "账号或密码错误", null);
        }
        return passport(1, "", signIn(request.get("username")));
    }

    /** A new passport token of the user name's passport user, which the game-centre login accepts. */
    private JSONObject signIn(String username) throws Exception {
        String uid = mUsers.get(username)[1];
        String token = newToken("pt_");
        mAccounts.trustToken(AccountManagePaths.PLATFORM_PASSPORT, token, uid, username);
        return new JSONObject().put("passportToken", token).put("passportUid", uid).put("type", 0);
    }

    private StandInServer.Response authorize(StandInServer.Request request) throws Exception {
        String provider = String.valueOf(request.get("provider"));
        String user = request.get("user");
        String platform = PLATFORMS.get(provider);
        if (platform == null || user == null || user.isEmpty()) {
            return refuse(CODE_PROVIDER_UNKNOWN, "未知的授权方或用户");
        }
        String token = newToken(provider + "_");
        // OPPO accounts sign in as passport users; the prefix keeps them apart from other ones.
        mManage.trustToken(platform, token, "oppo".equals(provider) ? "oppo/" + user : user);
        return StandInServer.Response.json(new JSONObject().put("result", 1).put("token", token));
    }

    /** The QR code when it exists, is the app's and has not expired; else null. */
    private QrCode qrCode(StandInServer.Request request) {
        QrCode code = mQrCodes.get(String.valueOf(request.get("qr_token")));
        if (code == null || !code.appId.equals(request.get("app_id"))
                || System.currentTimeMillis() - code.created > QR_LIFETIME_MILLIS) {
            return null;
        }
        return code;
    }

    private StandInServer.Response createQrCode(StandInServer.Request request) throws Exception {
        String appId = request.get("app_id");
        if (appId == null || appId.isEmpty()) {
            return refuse(AccountPaths.CODE_APP_ID_MISSING, "app_id 不能为空");
        }
        String qrToken = newToken("qr_");
        mQrCodes.put(qrToken, new QrCode(appId));
        return StandInServer.Response.json(new JSONObject().put("result", 1).put("qr_token", qrToken)
                .put("status", QR_WAITING));
    }

    private StandInServer.Response confirmQrCode(StandInServer.Request request) throws Exception {
        AccountPaths.Account account = mAccounts.checkGameToken(request.get("game_id"), request.get("game_token"));
        if (account == null || !account.appId.equals(request.get("app_id"))) {
            return refuse(AccountPaths.CODE_GAME_TOKEN_INVALID, "登录态无效");
        }
        QrCode code = qrCode(request);
        if (code == null || code.login != null) {
            return refuse(CODE_QRCODE_INVALID, "二维码已失效");
        }
        code.login = account;
        return StandInServer.Response.json(new JSONObject().put("result", 1).put("error_msg", ""));
    }

    private StandInServer.Response qrCodeStatus(StandInServer.Request request) throws Exception {
        QrCode code = qrCode(request);
        if (code == null) {
            return refuse(CODE_QRCODE_INVALID, "二维码已失效");
        }
        if (code.login == null) {
            return StandInServer.Response.json(new JSONObject().put("result", 1).put("status", QR_WAITING));
        }
        // The code is removed before the session is started, so the confirmed account is handed
        // out only once; any later call with this qr_token finds nothing and is refused.
        mQrCodes.remove(request.get("qr_token"));
        return StandInServer.Response.json(new JSONObject().put("result", 1).put("status", QR_CONFIRMED)
                .put("login", mAccounts.startSession(code.login, request)));
    }
}
