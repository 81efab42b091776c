package com.velbeno.gateway.pay.params;

/**
 * Stand-in of the maker's gateway pay SDK result (not the real SDK): the result code, the
 * provider that paid and the merchant id.
 */
public class PayResult {
    public String mCode;
    public String mProvider;
    public String mMerchantId;
}
