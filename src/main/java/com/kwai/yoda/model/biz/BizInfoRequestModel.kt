/*
 * Gson-mapped request body holding a bizId and an integer version, which default to empty and
 * zero.
 */
package com.kwai.yoda.model.biz

import com.google.gson.annotations.SerializedName

class BizInfoRequestModel {
    @JvmField
    @SerializedName("version")
    var version: Int = 0

    @JvmField
    @SerializedName("bizId")
    var bizId = ""
}
