/*
 * Carries the parameters for opening the real-name certification page as one Serializable object.
 * The game id and token are fixed at construction, and the entry type is set through a chained
 * setter. The page texts are kept as JSON text, which getCertification parses back into a new
 * JSONObject on every call.
 */
package com.teltatra.sdk.allin.channel.antiaddiction.usercertification.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 打开实名认证页面的参数，经 Bundle 传递（Serializable）。
 * certification holds the page texts (title, subTitle, subMessage) as JSON text, since a
 * JSONObject field is not serializable.
 */
public class CertificationBean implements Serializable {

    private final String gameId;
    private final String gameToken;
    private int type;
    private int timeLeft;
    private boolean fromAntiAddiction;
    /**
     * Starts as the text of an empty JSON object, so parsing it succeeds even when no texts were
     * ever stored.
     */
    private String certification = "{}";

    public CertificationBean(String gameId, String gameToken) {
        this.gameId = gameId;
        this.gameToken = gameToken;
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameToken() {
        return gameToken;
    }

    /**
     * 入口类型，5 为 H5 用户中心
     */
    public int getType() {
        return type;
    }

    /**
     * Returns this so the call can follow the constructor directly, e.g. new CertificationBean(id,
     * token).setType(5).
     */
    public CertificationBean setType(int type) {
        this.type = type;
        return this;
    }

    /**
     * 防沉迷剩余游戏时长
     */
    public int getTimeLeft() {
        return timeLeft;
    }

    public boolean isFromAntiAddiction() {
        return fromAntiAddiction;
    }

    /**
     * Never null: an empty object when no texts were given.
     */
    public JSONObject getCertification() {
        try {
            // Each call parses the stored text again, so every caller gets its own object and
            // editing it never changes the stored text.
            return new JSONObject(certification);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
