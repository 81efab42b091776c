package com.teltatra.sdk.allin.channel.ks.taptap;

import com.teltatra.sdk.allin.standin.StandInAuthorizer;

/**
 * Stand-in of the TapTap login plug-in (TapTap SDK): not the real thing. See
 * {@link StandInAuthorizer}; tap_login answers tokenInfo {access_token}, tap_logout (no callback)
 * only signs out.
 */
public class TapTapLoginImpl extends StandInAuthorizer {

    public TapTapLoginImpl() {
        super("taptap", "access_token");
    }
}
