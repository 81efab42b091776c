package com.teltatra.sdk.allin.channel.ks.wechat;

import com.teltatra.sdk.allin.standin.StandInAuthorizer;

/**
 * Stand-in of the WeChat login plug-in (WeChat OpenSDK through the WeChat app): not the real
 * thing. See {@link StandInAuthorizer}; it answers tokenInfo {code}.
 */
public class WechatLoginImpl extends StandInAuthorizer {

    public WechatLoginImpl() {
        super("wechat", "code");
    }
}
