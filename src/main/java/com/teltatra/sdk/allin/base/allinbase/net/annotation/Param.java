package com.teltatra.sdk.allin.base.allinbase.net.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 请求参数: query (GET), form field or JSON field (POST). Null values are not sent.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Param {
    /** 参数名; "" with a Map value merges the map entries into the params. */
    String value();

    /** true: the value fills the next %n$s of the path (declaration order), URL-encoded. */
    boolean inPath() default false;
}
