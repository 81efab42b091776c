/*
 * Holds the settings a payment run reads: hosts, app and device identifiers, channel and version
 * strings, a debug flag and an optional callback. Each setter returns the same instance so calls
 * can be chained. The constructor fills most string fields with empty strings, but allinPayHost,
 * gatewayPayHost and qrPayUrl stay null until set. The callback lets the host app supply values on
 * demand: KwaiPayManager asks it for the login status before each payment, and KwaiPayReport asks
 * it for a trace id on every report.
 */
package com.teltatra.sdk.allin.plugin.pay;

public class KwaiPayConfig {

    /**
     * 收银台支付Host
     */
    private String allinPayHost;
    /**
     * 网关支付Host
     */
    private String gatewayPayHost;
    /**
     * 二维码支付链接地址
     */
    private String qrPayUrl;
    /**
     * 应用Id
     */
    private String appId;
    /**
     * 设备id
     */
    private String deviceId;
    /**
     * oaid
     */
    private String oaid;
    /**
     * 全局唯一Id
     */
    private String globalId;
    /**
     * 渠道
     */
    private String channel;
    /**
     * 是否是Debug模式
     */
    private boolean debug = false;
    /**
     * Host
     */
    private String host;
    /**
     * AllinSDK自身的版本号
     */
    private String allinSDKVersion;
    /**
     * 不同渠道会有相应的渠道号
     */
    private String channelVersion;

    /**
     * Null unless set. Both readers check for null and fall back: the payment is treated as not
     * logged in, and the trace id is reported as empty.
     */
    private IDynamicParameterListener iDynamicParameterListener;

    /**
     * These eight fields start as empty strings, so their getters return null only if a setter was
     * passed null. The two hosts and the QR link have no default.
     */
    public KwaiPayConfig() {
        this.host = "";
        this.appId = "";
        this.deviceId = "";
        this.oaid = "";
        this.globalId = "";
        this.channel = "";
        this.allinSDKVersion = "";
        this.channelVersion = "";
    }

    /**
     * Debug is off by default and changes only through this setter.
     */
    public KwaiPayConfig setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public String getAllinPayHost() {
        return allinPayHost;
    }

    public KwaiPayConfig setAllinPayHost(String allinPayHost) {
        this.allinPayHost = allinPayHost;
        return this;
    }

    public String getGatewayPayHost() {
        return gatewayPayHost;
    }

    public KwaiPayConfig setGatewayPayHost(String gatewayPayHost) {
        this.gatewayPayHost = gatewayPayHost;
        return this;
    }

    public String getQrPayUrl() {
        return qrPayUrl;
    }

    public KwaiPayConfig setQrPayUrl(String qrPayUrl) {
        this.qrPayUrl = qrPayUrl;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public KwaiPayConfig setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public KwaiPayConfig setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }


    public String getOaid() {
        return oaid;
    }

    public KwaiPayConfig setOaid(String oaid) {
        this.oaid = oaid;
        return this;
    }

    public String getGlobalId() {
        return globalId;
    }

    public KwaiPayConfig setGlobalId(String globalId) {
        this.globalId = globalId;
        return this;
    }

    public String getChannel() {
        return channel;
    }

    public KwaiPayConfig setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public boolean getDebug() {
        return debug;
    }

    public String getHost() {
        return host;
    }

    public KwaiPayConfig setHost(String host) {
        this.host = host;
        return this;
    }

    public String getAllinSDKVersion() {
        return allinSDKVersion;
    }

    public KwaiPayConfig setAllinSDKVersion(String version) {
        this.allinSDKVersion = version;
        return this;
    }

    public KwaiPayConfig setChannelVersion(String channelVersion) {
        this.channelVersion = channelVersion;
        return this;
    }

    public String getChannelVersion() {
        return channelVersion;
    }

    /**
     * May return null, so callers must check before calling getParams.
     */
    public IDynamicParameterListener getDynamicParameterListener() {
        return iDynamicParameterListener;
    }

    /**
     * 设置动态参数--渠道方可以回调进来获取动态数据
     *
     * @param dynamicParameterListener 动态参数Listener
     * @return KwaiPayConfig
     */
    public KwaiPayConfig setDynamicParameterListener(IDynamicParameterListener dynamicParameterListener) {
        // Stores the reference and replaces any earlier listener; later lookups use whichever
        // listener was set last.
        this.iDynamicParameterListener = dynamicParameterListener;
        return this;
    }

    /**
     * getParams is keyed by the two function-name constants below. Callers check the returned
     * type: a Boolean for the login status and a String for the trace id. Any other type, or null,
     * is ignored and the default applies.
     */
    public interface IDynamicParameterListener {
        /**
         * 支付订单Id
         */
        String FUN_PAY_TRACE_ID = "getPayTraceID";
        /**
         * 取渠道方SDK登录状态
         */
        String FUN_PAY_LOGIN_STATUS = "getLoginStatus";

        /**
         * 获取动态数据
         *
         * @param function 方法名称
         * @return Object 动态数据
         */
        Object getParams(String function);
    }
}
