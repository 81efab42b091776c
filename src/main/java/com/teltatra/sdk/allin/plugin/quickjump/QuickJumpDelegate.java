/*
 * Keeps one process-wide quick-jump config in a lazily created singleton. getInitConfig never
 * returns null, because the field starts with a default instance and setInitConfig ignores null.
 */
package com.teltatra.sdk.allin.plugin.quickjump;

/**
 * 快捷跳转插件的全局状态：游戏初始化时设置的配置。
 */
public class QuickJumpDelegate {

    /**
     * Volatile, so a config set on one thread is seen by readers on other threads.
     */
    private volatile QuickJumpInitConfig initConfig = new QuickJumpInitConfig();

    private QuickJumpDelegate() {
    }

    public static QuickJumpDelegate getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 未设置时为默认配置（宽 80%，16:9）
     */
    public QuickJumpInitConfig getInitConfig() {
        return initConfig;
    }

    public void setInitConfig(QuickJumpInitConfig config) {
        if (config != null) {
            initConfig = config;
        }
    }

    /**
     * The JVM creates INSTANCE when getInstance first touches Holder, once and thread-safely.
     */
    private static class Holder {
        private static final QuickJumpDelegate INSTANCE = new QuickJumpDelegate();
    }
}
