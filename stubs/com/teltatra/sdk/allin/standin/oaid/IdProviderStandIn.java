package com.teltatra.sdk.allin.standin.oaid;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Base of the stand-ins of the vendors' id content providers (Meizu, Nubia, Vivo). Not the real
 * thing: it holds the id a test gives it and takes no writes.
 */
public abstract class IdProviderStandIn extends ContentProvider {

    protected String oaid;

    public IdProviderStandIn setOaid(String oaid) {
        this.oaid = oaid;
        return this;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
