package com.teltatra.sdk.allin.channel.ks.qq;

import com.teltatra.sdk.allin.standin.StandInAuthorizer;

/**
 * Stand-in of the QQ login plug-in (QQ Connect through the QQ app): not the real thing. See
 * {@link StandInAuthorizer}; it answers tokenInfo {access_token}.
 */
public class QQLoginImpl extends StandInAuthorizer {

    public QQLoginImpl() {
        super("qq", "access_token");
    }
}
