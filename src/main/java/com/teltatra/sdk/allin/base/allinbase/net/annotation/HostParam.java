package com.teltatra.sdk.allin.base.allinbase.net.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 请求的 host (scheme://host[:port][/prefix]): the path of {@link GET}/{@link POST} is appended to it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface HostParam {
}
