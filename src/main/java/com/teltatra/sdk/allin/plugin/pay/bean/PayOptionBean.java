/*
 * Holds one immutable cashier payment choice: a provider code, a display name and a gateway
 * payment method. The constructor takes provider before name.
 */
package com.teltatra.sdk.allin.plugin.pay.bean;

public class PayOptionBean {

    private final String name;

    private final String provider;

    private final String paymentMethod;

    public PayOptionBean(String provider, String name, String paymentMethod) {
        this.name = name;
        this.provider = provider;
        this.paymentMethod = paymentMethod;
    }

    public String getName() {
        return name;
    }

    public String getProvider() {
        return provider;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }
}
