/*
 * Data access for the SQLite events table. addEvent writes a row, the getEvents variants read rows
 * back in id order, and deleteEvents removes exactly the rows that were read. The counts and reads
 * by time compare against the recorded_at column. Every method takes the database from the caller
 * and treats a null database as having nothing to do.
 */
package com.dranetec.lib.databases;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dranetec.hyperlog.HyperLog;
import com.dranetec.lib.internal.transmitter.models.DraneTecEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stores one DraneTecEvent per row as JSON, with its recorded_at copied into a column so that
 * rows can be counted and read up to a time. Events read back carry their row id, by which they
 * are deleted.
 */
class EventsTable extends BaseSDKTable {

    private static final String TAG = EventsTable.class.getSimpleName();

    static final String TABLE_NAME = "Events";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_RECORDED_AT = "recorded_at";
    private static final String COLUMN_EVENT = "event";

    /**
     * The recorded_at column is TEXT, so its comparisons are string comparisons. They follow time
     * order only when every timestamp has the same format.
     */
    private static final String TABLE_CREATE_QUERY =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_RECORDED_AT + " TEXT, " +
                    COLUMN_EVENT + " TEXT NOT NULL" +
                    ");";

    static void onClearTable(SQLiteDatabase db) {
        onClearTable(TABLE_NAME, db);
    }

    static void onCreate(SQLiteDatabase db) {
        BaseSDKTable.onCreate(TABLE_NAME, db, TABLE_CREATE_QUERY);
    }

    static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        BaseSDKTable.onUpgrade(TABLE_NAME, db, TABLE_CREATE_QUERY, oldVersion, newVersion);
    }

    long getTotalCount(SQLiteDatabase db) {
        return super.getTotalCount(TABLE_NAME, db);
    }

    long getCountBeforeTimestamp(SQLiteDatabase db, String timestamp) {
        // The comparison is less than or equal, so events recorded exactly at the timestamp are
        // counted too.
        return super.getCount(TABLE_NAME, db, COLUMN_RECORDED_AT + " <= ?", new String[]{timestamp});
    }

    void addEvent(SQLiteDatabase db, DraneTecEvent event) {
        // A null database or event is ignored without logging anything.
        if (db == null || event == null)
            return;

        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_RECORDED_AT, event.getRecordedAt());
        // The whole event is stored as JSON, while recorded_at is also copied into its own column
        // for the queries by time.
        contentValues.put(COLUMN_EVENT, gson.toJson(event));
        db.insert(TABLE_NAME, null, contentValues);
    }

    String getLastRecordedAt(SQLiteDatabase db) {
        // Sorting descending takes the largest recorded_at string, which is the latest time when
        // the formats match.
        return getLatestRecordedAt(TABLE_NAME, db, COLUMN_RECORDED_AT, null, null,
                COLUMN_RECORDED_AT + " DESC");
    }

    List<DraneTecEvent> getEvents(SQLiteDatabase db) {
        return getEvents(db, null, null);
    }

    List<DraneTecEvent> getEventsBeforeTimestamp(SQLiteDatabase db, String timestamp) {
        return getEvents(db, COLUMN_RECORDED_AT + " <= ?", new String[]{timestamp});
    }

    /**
     * Rows that can't be read are skipped and logged.
     */
    private List<DraneTecEvent> getEvents(SQLiteDatabase db, String selection, String[] selectionArgs) {
        List<DraneTecEvent> events = new ArrayList<>();
        if (db == null)
            return events;

        // Ordering by id returns rows in the order they were inserted.
        Cursor cursor = db.query(TABLE_NAME, new String[]{COLUMN_ID, COLUMN_EVENT}, selection,
                selectionArgs, null, null, COLUMN_ID);
        try {
            while (cursor.moveToNext()) {
                try {
                    DraneTecEvent event = gson.fromJson(cursor.getString(1), DraneTecEvent.class);
                    // The row id is set after parsing, so that deleteEvents can later remove
                    // exactly this row.
                    event.setId(cursor.getInt(0));
                    events.add(event);
                } catch (Exception e) {
                    HyperLog.e(TAG, "Events.getEvents: " + e.getMessage());
                }
            }
        } finally {
            // Closing in finally releases the cursor even if the loop throws.
            cursor.close();
        }
        return events;
    }

    void deleteEvents(SQLiteDatabase db, List<DraneTecEvent> events) {
        if (db == null || events == null || events.isEmpty())
            return;

        List<String> ids = new ArrayList<>();
        for (DraneTecEvent event : events) {
            // Events without an id never came from this table, so they are left out.
            if (event.getId() != null)
                ids.add(String.valueOf(event.getId()));
        }
        if (ids.isEmpty())
            return;

        // For three ids this builds "?,?,?", one bound parameter per id.
        String placeholders = TextUtils.join(",", Collections.nCopies(ids.size(), "?"));
        db.delete(TABLE_NAME, COLUMN_ID + " IN (" + placeholders + ")", ids.toArray(new String[0]));
    }

    void deleteAllEvents(SQLiteDatabase db) {
        if (db == null)
            return;

        // Passing no where clause deletes every row.
        db.delete(TABLE_NAME, null, null);
    }
}
