/*
 * Handles the "reportAction" command by turning the URL's actionName and optional actionParams
 * JSON into a tracking event sent through KSReport. A trace id from LogoffAccountManager is added
 * to every event.
 */
package com.teltatra.sdk.allin.channel.ks.webview.bridge;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.views.view.KwaiWebView;
import com.teltatra.sdk.allin.channel.ks.logoff.LogoffAccountManager;
import com.teltatra.sdk.allin.channel.ks.utils.KSReport;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 打点上报
 */
public class ReportActionBridge extends BaseJSBridge {

    private static final String TAG = "ReportActionBridge";

    @Override
    public void executeIFrameJS(KwaiWebView baseWebView, String url) {
        try {
            Uri uri = Uri.parse(url);
            String actionName = uri.getQueryParameter("actionName");
            // A missing or empty actionName sends nothing.
            if (!TextUtils.isEmpty(actionName)) {
                String actionParams = uri.getQueryParameter("actionParams");
                Map<String, Object> allActionParams = null;
                if (actionParams != null) {
                    allActionParams = new HashMap<>();
                    // Values are read with optString, so each one is stored as text, for example
                    // {"step":2} gives "step" mapped to "2". Malformed JSON throws and is caught
                    // below, so nothing is reported.
                    JSONObject jsonObject = new JSONObject(actionParams);
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        allActionParams.put(key, jsonObject.optString(key));
                    }
                }
                // With no actionParams, an empty map still carries the trace id.
                if (allActionParams == null) {
                    allActionParams = new HashMap<>();
                }
                String traceId = LogoffAccountManager.generateLogoffAccountTraceId();
                // The trace id is added last, so it replaces any "traceId" sent by the page.
                allActionParams.put("traceId", traceId);
                Log.d(TAG, "reportAction traceId:" + traceId);
                KSReport.report(actionName, allActionParams);
            }
        } catch (Exception e) {
            // Any exception, including a JSON parse error, is only logged.
            Flog.e(TAG, e.getMessage());
        }
    }

    @Override
    public String getBridgeCommand() {
        return "reportAction";
    }
}
