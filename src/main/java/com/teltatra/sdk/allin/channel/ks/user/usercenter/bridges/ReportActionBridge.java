/*
 * Forwards a statistics event from the logoff flow to LogoffAccountManager.logoffReport. The
 * actionName parameter is the event name, and the actionParams JSON object supplies its
 * parameters.
 */
package com.teltatra.sdk.allin.channel.ks.user.usercenter.bridges;

import android.net.Uri;
import android.text.TextUtils;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.bridge.BaseBridge;
import com.teltatra.sdk.allin.channel.ks.logoff.LogoffAccountManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 上报注销过程中的统计action
 **/
public class ReportActionBridge extends BaseBridge {

    private static final String TAG = "ReportActionBridge";

    @Override
    public String getBridgeName() {
        return "reportAction";
    }

    @Override
    public void executeIFrameJS(AllinWebView allinWebView, Uri uri) {
        Flog.d(TAG, "uri=" + uri);
        try {
            String action = uri.getQueryParameter("actionName");
            // An absent or empty actionName reports nothing.
            if (!TextUtils.isEmpty(action)) {
                Map<String, Object> params = new HashMap<>();
                String jsonParams = uri.getQueryParameter("actionParams");
                // Without actionParams the event is still reported, with an empty map. Malformed
                // JSON throws, the catch logs it, and no report is made.
                if (jsonParams != null) {
                    JSONObject jsonObject = new JSONObject(jsonParams);

                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // Every value is flattened to a string with optString, e.g.
                        // {"step":2,"ok":true} becomes step="2" and ok="true"; nested objects
                        // become their JSON text.
                        String value = jsonObject.optString(key);
                        params.put(key, value);
                    }
                }

                LogoffAccountManager.logoffReport(action, params);
            }
        } catch (Exception e) {
            Flog.e(TAG, e.getMessage());
        }
    }

}
