/*
 * Supplies gateway pay hooks to the payment library: opening a pay URI in whichever app handles
 * it, recognising URLs on the configured pay host, and returning a fixed user-agent suffix with no
 * extra cookies.
 */
package com.teltatra.sdk.allin.plugin.pay.gateway.config;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;
import com.teltatra.sdk.allin.plugin.pay.KwaiPayManager;
import com.velbeno.gateway.pay.api.PayRetrofitGlobalConfig;

import java.util.List;

public class PayRetrofitGlobalConfigImpl implements PayRetrofitGlobalConfig {
    private static final String TAG = "PayRetrofitGlobalConfigImpl";

    @Override
    public void processGatewayPayUri(Context context, Uri uri) {
        Flog.d(TAG, "processGatewayPayUri:" + uri);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // Android refuses the launch.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Flog.e(TAG, "no app handles " + uri);
        }
    }

    @Override
    public boolean isKwaiUrl(String url) {
        // Only a URL on the configured gateway pay host, given with or without a scheme, counts.
        String payHost = KwaiPayManager.getInstance().getKwaiPayConfig().getGatewayPayHost();
        String host = url == null ? null : Uri.parse(url).getHost();
        // payHost may be stored as a bare host or as a full URL, so the second test parses it to
        // pull out its host; both comparisons ignore case. A null url, or one where Uri finds no
        // host, such as text without a scheme, gives false.
        return host != null && payHost != null
                && (host.equalsIgnoreCase(payHost) || host.equalsIgnoreCase(Uri.parse(payHost).getHost()));
    }

    @Override
    public String getUserAgent() {
        return " Kwai/3.5.50.1";
    }

    @Override
    public List<String> getExtraCookieList() {
        return null;
    }
}
