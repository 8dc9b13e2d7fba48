/*
 * Holds the SQLite helpers the table classes share. Static routines create, drop, or drop and
 * recreate a table from its name and DDL, and instance methods count rows and read a single value.
 * Every helper accepts a null database and logs failures through HyperLog under the table name
 * instead of throwing. Where a value is expected, a failure returns 0 or null. Subclasses also
 * inherit one Gson instance for converting rows to and from JSON.
 */
package com.dranetec.lib.databases;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.internal.common.util.HTTextUtils;

class BaseSDKTable {

    protected final Gson gson = new Gson();

    static void onCreate(String tableName, SQLiteDatabase db, String query) {
        if (db == null)
            return;

        try {
            db.execSQL(query);
        } catch (Exception e) {
            HyperLog.exception(tableName, tableName + ".onCreate: " + e);
        }
    }

    static void onClearTable(String tableName, SQLiteDatabase db) {
        if (db == null)
            return;

        try {
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
        } catch (Exception e) {
            HyperLog.exception(tableName, tableName + ".clearTable: " + e.getMessage());
        }
    }

    /**
     * oldVersion and newVersion are received but not used, so every upgrade wipes the table's
     * data.
     */
    static void onUpgrade(String tableName, SQLiteDatabase db, String tableCreateQuery, int oldVersion, int newVersion) {
        if (db == null)
            return;

        try {
            HyperLog.i(tableName, tableName + ".onUpgrade called.");
            onClearTable(tableName, db);
            onCreate(tableName, db, tableCreateQuery);
        } catch (Exception e) {
            HyperLog.exception(tableName, tableName + ".onUpgrade: " + e);
        }
    }

    long getTotalCount(String tableName, SQLiteDatabase db) {
        if (db == null)
            return 0;

        try {
            return DatabaseUtils.queryNumEntries(db, tableName, null, null);
        } catch (Exception e) {
            HyperLog.exception(tableName, tableName + ".getTotalCount: " + e);
            return 0;
        }
    }

    long getCount(String tableName, SQLiteDatabase db, String selection, String[] selectionArgs) {
        if (db == null)
            return 0;

        try {
            // Any empty selection or argument turns filtering off. For example, getCount(t, db,
            // "recorded_at <= ?", new String[]{""}) returns the total row count, not 0.
            if (HTTextUtils.isEmpty(selection) || selectionArgs == null || selectionArgs.length == 0) {
                return getTotalCount(tableName, db);
            }
            for (String selectionArg : selectionArgs) {
                if (HTTextUtils.isEmpty(selectionArg))
                    return getTotalCount(tableName, db);
            }
            return DatabaseUtils.queryNumEntries(db, tableName, selection, selectionArgs);
        } catch (Exception e) {
            HyperLog.e(tableName, tableName + ".getCount: " + e);
            return 0;
        }
    }

    /**
     * Returns the first value of columnRecordedAt under the caller's orderBy, so it is the latest
     * value only if orderBy sorts newest first. It returns null when no row matches, the database
     * is null or the column name is empty.
     */
    String getLatestRecordedAt(String tableName,
                               SQLiteDatabase db,
                               String columnRecordedAt,
                               String selection,
                               String[] selectionArgs,
                               String orderBy) {

        String lastRecordedAtDate = null;

        if (db == null || HTTextUtils.isEmpty(columnRecordedAt)) {
            return null;
        }

        final Cursor cursor = db.query(tableName,
                new String[]{columnRecordedAt},
                selection,
                selectionArgs,
                null,
                null,
                orderBy,
                "1");

        if (cursor != null && !cursor.isClosed()) {
            try {
                if (cursor.moveToFirst() && !cursor.isClosed()) {
                    lastRecordedAtDate = cursor.getString(0);
                }
            } catch (Exception e) {
                HyperLog.e(tableName, tableName + "getLastEventRecordedAt: " + e);
            } finally {
                cursor.close();
            }

            return lastRecordedAtDate;
        } else {
            return null;
        }
    }

}
