/*
 * AutoValue generates AutoValue_PageSnapInfo, which implements entryTag, equals and hashCode.
 * create is the only entry point, and it holds an immutable list of immutable maps from string
 * keys to JSON elements under "entry_tag".
 */
package com.velbeno.gifshow.log.model;

import com.google.auto.value.AutoValue;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

@AutoValue
public abstract class PageSnapInfo {
    public static PageSnapInfo create(ImmutableList<ImmutableMap<String, JsonElement>> entryTag) {
        return new AutoValue_PageSnapInfo(entryTag);
    }

    @SerializedName("entry_tag")
    public abstract ImmutableList<ImmutableMap<String, JsonElement>> entryTag();
}
