/*
 * Static helpers that all send through report. report replaces a null map with an empty one and
 * tags every event with module "gateway" and a fixed version before handing it to Reporter. Each
 * result helper pairs its own fixed event name with a three-key map built by reportResult.
 */
package com.teltatra.sdk.allin.plugin.gateway;

import com.teltatra.sdk.allin.base.allinbase.report.Reporter;

import java.util.HashMap;
import java.util.Map;

/**
 * 网关埋点上报。Call events are sent as given; each result event carries result (1 success, -1
 * failure), error_msg and source ("http", "cdn" or "local").
 */
public class GatewayReport {

    private static final String MODULE = "gateway";
    /**
     * A constant sent with every event, not read from the build.
     */
    private static final String VERSION = "3.5.0";

    public static void report(String event, Map<String, Object> map) {
        // A null map becomes an empty one, so Reporter always receives a map, even for events sent
        // with no fields.
        if (map == null) {
            map = new HashMap<>();
        }
        Reporter.report(MODULE, VERSION, event, map);
    }

    public static void reportGetGameZoneResult(int result, String msg, String source) {
        reportResult("allin_sdk_gate_getpublic_result", result, msg, source);
    }

    public static void reportGetServerListResult(int result, String msg, String source) {
        reportResult("allin_sdk_gate_getserverlist_result", result, msg, source);
    }

    public static void reportGetAllZoneListResult(int result, String msg, String source) {
        reportResult("allin_sdk_gateall_getAllZoneList_result", result, msg, source);
    }

    public static void reportGetAllServerListResult(int result, String msg, String source) {
        reportResult("allin_sdk_gateall_getAllServerList_result", result, msg, source);
    }

    public static void reportGetEntireZoneListResult(int result, String msg, String source) {
        reportResult("allin_sdk_gateall_getEntireZoneList_result", result, msg, source);
    }

    private static void reportResult(String event, int result, String msg, String source) {
        // A new map each call, so fields never carry over between reports. msg and source go in as
        // given, null included. For example, reportGetServerListResult(-1, "timeout", "cdn") sends
        // result -1, error_msg "timeout" and source "cdn".
        Map<String, Object> map = new HashMap<>();
        map.put("result", result);
        map.put("error_msg", msg);
        map.put("source", source);
        report(event, map);
    }
}
