/*
 * Stores one remembered login. The login type, refresh token, user name and game id come from the
 * constructor. A timestamp, a login count starting at 1 and a label flag are updated by callers.
 * Equality and hashing use only the game id, read through getGameId so that a null id counts as
 * empty. Entries with different tokens or names but the same game id therefore match, and two
 * entries with null ids match each other.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.history.beans;

import android.text.TextUtils;

/**
 * 一条历史登录账号，以 Gson 列表存在 MMKV。
 * Two entries are the same account when their game ids are equal (List.indexOf relies on it).
 */
public class AccountHistoryBean {

    /**
     * 登录方式字符串 LoginType.type()
     */
    private String loginType;
    private String refreshToken;
    private String userName;
    private String gameId;
    /**
     * 埋点登录方式 LoginType.value()
     */
    private String kwaiLoginType;
    /**
     * Zero until a caller sets it; the constructor does not record the time.
     */
    private long timestamp;
    /**
     * Starts at 1 because a newly created entry already stands for one login.
     */
    private int loginCount = 1;
    private boolean showLabel;

    public AccountHistoryBean(String loginType, String refreshToken, String userName, String gameId, String kwaiLoginType) {
        this.loginType = loginType;
        this.refreshToken = refreshToken;
        this.userName = userName;
        this.gameId = gameId;
        this.kwaiLoginType = kwaiLoginType;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Never null, so callers can compare with equals.
     */
    public String getGameId() {
        return gameId == null ? "" : gameId;
    }

    public String getKwaiLoginType() {
        return kwaiLoginType;
    }

    public void setKwaiLoginType(String kwaiLoginType) {
        this.kwaiLoginType = kwaiLoginType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getLoginCount() {
        return loginCount;
    }

    public void setLoginCount(int loginCount) {
        this.loginCount = loginCount;
    }

    public boolean isShowLabel() {
        return showLabel;
    }

    public void setShowLabel(boolean showLabel) {
        this.showLabel = showLabel;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AccountHistoryBean)) {
            return false;
        }
        // Compares the normalized ids, so a null id and an empty id are equal, e.g. ids null and
        // "" make two entries equal.
        return TextUtils.equals(getGameId(), ((AccountHistoryBean) o).getGameId());
    }

    @Override
    public int hashCode() {
        // Hashes the same normalized id that equals compares, so equal entries always share a
        // hash; a null id hashes as "".hashCode(), which is 0.
        return getGameId().hashCode();
    }
}
