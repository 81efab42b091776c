/*
 * Callback interface that receives a list of payment provider names as strings.
 */
package com.teltatra.sdk.allin.plugin.pay.interfaces;

import java.util.List;

public interface QrCodeSupportProvidersListener {
    void support(List<String> providers);
}
