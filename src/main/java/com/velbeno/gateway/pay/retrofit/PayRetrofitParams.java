/*
 * Supplies the common headers, query parameters and body fields for pay requests, reading user,
 * device and config state from the PayManager singleton on every call. The login token travels as
 * a cookie in the headers and as a field named by the service id in the body.
 */
package com.velbeno.gateway.pay.retrofit;

import android.os.SystemClock;
import android.text.TextUtils;

import com.kwai.middleware.azeroth.configs.InitCommonParams;
import com.velbeno.gateway.pay.api.PayManager;
import com.velbeno.gateway.pay.utils.LogUtils;
import com.velbeno.retrofit.RetrofitParams;
import com.velbeno.utility.CollectionUtils;
import com.velbeno.utility.NetworkUtils;
import com.velbeno.utility.Utils;

import java.util.HashMap;
import java.util.Map;

public class PayRetrofitParams extends RetrofitParams {
  @Override
  public Map<String, String> getHeaders() {
    // A new map is built on each call, so the token and trace context reflect the current state.
    Map<String, String> headers = new HashMap<>();
    headers.put("User-Agent", PayManager.getInstance().getUserAgent());
    headers.put("Kspay-Client-SDK", "4.3.9");
    headers.put("Accept-Language", Utils.getAcceptLanguage());
    // Milliseconds since boot at the moment the headers are built.
    headers.put("X-REQUESTID", String.valueOf(SystemClock.elapsedRealtime()));
    headers.put("Connection", "keep-alive");

    String token = PayManager.getInstance().getUserToken();
    LogUtils.i("PayRetrofitParams getHeaders: " + PayManager.getInstance().getServiceId() + " token present="
        + !TextUtils.isEmpty(token));
    // The cookie is added only when a user token is present.
    if (!TextUtils.isEmpty(token)) {
      headers.put("Cookie", buildCookie(token, PayManager.getInstance().getUserId()));
    }
    String traceContext = PayManager.getInstance().getPayRetrofitGlobalConfig().getTraceContext();
    if (!TextUtils.isEmpty(traceContext)) {
      headers.put("trace-context", traceContext);
    }
    return headers;
  }

  @Override
  public void processUrlParams(Map<String, String> urlParams) {
    InitCommonParams initCommonParams = PayManager.getInstance().getInitCommonParams();

    // These entries are written into the caller's map, so existing entries with the same keys are
    // replaced.
    urlParams.put("sys", initCommonParams.getSysRelease());
    urlParams.put("c", initCommonParams.getChannel());
    urlParams.put("did", initCommonParams.getDeviceId());
    urlParams.put("mod", initCommonParams.getManufacturerAndModel());
    urlParams.put("country_code", initCommonParams.getCountryIso());
    urlParams.put("appver", initCommonParams.getAppVersion());
    urlParams.put("lat", PayManager.getInstance().getLatitude());
    urlParams.put("lon", PayManager.getInstance().getLongitude());
    urlParams.put("kpn", initCommonParams.getProductName());
    urlParams.put("kpf", initCommonParams.getPlatform());
    urlParams.put("userId", initCommonParams.getUserId());
    urlParams.put("language", initCommonParams.getLanguage());
    urlParams.put("net", NetworkUtils.getActiveNetworkTypeName(initCommonParams.getContext()));

    Map<String, String> extraUrlParams = PayManager.getInstance().getExtraUrlParams();
    if (!CollectionUtils.mapIsEmpty(extraUrlParams)) {
      // Extra params are added after the common ones, so an extra key such as "c" replaces the
      // channel value.
      urlParams.putAll(extraUrlParams);
    }
  }

  @Override
  public void processBodyParams(Map<String, String> bodyParams) {
    bodyParams.put("os", "android");
    // This depends on the login state, not on whether the token is empty as the header check does,
    // and the body key is the service id itself.
    if (PayManager.getInstance().getInitCommonParams().isLogined()) {
      bodyParams.put(PayManager.getInstance().getServiceId(), PayManager.getInstance().getUserToken());
    }
    String token = PayManager.getInstance().getApiServiceToken();
    if (!TextUtils.isEmpty(token)) {
      bodyParams.put("token", token);
    }
  }

  private String buildCookie(String token, String userId) {
    StringBuilder cookie = new StringBuilder();
    // Example: service id "svc", token "t" and userId "42" give "svc=t;userId=42", and an API
    // service token "x" adds ";token=x".
    cookie.append(PayManager.getInstance().getServiceId()).append("=")
        .append(token).append(";").append("userId=")
        .append(userId);
    String apiServiceToken = PayManager.getInstance().getApiServiceToken();
    if (!TextUtils.isEmpty(apiServiceToken)) {
      cookie.append(";").append("token=")
          .append(apiServiceToken);
    }
    return cookie.toString();
  }
}
