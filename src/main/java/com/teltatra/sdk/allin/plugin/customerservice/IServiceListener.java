package com.teltatra.sdk.allin.plugin.customerservice;

import org.json.JSONObject;

/**
 * 宿主提供：结果回调、客服配置和日志上传。
 */
public interface IServiceListener {

    /**
     * Called from a background thread.
     */
    void OnResult(int code, String msg, JSONObject data);

    /**
     * @return JSON text with customer_service_url and customer_feedback_url
     */
    String onGetConfig();

    /**
     * Uploads the client log; the page is answered through the callback when done.
     */
    void onUploadLog(OnEvaluateJavascriptCallback callback);
}
