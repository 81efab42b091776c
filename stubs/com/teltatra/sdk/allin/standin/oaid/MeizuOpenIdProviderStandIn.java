package com.teltatra.sdk.allin.standin.oaid;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Stand-in of Meizu Flyme's open-id provider (authority com.meizu.flyme.openidsdk). Not the real
 * thing: it answers a query whose only selection argument is "oaid" with one row whose "value"
 * column holds the id it was given.
 */
public class MeizuOpenIdProviderStandIn extends IdProviderStandIn {

    public static final String AUTHORITY = "com.meizu.flyme.openidsdk";

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"value"});
        if (selectionArgs != null && selectionArgs.length > 0 && "oaid".equals(selectionArgs[0]) && oaid != null) {
            cursor.addRow(new Object[]{oaid});
        }
        return cursor;
    }
}
