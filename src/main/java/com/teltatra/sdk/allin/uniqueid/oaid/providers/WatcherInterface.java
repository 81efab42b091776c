/*
 * Receives the outcome of an id lookup: success with the id, or a bare failure.
 */
package com.teltatra.sdk.allin.uniqueid.oaid.providers;

import android.os.IInterface;

public interface WatcherInterface extends IInterface {
    void success(String id);

    void failed();
}
