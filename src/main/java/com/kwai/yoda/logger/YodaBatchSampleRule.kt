/*
 * Gson-mapped sampling rule that pairs an event key with a sample ratio and an on/off switch.
 */
package com.kwai.yoda.logger

import com.google.gson.annotations.SerializedName

class YodaBatchSampleRule {
    @JvmField
    @SerializedName("event_key")
    var eventKey: String? = null

    @JvmField
    @SerializedName("sample_ratio")
    var sampleRatio: Float? = null

    @JvmField
    var sampleSwitch: Boolean? = null
}
