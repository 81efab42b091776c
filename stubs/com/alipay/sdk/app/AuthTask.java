package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in of Alipay's SDK auth call (com.alipay.sdk.app.AuthTask): not the real SDK, which signs
 * the user in through the Alipay app. authV2 answers from the auth info it is given: a string
 * without target_id and sign is refused as Alipay refuses it (resultStatus 4000); a complete one
 * gets resultStatus 9000, result_code 200 and an auth code made from its target_id.
 */
public class AuthTask {

    public AuthTask(Activity activity) {
    }

    /**
     * No Alipay app or page is shown here and isShowLoading is ignored; sign is only checked to be
     * present, not verified as Alipay does.
     */
    public Map<String, String> authV2(String authInfo, boolean isShowLoading) {
        Map<String, String> result = new HashMap<>();
        String targetId = field(authInfo, "target_id");
        if (targetId.isEmpty() || field(authInfo, "sign").isEmpty()) {
            result.put("resultStatus", "4000");
            result.put("memo", "auth info incomplete: target_id and sign are required");
            result.put("result", "");
            return result;
        }
        result.put("resultStatus", "9000");
        result.put("memo", "");
        result.put("result", "success=\"true\"&result_code=\"200\"&auth_code=\"auth-" + targetId + "\"");
        return result;
    }

    private static String field(String info, String key) {
        if (info == null) {
            return "";
        }
        for (String pair : info.split("&")) {
            if (pair.startsWith(key + "=")) {
                return pair.substring(key.length() + 1);
            }
        }
        return "";
    }
}
