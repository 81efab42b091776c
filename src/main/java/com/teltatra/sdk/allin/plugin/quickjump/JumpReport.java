/*
 * Sends quick-jump events through Reporter under a fixed module name and version. A null params
 * map is replaced by an empty one before sending.
 */
package com.teltatra.sdk.allin.plugin.quickjump;

import com.teltatra.sdk.allin.base.allinbase.report.Reporter;

import java.util.HashMap;
import java.util.Map;

/**
 * 快捷跳转埋点上报。
 */
public class JumpReport {

    private static final String MODULE = "quick_jump";
    private static final String VERSION = "3.5.0";

    public static void report(String event, Map<String, Object> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        Reporter.report(MODULE, VERSION, event, params);
    }
}
