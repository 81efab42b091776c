package com.velbeno.gateway.pay.params;

import com.velbeno.gateway.pay.api.PayCallback;

/**
 * Stand-in of the maker's gateway pay SDK input (not the real SDK): a signed order from the
 * game's server, with an optional callback and provider.
 */
public class GatewayPayInputParams {
    public PayCallback mCallback;
    public String mProvider;
    public GatewayPayOrder mOrder;

    /** The signed order as the game's server made it. */
    public static class GatewayPayOrder {
        public String mBizContent;
        public String mFormat;
        public String mVersion;
        public String mMerchantId;
        public long mTimestamp;
        public String mSign;
    }
}
