package com.taptap.sdk.login;

/**
 * Stand-in of TapTap SDK v4's signed-in account (com.taptap.sdk.login.TapTapAccount): not the real
 * SDK; the open id and the scopes the user granted.
 */
public class TapTapAccount {

    private final String openId;
    private final String[] scopes;

    public TapTapAccount(String openId, String[] scopes) {
        this.openId = openId;
        this.scopes = scopes;
    }

    public String getOpenId() {
        return openId;
    }

    public String[] getScopes() {
        return scopes;
    }
}
