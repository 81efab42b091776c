/*
 * Adds a trace id from the config callback to every payment report and sends it through Reporter
 * under "pay_ks". The trace id is empty when no listener is set or when the listener returns
 * something other than a String.
 */
package com.teltatra.sdk.allin.plugin.pay;

import com.teltatra.sdk.allin.base.allinbase.report.Reporter;

import java.util.HashMap;
import java.util.Map;

public class KwaiPayReport {


    public static void reportPayResult(String type, Map<String, Object> map) {
        String traceId = "";
        // getKwaiPayConfig never returns null, so only the listener needs a null check.
        if (KwaiPayManager.getInstance().getKwaiPayConfig().getDynamicParameterListener() != null) {
            Object traceIdValue = KwaiPayManager.getInstance().getKwaiPayConfig().getDynamicParameterListener().getParams(KwaiPayConfig.IDynamicParameterListener.FUN_PAY_TRACE_ID);
            if (traceIdValue instanceof String) {
                traceId = (String) traceIdValue;
            }
        }
        // A non-empty map from the caller is changed in place. A null or empty map is replaced by
        // a new one that holds only the trace id.
        if (map != null && map.size() > 0) {
            map.put("traceId", traceId);
        } else {
            map = new HashMap<>();
            map.put("traceId", traceId);
        }
        //上报
        Reporter.report("pay_ks", "3.5.50.1", type, map);
    }
}
