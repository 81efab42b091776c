/*
 * Forwards an action report from the web page to KwaiPayReport.reportPayResult. It takes the
 * action name and an optional JSON object of parameters from the request URI.
 */
package com.teltatra.sdk.allin.plugin.pay.view.bridges;

import android.net.Uri;
import android.text.TextUtils;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.bridge.BaseBridge;
import com.teltatra.sdk.allin.plugin.pay.KwaiPayReport;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ReportActionBridge extends BaseBridge {
    private static final String TAG = "ReportActionBridge";
    @Override
    public void executeIFrameJS(AllinWebView webview, Uri uri) {
        Flog.d(TAG, "uri="+uri);
        try {
            String actionName = uri.getQueryParameter("actionName");
            // Without an action name, nothing is reported.
            if (TextUtils.isEmpty(actionName)) {
                return;
            }
            Map<String, Object> actionParams = new HashMap<>();
            String actionParamsJson = uri.getQueryParameter("actionParams");
            // When actionParams is absent, the action is still reported with an empty map.
            if (actionParamsJson != null) {
                JSONObject jsonObject = new JSONObject(actionParamsJson);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Each value is stored as text via optString, so {"step":2} becomes step="2"
                    // and nested objects become their JSON text. Malformed JSON throws before
                    // reporting, so the action is dropped and the error is logged.
                    actionParams.put(key, jsonObject.optString(key));
                }
            }
            KwaiPayReport.reportPayResult(actionName, actionParams);
        } catch (Exception e) {
            Flog.e(TAG, e.getMessage());
        }

    }

    @Override
    public String getBridgeName() {
        return "reportAction";
    }
}
