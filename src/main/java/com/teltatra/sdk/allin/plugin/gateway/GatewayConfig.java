/*
 * Mutable holder of the gateway's five settings. Each setter stores its argument unchecked and
 * returns this, so a whole config can be built in one chained expression. A null argument replaces
 * the empty default.
 */
package com.teltatra.sdk.allin.plugin.gateway;

/**
 * 网关配置：应用信息、网关Host和CDN Host。Fluent settings holder; every setter returns this so calls
 * can be chained. GatewayModel reads it once in init.
 */
public class GatewayConfig {

    /**
     * 应用Id
     */
    private String appId;
    /**
     * 渠道
     */
    private String channel;
    /**
     * 游戏版本号
     */
    private String appVersion;
    /**
     * 网关Host
     */
    private String host;
    /**
     * CDN Host，备份文件在 {cdnHost}/gm/{appId}/{channel}/ 下
     */
    private String cdnHost;

    /**
     * All values start empty, not null.
     */
    public GatewayConfig() {
        // With empty defaults, a skipped setter yields "" from its getter rather than null.
        this.appId = "";
        this.channel = "";
        this.appVersion = "";
        this.host = "";
        this.cdnHost = "";
    }

    public String getAppId() {
        return appId;
    }

    public GatewayConfig setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getChannel() {
        return channel;
    }

    public GatewayConfig setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public GatewayConfig setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public String getHost() {
        return host;
    }

    /**
     * Set every value, this one included, before the config is handed to GatewayModel.init. The
     * class note says it is read only there, so later changes would not be picked up.
     */
    public GatewayConfig setHost(String host) {
        this.host = host;
        return this;
    }

    public String getCdnHost() {
        return cdnHost;
    }

    public GatewayConfig setCdnHost(String cdnHost) {
        this.cdnHost = cdnHost;
        return this;
    }
}
