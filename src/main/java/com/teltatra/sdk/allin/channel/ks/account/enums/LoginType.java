/*
 * Login methods, each carrying a numeric string code, a platform tag and a coarse type; the type
 * is what the display manager matches against game-specified lists and the main login stack, and
 * several entries share the same type.
 */
package com.teltatra.sdk.allin.channel.ks.account.enums;

public enum LoginType {
    UNKNOWN("-1", "unknown", "unknown"),
    AUTO("0", "auto", "auto"),
    APP("1", "ks", "ks"),
    VISITOR("2", "ks_game_cloud", "visitor"),
    HISTORY("4", "history", "history"),
    WECHAT("5", "wechat", "wechat"),
    QQ("6", "qq", "qq"),
    @Deprecated
    BLACK_TAG_QUICK_LOGIN("8", "passport", "phone"),
    @Deprecated
    BLACK_TAG("9", "passport", "phone"),
    QRCODE("10", "qrcode", "qrcode"),
    TapTap("15", "taptap", "taptap"),
    MORE("17", "more", "more"),
    PHONE_QUICK_CLICK("18", "game_cloud_passport", "phone"),
    PHONE_VERIFICATION_CODE("19", "game_cloud_passport", "phone"),
    USERNAME("20", "game_cloud_passport", "username"),
    OPPO("22", "game_cloud_passport", "oppo"),
    PHONE_PASSWORD("23", "game_cloud_passport", "phone"),

    USERNAME_PHONE("24", "game_cloud_passport", "username"),   //账号输入手机号场景
    ;

    private String value;
    private String platform;
    private String type;

    LoginType(String value, String platform, String type) {
        this.value = value;
        this.platform = platform;
        this.type = type;
    }

    public String value() {
        return value;
    }

    public String platform() {
        return platform;
    }

    /**
     * Not unique: PHONE_QUICK_CLICK, PHONE_VERIFICATION_CODE and PHONE_PASSWORD all return phone,
     * and USERNAME and USERNAME_PHONE both return username, so type-based matching treats them as
     * one.
     */
    public String type() {
        return type;
    }
}
