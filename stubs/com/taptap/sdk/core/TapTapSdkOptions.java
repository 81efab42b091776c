package com.taptap.sdk.core;

/**
 * Stand-in of TapTap SDK v4's init options (com.taptap.sdk.core.TapTapSdkOptions): not the real
 * SDK. It only holds what the SDK's review code passes: client id, client token, region, log flag.
 */
public class TapTapSdkOptions {

    private final String clientId;
    private final String clientToken;
    private final int region;
    private boolean enableLog;

    public TapTapSdkOptions(String clientId, String clientToken, int region) {
        this.clientId = clientId;
        this.clientToken = clientToken;
        this.region = region;
    }

    /**
     * The flag is only stored here, while the real SDK turns on its logging.
     */
    public void setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientToken() {
        return clientToken;
    }

    public int getRegion() {
        return region;
    }

    public boolean isEnableLog() {
        return enableLog;
    }
}
