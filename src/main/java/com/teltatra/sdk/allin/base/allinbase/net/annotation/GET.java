package com.teltatra.sdk.allin.base.allinbase.net.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * GET 请求: the method of a {@link com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp} interface sends a GET.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GET {
    /** 请求路径, appended to the {@link HostParam} value; other params go into the query. */
    String path();
}
