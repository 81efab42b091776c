/*
 * Lazily builds one OkHttpClient with a 10 s connect timeout and 15 s read and write timeouts, and
 * KwaiHttp sends through it. createOKHttpClient derives clients from it with newBuilder, so they
 * share its pool and dispatcher but add fixed headers through an interceptor.
 * getDefaultRequestBuild starts a request from whatever headers the current KwaiHttp config proxy
 * returns.
 */
package com.teltatra.sdk.allin.base.allinbase.net;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * OkHttp 客户端管理: one shared client (connection pool, dispatcher, timeouts) for KwaiHttp and for
 * the code that calls OkHttp itself; clients with extra headers are derived from it.
 */
public class KwaiOKHttpManager {

    private static final long CONNECT_TIMEOUT_SECONDS = 10;
    private static final long READ_WRITE_TIMEOUT_SECONDS = 15;

    /**
     * volatile lets the double-checked locking in ins publish the fully built client.
     */
    private static volatile KwaiOKHttpManager sInstance;

    private final OkHttpClient mClient;

    private KwaiOKHttpManager() {
        mClient = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(READ_WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(READ_WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
    }

    public static KwaiOKHttpManager ins() {
        if (sInstance == null) {
            synchronized (KwaiOKHttpManager.class) {
                if (sInstance == null) {
                    sInstance = new KwaiOKHttpManager();
                }
            }
        }
        return sInstance;
    }

    /** The shared client, without extra headers. */
    OkHttpClient getOKHttpClient() {
        // Package-private, so only code in this package, such as KwaiHttp, sends through the plain
        // client.
        return mClient;
    }

    /**
     * A client sharing the pool and timeouts of the shared one that adds {@code headers} (null
     * values skipped) to every request it sends.
     */
    public OkHttpClient createOKHttpClient(Map<String, String> headers) {
        // The headers are copied when the client is created, so later changes to the caller's map
        // never reach it; null keys and values are dropped.
        final Map<String, String> extra = new HashMap<>();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    extra.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return mClient.newBuilder()
                .addInterceptor(chain -> {
                    Request.Builder builder = chain.request().newBuilder();
                    for (Map.Entry<String, String> entry : extra.entrySet()) {
                        builder.header(entry.getKey(), entry.getValue());
                    }
                    return chain.proceed(builder.build());
                })
                .build();
    }

    /** A request builder holding the default headers of {@link KwaiHttp#getKwaiHttpConfig()}. */
    public static Request.Builder getDefaultRequestBuild() {
        Request.Builder builder = new Request.Builder();
        // The headers are read at each call, so the builder reflects the proxy set at that moment;
        // it has no URL yet, and build() throws until one is set.
        Map<String, String> defaults = KwaiHttp.ins().getKwaiHttpConfig().getKwaiHttpProxy().getDefaultHeaders();
        if (defaults != null) {
            for (Map.Entry<String, String> entry : defaults.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
        }
        return builder;
    }
}
