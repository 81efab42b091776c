/*
 * Declares a single call point; each implementation decides what methodName and args mean.
 */
package com.teltatra.sdk.allin.base.allinbase.interfaces;

/**
 * 通用调用接口: a named call with free arguments, for plugins loaded by class name.
 */
public interface IBaseInterface {

    Object invoke(String methodName, Object... args);
}
