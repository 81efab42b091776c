/*
 * Mutable popup size settings with defaults of 80 percent width and 16:9. Setters store values as
 * given and return this for chaining.
 */
package com.teltatra.sdk.allin.plugin.quickjump;

/**
 * 快捷跳转弹窗的尺寸配置：宽度占屏幕宽度的百分比，以及图片的宽高比。
 */
public class QuickJumpInitConfig {
    /**
     * A percentage, not a fraction: 80 means 80 percent.
     */
    private double widthScale = 80;
    private int widthRatio = 16;
    private int heightRatio = 9;

    /**
     * @return 宽度占屏幕宽度的百分比，如 80 表示 80%
     */
    public double getWidthScale() {
        return widthScale;
    }

    public QuickJumpInitConfig setWidthScale(double widthScale) {
        this.widthScale = widthScale;
        return this;
    }

    public int getWidthRatio() {
        return widthRatio;
    }

    public int getHeightRatio() {
        return heightRatio;
    }

    /**
     * 图片宽高比，如 16:9
     */
    public QuickJumpInitConfig setRatio(int widthRatio, int heightRatio) {
        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;
        return this;
    }
}
