/*
 * Sends analytics events to a sink supplied by the host, or writes them to the log as one line
 * when no sink is set. setReportSink stores the sink in a volatile static field that all callers
 * share, and report reads that field on every event. A sink can therefore be installed, swapped or
 * removed at any time, and the change applies from the next event on.
 */
package com.teltatra.sdk.allin.base.allinbase.report;

import com.teltatra.sdk.allin.base.allinbase.log.Flog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 埋点上报: events go to the sink the host sets with {@link #setReportSink}; without one they are
 * written to the log.
 */
public final class Reporter {

    private static final String TAG = "Reporter";

    /** 上报通道, supplied by the host (its analytics SDK). */
    public interface ReportSink {
        void report(String module, String version, String event, Map<String, Object> params);
    }

    private static volatile ReportSink sReportSink;

    private Reporter() {
    }

    /** null puts back the log. */
    public static void setReportSink(ReportSink sink) {
        sReportSink = sink;
    }

    public static void report(String module, String version, String event, Map<String, Object> params) {
        // The field is read once into a local, so the null check and the call see the same sink
        // even if another thread clears or replaces it in between.
        ReportSink sink = sReportSink;
        if (sink != null) {
            sink.report(module, version, event, params);
            return;
        }
        // A null params map is replaced by an empty one, so the line ends in {}; for example
        // "pay/1.0 click {"id":"3"}".
        Flog.i(TAG, module + "/" + version + " " + event + " "
                + new JSONObject(params == null ? new HashMap<String, Object>() : params));
    }
}
