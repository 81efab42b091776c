package com.kwai.sdk.pay.api;

/**
 * Stand-in of the maker's pay SDK web view settings (not the real SDK).
 */
public interface WebviewInitConfig {
    boolean cookieSecure();
}
