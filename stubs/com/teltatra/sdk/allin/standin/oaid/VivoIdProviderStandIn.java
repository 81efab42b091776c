package com.teltatra.sdk.allin.standin.oaid;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Stand-in of Vivo's id provider (content://com.vivo.vms.IdProvider/IdentifierId/OAID). Not the
 * real thing: the path IdentifierId/OAID answers one row whose "value" column holds the id it was
 * given. On a Vivo phone the system property persist.sys.identifierid.supported is "1"; a test
 * sets that property itself.
 */
public class VivoIdProviderStandIn extends IdProviderStandIn {

    public static final String AUTHORITY = "com.vivo.vms.IdProvider";
    public static final String SUPPORTED_PROPERTY = "persist.sys.identifierid.supported";

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"value"});
        if ("/IdentifierId/OAID".equals(uri.getPath()) && oaid != null) {
            cursor.addRow(new Object[]{oaid});
        }
        return cursor;
    }
}
