/*
 * Receives from the web page the QR payment providers it supports and forwards them to the
 * listener given at construction. The providers arrive as a JSON array in the data query parameter
 * and are passed on as a list of strings.
 */
package com.teltatra.sdk.allin.plugin.pay.view.bridges;

import android.net.Uri;
import android.text.TextUtils;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.base.allinbase.views.webview.AllinWebView;
import com.teltatra.sdk.allin.base.allinbase.views.webview.bridge.BaseBridge;
import com.teltatra.sdk.allin.plugin.pay.interfaces.QrCodeSupportProvidersListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class QrCodeSupportProviders extends BaseBridge{
    private static final String TAG = "QrCodeSupportProviders";
    private final QrCodeSupportProvidersListener mQrCodeSupportProvidersListener;

    public QrCodeSupportProviders(QrCodeSupportProvidersListener listener) {
        this.mQrCodeSupportProvidersListener = listener;
    }


    @Override
    public void executeIFrameJS(AllinWebView webview, Uri uri) {
        Flog.d(TAG, "executeIFrameJS uri="+uri);
        String data = uri.getQueryParameter("data");
        // A missing or empty data parameter ends the call with only a debug log, and the listener
        // is not told.
        if (TextUtils.isEmpty(data)) {
            Flog.d(TAG, "data is empty");
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray(data);
            List<String> providerList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // optString turns each element into text, so ["a",2] yields the list "a", "2". An
                // empty array gives an empty list, which is still delivered.
                providerList.add(jsonArray.optString(i));

            }
            if (mQrCodeSupportProvidersListener != null) {
                mQrCodeSupportProvidersListener.support(providerList);
            }
        } catch (Exception e) {
            Flog.d(TAG, "data="+data+" to JSONArray exception :"+e.getMessage());
        }
    }

    @Override
    public String getBridgeName() {
        return "qrcodeSupportProviders";
    }
}
