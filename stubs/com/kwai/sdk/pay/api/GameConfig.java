package com.kwai.sdk.pay.api;

/**
 * Stand-in of the maker's pay SDK game settings (not the real SDK).
 */
public interface GameConfig {
    boolean isFullScreen();

    boolean needFixedFontSize();
}
