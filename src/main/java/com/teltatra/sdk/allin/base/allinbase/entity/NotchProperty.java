/*
 * Holds the result of a display-cutout check as two plain fields, a flag and a height in pixels,
 * with no checks; both can be set after construction.
 */
package com.teltatra.sdk.allin.base.allinbase.entity;

/**
 * 刘海屏信息：是否有刘海以及刘海在短边方向上占用的高度（像素）。
 * Filled by AllinFullScreenActivity from the window's display cutout and handed to the notch hooks.
 */
public class NotchProperty {

    private boolean mNotch;
    private int mNotchHeight;

    /**
     * The no-arg constructor leaves mNotch false and mNotchHeight 0, the values for a screen
     * without a notch.
     */
    public NotchProperty() {
    }

    public NotchProperty(boolean notch, int notchHeight) {
        this.mNotch = notch;
        this.mNotchHeight = notchHeight;
    }

    public boolean isNotch() {
        return mNotch;
    }

    public void setNotch(boolean notch) {
        this.mNotch = notch;
    }

    /**
     * @return 刘海高度，没有刘海时为 0
     */
    public int getNotchHeight() {
        return mNotchHeight;
    }

    public void setNotchHeight(int notchHeight) {
        this.mNotchHeight = notchHeight;
    }

    @Override
    public String toString() {
        return "NotchProperty{notch=" + mNotch + ", notchHeight=" + mNotchHeight + "}";
    }
}
