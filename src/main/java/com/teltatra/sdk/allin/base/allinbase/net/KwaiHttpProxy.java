package com.teltatra.sdk.allin.base.allinbase.net;

import java.util.Map;

/**
 * 由宿主提供: what {@link KwaiHttp} adds to every request. Set it with
 * {@link KwaiHttpConfig#setKwaiHttpProxy(KwaiHttpProxy)}.
 */
public interface KwaiHttpProxy {

    /**
     * 默认请求头, sent with every KwaiHttp request (a method's @Header of the same name wins) and
     * handed to web pages by the getDefaultHeaders bridges. Never null.
     */
    Map<String, String> getDefaultHeaders();
}
