/*
 * Holds a single stidContainer string for feed logging, filled from a Gson JsonObject, from a
 * plain string or left empty. LogEventBuilder later turns that string into a task event's
 * interStidContainer.
 */
package com.velbeno.gifshow.log.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.velbeno.utility.JsonUtils;

import java.io.Serializable;

public class FeedLogCtx implements Serializable {
    /**
     * Fixed so that instances serialized earlier can still be read while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 4742429106219443872L;
    private static final String KEY_STID_CONTAINER = "stidContainer";

    @SerializedName(KEY_STID_CONTAINER)
    public String stidContainer;

    /**
     * A null logCtx leaves stidContainer null. If reading the key throws, the exception is
     * swallowed and the field also stays null.
     */
    public FeedLogCtx(JsonObject logCtx) {
        if (logCtx != null) {
            try {
                stidContainer = JsonUtils.optString(logCtx, KEY_STID_CONTAINER, "");
            } catch (Exception e) {
            }
        }
    }

    public FeedLogCtx(String stidContainer) {
        this.stidContainer = stidContainer;
    }


    public FeedLogCtx() {
    }
}
