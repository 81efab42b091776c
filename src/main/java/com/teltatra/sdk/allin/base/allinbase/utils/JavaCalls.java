/*
 * Reflection helper that builds an object through its no-argument constructor, even when that
 * constructor is private.
 */
package com.teltatra.sdk.allin.base.allinbase.utils;

import java.lang.reflect.Constructor;

/**
 * 反射工具
 */
public final class JavaCalls {

    private JavaCalls() {
    }

    /**
     * Creates an instance through the class's no-arg constructor, which may be non-public.
     *
     * @throws Exception when there is no such constructor or it throws
     */
    public static <T> T newInstance(Class<T> clazz) throws Exception {
        Constructor<T> constructor = clazz.getDeclaredConstructor();
        // Without this call, newInstance on a private or package-private constructor throws
        // IllegalAccessException.
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}
