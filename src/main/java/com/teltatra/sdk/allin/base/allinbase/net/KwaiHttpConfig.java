/*
 * Holds the proxy whose default headers KwaiHttp and KwaiOKHttpManager read each time they build a
 * request. A shared proxy that returns an empty map is used whenever no proxy has been set.
 */
package com.teltatra.sdk.allin.base.allinbase.net;

import java.util.Collections;
import java.util.Map;

/**
 * KwaiHttp 配置. {@link KwaiHttp#getKwaiHttpConfig()} starts with one whose proxy has no default
 * headers; the host sets its own proxy, e.g.
 * {@code KwaiHttp.ins().getKwaiHttpConfig().setKwaiHttpProxy(() -> headers)}.
 */
public class KwaiHttpConfig {

    private static final KwaiHttpProxy EMPTY_PROXY = new KwaiHttpProxy() {
        @Override
        public Map<String, String> getDefaultHeaders() {
            return Collections.emptyMap();
        }
    };

    /**
     * volatile so that a proxy set on one thread is seen by requests built on another.
     */
    private volatile KwaiHttpProxy mKwaiHttpProxy = EMPTY_PROXY;

    /** Never null: without a host proxy, one with no default headers. */
    public KwaiHttpProxy getKwaiHttpProxy() {
        return mKwaiHttpProxy;
    }

    /** null puts back the proxy with no default headers. */
    public KwaiHttpConfig setKwaiHttpProxy(KwaiHttpProxy proxy) {
        mKwaiHttpProxy = proxy != null ? proxy : EMPTY_PROXY;
        // Returns this so that calls can be chained.
        return this;
    }
}
