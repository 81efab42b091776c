package com.cmic.sso.sdk.auth;

import org.json.JSONObject;

/**
 * Stand-in of China Mobile's login SDK (com.cmic.sso.sdk): not the real SDK, only the members the
 * channel calls. Result of getPhoneInfo and loginAuth.
 */
public interface TokenListener {

    void onGetTokenComplete(JSONObject result);
}
