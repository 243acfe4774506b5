/*
 * Stand-in for the Adobe image editor's content database helper (outside code that can't be had):
 * the one insert CdsManualLoader calls.
 */
package com.adobe.creativesdk.aviary.internal.cds;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public final class CdsDatabaseHelper {
    private CdsDatabaseHelper() {
    }

    /**
     * Returns the new row id, or -1 when the row is refused.
     */
    public static long insertValues(String table, ContentValues values, SQLiteDatabase db) {
        return db.insert(table, null, values);
    }
}
