// Stand-in for the maker's HyperLog library (com.dranetec.hyperlog), written from its callers: where device logs wait for upload.
package com.dranetec.hyperlog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * The device_logs table: one formatted line per row, in the order logged.
 */
class DeviceLogDatabase extends SQLiteOpenHelper {
    private static final String TABLE = "device_logs";

    DeviceLogDatabase(Context context) {
        super(context, "com.dranetec.hyperlog.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, log TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    void add(String line) {
        ContentValues values = new ContentValues();
        values.put("log", line);
        getWritableDatabase().insert(TABLE, null, values);
    }

    long count() {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE);
    }

    /**
     * Fills {@code lines} with every waiting log, oldest first, and returns the id of the last one
     * (0 when none).
     */
    long readAll(List<String> lines) {
        long lastId = 0;
        Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"id", "log"}, null, null, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                lastId = cursor.getLong(0);
                lines.add(cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
        return lastId;
    }

    void deleteUpTo(long lastId) {
        getWritableDatabase().delete(TABLE, "id <= ?", new String[]{String.valueOf(lastId)});
    }
}
