/*
 * Plain mutable holder of five strings. Each setter stores its argument as given and returns this
 * for chaining. A null argument replaces the empty default, and both the getter and
 * CustomerApiProxy then return that null.
 */
package com.teltatra.sdk.allin.plugin.customerservice;

/**
 * 客服初始化配置。Fluent settings holder; CustomerApiProxy reads it on every request, so values set
 * after init (game id, token and uid after login) are used from then on.
 */
public class CustomerInitConfig {

    /**
     * 客服服务Host
     */
    private String host;
    /**
     * 应用Id
     */
    private String appId;
    /**
     * 登录后的游戏Id
     */
    private String gameId;
    /**
     * 登录后的游戏Token
     */
    private String gameToken;
    /**
     * 游戏用户Id
     */
    private String userId;

    /**
     * All values start empty, not null.
     */
    public CustomerInitConfig() {
        this.host = "";
        this.appId = "";
        this.gameId = "";
        this.gameToken = "";
        this.userId = "";
    }

    public String getHost() {
        return host;
    }

    public CustomerInitConfig setHost(String host) {
        this.host = host;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public CustomerInitConfig setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getGameId() {
        return gameId;
    }

    /**
     * May be called after login on the same object given to CustomerApiProxy.setInitConfig; the
     * proxy sees the new value on its next read.
     */
    public CustomerInitConfig setGameId(String gameId) {
        this.gameId = gameId;
        return this;
    }

    public String getGameToken() {
        return gameToken;
    }

    public CustomerInitConfig setGameToken(String gameToken) {
        this.gameToken = gameToken;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public CustomerInitConfig setUserId(String userId) {
        this.userId = userId;
        return this;
    }
}
