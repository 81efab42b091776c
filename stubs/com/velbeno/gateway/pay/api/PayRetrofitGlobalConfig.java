package com.velbeno.gateway.pay.api;

import android.content.Context;
import android.net.Uri;

import java.util.List;

/**
 * Stand-in of the maker's gateway pay SDK retrofit config (not the real SDK): the hooks the SDK
 * side implements.
 */
public interface PayRetrofitGlobalConfig {
    void processGatewayPayUri(Context context, Uri uri);

    boolean isKwaiUrl(String url);

    String getUserAgent();

    List<String> getExtraCookieList();
}
