/*
 * A single no-argument callback for the guest voucher closing.
 */
package com.teltatra.sdk.allin.channel.ks.account.auth.tourist.interfaces;

public interface OnGuestVoucherCloseListener {

    void onClose();

}
