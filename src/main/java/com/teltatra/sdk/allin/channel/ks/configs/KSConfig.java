/*
 * Holds the settings a game supplies for this channel: the service hosts, app and device identity,
 * channel and environment labels, the Allin option answer and the host's Allin properties. Each
 * setter stores its argument and returns the same instance, so settings can be chained in one
 * expression. Getters return the stored values without copying them. Only the option answer is
 * normalised, with null replaced by a fresh empty JSONObject; every other setter keeps its
 * argument exactly as passed.
 */
package com.teltatra.sdk.allin.channel.ks.configs;

import java.util.Properties;

import org.json.JSONObject;

/**
 * 游戏传入的 KS 渠道配置：各接口 Host、应用信息，以及 Allin option 接口的应答。
 * Fluent settings holder passed to KSSDK.init; every setter returns this so calls can be chained.
 * Strings start empty, never null; the option answer starts as an empty object.
 */
public class KSConfig {

    /**
     * 游戏中心 Host（登录、游客、用户信息、绑定等接口）
     */
    private String host = "";
    /**
     * H5 页面 Host（用户中心、多账号管理、注销等页面）
     */
    private String hostH5 = "";
    /**
     * 支付 Host
     */
    private String hostPay = "";
    /**
     * 隐私协议页面 Host
     */
    private String hostPrivacy = "";
    /**
     * These three hosts start as empty strings like the commented hosts above, and they are read
     * back only through their getters below.
     */
    private String hostBlackTagQuickLogin = "";
    private String hostKwaiQuickLogin = "";
    private String hostOauth = "";
    /**
     * 账号中心（passport）Host
     */
    private String hostPassport = "";

    /**
     * 应用 Id
     */
    private String appId = "";
    /**
     * 设备 Id
     */
    private String deviceId = "";
    /**
     * 渠道名，例如 "ks"；自动登录缓存文件以它为前缀
     */
    private String channel = "ks";
    /**
     * 渠道 SDK 版本号
     */
    private String channelVersion = "";
    /**
     * 应用包的发行市场渠道
     */
    private String publishAppMarketChannel = "";
    /**
     * 运行环境，"online" 为线上
     */
    private String env = "online";
    /**
     * 账号中心服务 Id
     */
    private String passportSid = "";
    /**
     * 短信验证码类型
     */
    private String smsType = "";
    /**
     * 是否强制使用 KS 防沉迷限制（OPPO 登录时用户中心展示实名入口）
     */
    private boolean forceUseKSLimit;
    /**
     * Allin option 接口的应答（登录方式开关与排序、游客支付提示等）
     */
    private JSONObject allinOption = new JSONObject();
    /**
     * 宿主的 Allin 配置文件内容，可为空
     */
    private Properties allinProperties;

    public String getHost() {
        return host;
    }

    /**
     * Returns this rather than void, so calls such as setHost(a).setHostH5(b) chain. The value is
     * stored unchanged, with no trimming and no handling of a trailing slash.
     */
    public KSConfig setHost(String host) {
        this.host = host;
        return this;
    }

    public String getHostH5() {
        return hostH5;
    }

    public KSConfig setHostH5(String hostH5) {
        this.hostH5 = hostH5;
        return this;
    }

    public String getHostPay() {
        return hostPay;
    }

    public KSConfig setHostPay(String hostPay) {
        this.hostPay = hostPay;
        return this;
    }

    public String getHostPrivacy() {
        return hostPrivacy;
    }

    public KSConfig setHostPrivacy(String hostPrivacy) {
        this.hostPrivacy = hostPrivacy;
        return this;
    }

    public String getHostBlackTagQuickLogin() {
        return hostBlackTagQuickLogin;
    }

    public KSConfig setHostBlackTagQuickLogin(String hostBlackTagQuickLogin) {
        this.hostBlackTagQuickLogin = hostBlackTagQuickLogin;
        return this;
    }

    public String getHostKwaiQuickLogin() {
        return hostKwaiQuickLogin;
    }

    public KSConfig setHostKwaiQuickLogin(String hostKwaiQuickLogin) {
        this.hostKwaiQuickLogin = hostKwaiQuickLogin;
        return this;
    }

    public String getHostOauth() {
        return hostOauth;
    }

    public KSConfig setHostOauth(String hostOauth) {
        this.hostOauth = hostOauth;
        return this;
    }

    public String getHostPassport() {
        return hostPassport;
    }

    public KSConfig setHostPassport(String hostPassport) {
        this.hostPassport = hostPassport;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public KSConfig setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public KSConfig setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * Replaces the "ks" default; passing null or "" here drops that default rather than falling
     * back to it.
     */
    public KSConfig setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public String getChannelVersion() {
        return channelVersion;
    }

    public KSConfig setChannelVersion(String channelVersion) {
        this.channelVersion = channelVersion;
        return this;
    }

    public String getPublishAppMarketChannel() {
        return publishAppMarketChannel;
    }

    public KSConfig setPublishAppMarketChannel(String publishAppMarketChannel) {
        this.publishAppMarketChannel = publishAppMarketChannel;
        return this;
    }

    public String getEnv() {
        return env;
    }

    /**
     * Replaces the "online" default; any string is accepted and is not checked against a known
     * set.
     */
    public KSConfig setEnv(String env) {
        this.env = env;
        return this;
    }

    public String getPassportSid() {
        return passportSid;
    }

    public KSConfig setPassportSid(String passportSid) {
        this.passportSid = passportSid;
        return this;
    }

    public String getSmsType() {
        return smsType;
    }

    public KSConfig setSmsType(String smsType) {
        this.smsType = smsType;
        return this;
    }

    /**
     * False until setForceUseKSLimit(true) is called, because the field has no initialiser.
     */
    public boolean isForceUseKSLimit() {
        return forceUseKSLimit;
    }

    public KSConfig setForceUseKSLimit(boolean forceUseKSLimit) {
        this.forceUseKSLimit = forceUseKSLimit;
        return this;
    }

    /**
     * Never null: a null answer is kept as an empty object.
     */
    public JSONObject getAllinOption() {
        // Returns the stored instance itself, so a caller that puts into it changes this config.
        return allinOption;
    }

    public KSConfig setAllinOption(JSONObject allinOption) {
        // Example: setAllinOption(null) stores new JSONObject(), so
        // getAllinOption().optBoolean(key) yields false instead of throwing. A non-null object is
        // kept by reference, not copied.
        this.allinOption = allinOption == null ? new JSONObject() : allinOption;
        return this;
    }

    /**
     * Null until setAllinProperties is called, because unlike the strings this field has no
     * initialiser; callers must check it before reading.
     */
    public Properties getAllinProperties() {
        return allinProperties;
    }

    public KSConfig setAllinProperties(Properties allinProperties) {
        // Stored as given, null included, and the Properties object is not copied.
        this.allinProperties = allinProperties;
        return this;
    }
}
