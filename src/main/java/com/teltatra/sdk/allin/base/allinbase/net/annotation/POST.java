package com.teltatra.sdk.allin.base.allinbase.net.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * POST 请求: the method of a {@link com.teltatra.sdk.allin.base.allinbase.net.KwaiHttp} interface sends a POST.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface POST {
    /** 请求路径, appended to the {@link HostParam} value; may hold %1$s... filled by inPath params. */
    String path();

    /** true: the params go as a JSON object body; false: as a form-urlencoded body. */
    boolean paramToJson() default false;
}
