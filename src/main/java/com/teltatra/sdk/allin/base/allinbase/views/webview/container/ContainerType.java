/*
 * Lists the container kinds with integer codes. fromType finds a constant by scanning every value
 * and returns UNSET for any code not listed, for example 7.
 */
package com.teltatra.sdk.allin.base.allinbase.views.webview.container;

public enum ContainerType {
    UNSET(-1),
    ACTIVITY(0),
    VIEW(1),
    DIALOG_FULL_SCREEN(2),
    DIALOG_WRAP_CONTENT(3);

    public int type;

    ContainerType(int type) {
        this.type = type;
    }

    public static ContainerType fromType(int input) {
        for (ContainerType type : values()) {
            if (input == type.type) {
                return type;
            }
        }

        return UNSET;
    }
}
