/*
 * getOAID ignores its context and returns whatever a test last stored in the static field.
 * Volatile makes that value visible to any thread.
 */
package com.android.id.impl;

import android.content.Context;

/**
 * Stand-in of MIUI's framework class com.android.id.impl.IdProviderImpl, which MiImpl finds by
 * reflection. Not the real thing: it answers the id a test sets. It sits on the test classpath only,
 * so that the shipped library does not make every phone look like a Xiaomi one.
 */
public class IdProviderImpl {

    public static volatile String oaid;

    public String getOAID(Context context) {
        return oaid;
    }
}
