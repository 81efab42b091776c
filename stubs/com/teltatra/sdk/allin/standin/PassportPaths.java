package com.teltatra.sdk.allin.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Stand-in of the passport (account centre) server's phone sign-in paths (not the real service),
 * installed on a {@link StandInServer} after {@link AccountManagePaths}, whose passport users, SMS
 * codes ({@link AccountManagePaths#lastSmsCode} is the player's phone) and sms-code login it
 * builds on. A phone's passport user has a password when {@link #setPasswordForTest} gave it one.
 * Answers: {result, errorMsg, data{passportToken, passportUid}}; result 1 is success.
 * <ul>
 *     <li>POST /passport/api/account/login/pre-process {countryCode, phoneNumber,
 *     supportLoginPreProcessTypes}: data.loginPreProcessType 2 (password) when 2 is supported, the
 *     phone has a password and this device (header device-id) signed in to it before; 3 (new
 *     device: a code is sent) when it has a password but the device is new; else 1 (a code is
 *     sent).</li>
 *     <li>POST /passport/api/account/login/sms-code: {@link AccountManagePaths}' sms-code login;
 *     the device is remembered for the phone when it succeeds.</li>
 *     <li>POST /passport/api/sms/verify-code/send/passport-bind-phone-without-login (header
 *     passport-uid, {type}) and /passport/api/account/login/sms-code/bind-phone (header
 *     passport-uid, {code}): the same for the phone of a passport uid that signed in here.</li>
 *     <li>POST /passport/api/account/login/identity-password {identity (the phone), password}.</li>
 *     <li>POST /passport/api/account/login/mobile-auth/china-mobile {token}, china-unicom
 *     {accessCode}, china-telecom {accessCode, gwAuth}: the operator stand-ins' token of a number
 *     ({@link StandInSim#token}) signs that number in.</li>
 * </ul>
 */
public final class PassportPaths {

    public static final String PATH_PRE_PROCESS = "/passport/api/account/login/pre-process";
    public static final String PATH_SEND_CODE_BY_UID = "/passport/api/sms/verify-code/send/passport-bind-phone-without-login";
    public static final String PATH_SMS_CODE_BY_UID = "/passport/api/account/login/sms-code/bind-phone";
    public static final String PATH_PASSWORD_LOGIN = "/passport/api/account/login/identity-password";
    public static final String PATH_CHINA_MOBILE = "/passport/api/account/login/mobile-auth/china-mobile";
    public static final String PATH_CHINA_UNICOM = "/passport/api/account/login/mobile-auth/china-unicom";
    public static final String PATH_CHINA_TELECOM = "/passport/api/account/login/mobile-auth/china-telecom";

    public static final int CODE_PASSWORD_WRONG = 100301004;
    public static final int CODE_ACCOUNT_NOT_EXIST = 100301005;
    /** The channel clears China Unicom's cached access code on this answer. */
    public static final int CODE_ACCESS_CODE_INVALID = 100201135;
    public static final int CODE_OPERATOR_TOKEN_INVALID = 100201136;

    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    private final AccountManagePaths mManage;
    private final StandInServer.Handler mSendCode;
    private final StandInServer.Handler mSmsCodeLogin;
    private final Map<String, String> mPasswords = new ConcurrentHashMap<>();
    /** phone to the devices that signed in to its passport user. */
    private final Map<String, Set<String>> mDevices = new ConcurrentHashMap<>();
    private final Map<String, String> mPhoneByUid = new ConcurrentHashMap<>();

    private PassportPaths(AccountManagePaths manage, StandInServer.Handler sendCode, StandInServer.Handler smsCodeLogin) {
        mManage = manage;
        mSendCode = sendCode;
        mSmsCodeLogin = smsCodeLogin;
    }

    public static PassportPaths install(StandInServer server, AccountManagePaths manage) {
        StandInServer.Handler sendCode = server.handler(AccountManagePaths.PATH_SMS_SEND);
        StandInServer.Handler smsCodeLogin = server.handler(AccountManagePaths.PATH_SMS_LOGIN);
        if (sendCode == null || smsCodeLogin == null) {
            throw new IllegalStateException("AccountManagePaths first");
        }
        PassportPaths paths = new PassportPaths(manage, sendCode, smsCodeLogin);
        server.route(PATH_PRE_PROCESS, paths::preProcess);
        server.route(AccountManagePaths.PATH_SMS_LOGIN, paths::smsCodeLogin);
        server.route(PATH_SEND_CODE_BY_UID, paths::sendCodeByUid);
        server.route(PATH_SMS_CODE_BY_UID, paths::smsCodeByUid);
        server.route(PATH_PASSWORD_LOGIN, paths::passwordLogin);
        server.route(PATH_CHINA_MOBILE, request -> paths.operatorLogin(request, request.get("token"), false, CODE_OPERATOR_TOKEN_INVALID));
        server.route(PATH_CHINA_UNICOM, request -> paths.operatorLogin(request, request.get("accessCode"), false, CODE_ACCESS_CODE_INVALID));
        server.route(PATH_CHINA_TELECOM, request -> paths.operatorLogin(request, request.get("accessCode"), true, CODE_ACCESS_CODE_INVALID));
        return paths;
    }

    /** Gives the phone's passport user (made on the passport site) a password. */
    public void setPasswordForTest(String phone, String password) {
        mPasswords.put(phone, password);
    }

    private static StandInServer.Response answer(int result, String errorMsg, JSONObject data) throws Exception {
        JSONObject json = new JSONObject().put("result", result).put("errorMsg", errorMsg);
        return StandInServer.Response.json(data == null ? json : json.put("data", data));
    }

    private static boolean succeeded(StandInServer.Response response) throws Exception {
        return response.status == 200 && new JSONObject(response.body).optInt("result") == 1;
    }

    /** Remembers who signed in: the uid's phone, and this device for the phone. */
    private void signedIn(String phone, JSONObject data, StandInServer.Request request) {
        mPhoneByUid.put(data.optString("passportUid"), phone);
        String device = request.headers.get("device-id");
        if (device != null && !device.isEmpty()) {
            mDevices.computeIfAbsent(phone, p -> ConcurrentHashMap.newKeySet()).add(device);
        }
    }

    private StandInServer.Response preProcess(StandInServer.Request request) throws Exception {
        String phone = request.get("phoneNumber");
        JSONArray types = request.json == null ? null : request.json.optJSONArray("supportLoginPreProcessTypes");
        boolean passwordSupported = false;
        for (int i = 0; types != null && i < types.length(); i++) {
            passwordSupported |= types.optInt(i) == 2;
        }
        int type = 1;
        if (passwordSupported && phone != null && mPasswords.containsKey(phone)) {
            Set<String> devices = mDevices.get(phone);
            type = devices != null && devices.contains(request.headers.get("device-id")) ? 2 : 3;
        }
        if (type != 2) {
            StandInServer.Response sent = mSendCode.handle(request);
            if (!succeeded(sent)) {
                return sent;
            }
        }
        return answer(1, "", new JSONObject().put("loginPreProcessType", type));
    }

    private StandInServer.Response smsCodeLogin(StandInServer.Request request) throws Exception {
        StandInServer.Response response = mSmsCodeLogin.handle(request);
        if (succeeded(response)) {
            signedIn(request.get("phoneNumber"), new JSONObject(response.body).getJSONObject("data"), request);
        }
        return response;
    }

    /** The request for the phone of the passport-uid header, or null when the uid is unknown. */
    private StandInServer.Request forUidPhone(StandInServer.Request request) {
        String phone = mPhoneByUid.get(String.valueOf(request.headers.get("passport-uid")));
        if (phone == null) {
            return null;
        }
        StandInServer.Request byPhone = new StandInServer.Request();
        byPhone.method = request.method;
        byPhone.headers.putAll(request.headers);
        byPhone.params.putAll(request.params);
        byPhone.params.put("countryCode", "+86");
        byPhone.params.put("phoneNumber", phone);
        return byPhone;
    }

    private StandInServer.Response sendCodeByUid(StandInServer.Request request) throws Exception {
        StandInServer.Request byPhone = forUidPhone(request);
        return byPhone == null ? answer(CODE_ACCOUNT_NOT_EXIST, "账号不存在", null) : mSendCode.handle(byPhone);
    }

    private StandInServer.Response smsCodeByUid(StandInServer.Request request) throws Exception {
        StandInServer.Request byPhone = forUidPhone(request);
        return byPhone == null ? answer(CODE_ACCOUNT_NOT_EXIST, "账号不存在", null) : smsCodeLogin(byPhone);
    }

    /** Signs the phone's passport user in, as the sms-code login does once the code is right. */
    private StandInServer.Response signIn(String phone, StandInServer.Request request) throws Exception {
        JSONObject data = mManage.passportSignIn(phone);
        signedIn(phone, data, request);
        return answer(1, "", data);
    }

    private StandInServer.Response passwordLogin(StandInServer.Request request) throws Exception {
        String phone = request.get("identity");
        String password = mPasswords.get(String.valueOf(phone));
        if (password == null || !password.equals(request.get("password"))) {
            return answer(CODE_PASSWORD_WRONG, "账号或密码错误", null);
        }
        return signIn(phone, request);
    }

    /** token is StandInSim's token of a number; China Telecom's gwAuth must be that number's too. */
    private StandInServer.Response operatorLogin(StandInServer.Request request, String token, boolean checkGwAuth,
                                                 int refuseCode) throws Exception {
        String prefix = StandInSim.token("");
        String phone = token != null && token.startsWith(prefix) ? token.substring(prefix.length()) : "";
        if (!PHONE.matcher(phone).matches() || (checkGwAuth && !("gw-" + phone).equals(request.get("gwAuth")))) {
            return answer(refuseCode, "一键登录凭证无效", null);
        }
        return signIn(phone, request);
    }
}
