/*
 * Gson maps a JSON object onto these public fields by the key in each SerializedName annotation.
 * The four parameter lists each sit next to a type string: elparams with elp_type, ulparams with
 * ulp_type, areaparams with ap_type, userparams with user_type. The class has no logic, so a key
 * missing from the JSON leaves its field null.
 */
package com.velbeno.gifshow.log.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ElementInfo {

    @SerializedName("elparams")
    public List<String> mElpParams;

    @SerializedName("elp_type")
    public String mElpParamsType;

    @SerializedName("ulparams")
    public List<String> mUlpParams;

    @SerializedName("ulp_type")
    public String mUlpParamsType;

    @SerializedName("areaparams")
    public List<String> mApParams;

    @SerializedName("ap_type")
    public String mApParamsType;

    @SerializedName("userparams")
    public List<String> mUserParams;

    @SerializedName("user_type")
    public String mUserParamsType;

    @SerializedName("init")
    public List<String> initData;

    @SerializedName("content_package")
    public ContentInfo mContentPackage;

    @SerializedName("area_package")
    public List<String> mAreaPackage;
}
