package com.teltatra.sdk.allin.standin;

import org.json.JSONObject;

import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiPredicate;
import java.util.regex.Pattern;

/**
 * Stand-in of the game centre's real-name certification (not the real service, which checks the
 * identity against the national register), installed on a {@link StandInServer}. The QR scan
 * login that the user centre starts is answered by {@link LoginWaysPaths} (/game/qrcode/*). Every
 * answer ({result, error_msg}) is computed from what the request sent:
 * <ul>
 *     <li>POST /game/certificate/verify {id_number, real_name} with cookies app_id, game_id and
 *     game_token: needs a signed-in player, else {@link #CODE_NOT_SIGNED_IN}; an ID number that is
 *     not a valid 18-digit resident ID (birth date, check digit) is refused with
 *     {@link #CODE_ID_NUMBER_INVALID}, a name that is not 2-20 Chinese characters (with "·") with
 *     {@link #CODE_REAL_NAME_INVALID}; a player certified as another person gets
 *     {@link #CODE_ALREADY_CERTIFIED}. Otherwise the player is certified (result 1).</li>
 *     <li>POST /game/certificate/verify/alipay?auth_code with the same cookies: an auth code that
 *     the Alipay stand-in (com.alipay.sdk.app.AuthTask) issues ("auth-" + target id) certifies the
 *     player; any other one is refused with {@link #CODE_ALIPAY_AUTH_INVALID}.</li>
 * </ul>
 */
public final class UserCenterPaths {

    public static final String PATH_CERTIFICATE_VERIFY = "/game/certificate/verify";
    public static final String PATH_CERTIFICATE_VERIFY_ALIPAY = "/game/certificate/verify/alipay";

    public static final int CODE_NOT_SIGNED_IN = 100401101;
    public static final int CODE_ID_NUMBER_INVALID = 100401102;
    public static final int CODE_REAL_NAME_INVALID = 100401103;
    public static final int CODE_ALREADY_CERTIFIED = 100401104;
    public static final int CODE_ALIPAY_AUTH_INVALID = 100401105;

    private static final Pattern ID_NUMBER = Pattern.compile("^\\d{17}[\\dX]$");
    private static final Pattern REAL_NAME = Pattern.compile("^[\\u4e00-\\u9fa5][\\u4e00-\\u9fa5·]{1,19}$");
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_DIGITS = "10X98765432";

    /** app id + "/" + game id -> the identity ("name/id number" or "alipay/auth code") certified. */
    private final Map<String, String> mCertified = new ConcurrentHashMap<>();
    private volatile BiPredicate<String, String> mSignedIn = (gameId, gameToken) -> false;

    private UserCenterPaths() {
    }

    public static UserCenterPaths install(StandInServer server) {
        UserCenterPaths paths = new UserCenterPaths();
        server.route(PATH_CERTIFICATE_VERIFY, paths::verify);
        server.route(PATH_CERTIFICATE_VERIFY_ALIPAY, paths::verifyAlipay);
        return paths;
    }

    /**
     * The players another stand-in signed in, e.g. the account server's
     * {@code (gameId, gameToken) -> accounts.checkGameToken(gameId, gameToken) != null}.
     */
    public UserCenterPaths acceptSignedIn(BiPredicate<String, String> signedIn) {
        mSignedIn = signedIn;
        return this;
    }

    private static StandInServer.Response answer(int code, String message) throws Exception {
        return StandInServer.Response.json(new JSONObject().put("result", code).put("error_msg", message));
    }

    /** The player's key when the cookies carry a signed-in player of an app, else null. */
    private String player(StandInServer.Request request) {
        String appId = request.cookies.get("app_id");
        String gameId = request.cookies.get("game_id");
        if (appId == null || appId.isEmpty() || !mSignedIn.test(gameId, request.cookies.get("game_token"))) {
            return null;
        }
        return appId + "/" + gameId;
    }

    private StandInServer.Response verify(StandInServer.Request request) throws Exception {
        String player = player(request);
        if (player == null) {
            return answer(CODE_NOT_SIGNED_IN, "登录态无效");
        }
        String idNumber = request.params.get("id_number");
        String name = request.params.get("real_name");
        if (!isResidentId(idNumber)) {
            return answer(CODE_ID_NUMBER_INVALID, "身份证号码有误");
        }
        if (name == null || !REAL_NAME.matcher(name).matches()) {
            return answer(CODE_REAL_NAME_INVALID, "姓名有误");
        }
        return certify(player, name + "/" + idNumber);
    }

    private StandInServer.Response verifyAlipay(StandInServer.Request request) throws Exception {
        String player = player(request);
        if (player == null) {
            return answer(CODE_NOT_SIGNED_IN, "登录态无效");
        }
        String authCode = request.query.get("auth_code");
        if (authCode == null || !authCode.startsWith("auth-") || authCode.length() == "auth-".length()) {
            return answer(CODE_ALIPAY_AUTH_INVALID, "支付宝授权无效");
        }
        return certify(player, "alipay/" + authCode);
    }

    private StandInServer.Response certify(String player, String identity) throws Exception {
        String before = mCertified.putIfAbsent(player, identity);
        if (before != null && !before.equals(identity)) {
            return answer(CODE_ALREADY_CERTIFIED, "该账号已实名认证");
        }
        return answer(1, "");
    }

    /** 18 characters, a real birth date not in the future, and the GB 11643 check digit. */
    private static boolean isResidentId(String id) {
        if (id == null || !ID_NUMBER.matcher(id).matches()) {
            return false;
        }
        int year = Integer.parseInt(id.substring(6, 10));
        int month = Integer.parseInt(id.substring(10, 12));
        int day = Integer.parseInt(id.substring(12, 14));
        Calendar birth = Calendar.getInstance();
        birth.setLenient(false);
        try {
            birth.clear();
            birth.set(year, month - 1, day);
            birth.getTimeInMillis();
        } catch (IllegalArgumentException e) {
            return false;
        }
        if (year < 1900 || birth.after(Calendar.getInstance())) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return ID_CHECK_DIGITS.charAt(sum % 11) == id.charAt(17);
    }
}
