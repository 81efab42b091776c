/*
 * Each constant carries the string reported as function_type, returned by getType, for example
 * carousel_jump.
 */
package com.teltatra.sdk.allin.plugin.quickjump.data;

/**
 * 快捷跳转的功能类型，随埋点的 function_type 上报。
 */
public enum FunctionType {
    /** 轮播图跳转 */
    CAROUSEL_JUMP("carousel_jump");

    private final String type;

    FunctionType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
